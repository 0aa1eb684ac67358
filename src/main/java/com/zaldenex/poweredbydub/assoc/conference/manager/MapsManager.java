package com.zaldenex.poweredbydub.assoc.conference.manager;

import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.mm.conference.model.MapsDataItem;
import com.zaldenex.poweredbydub.assoc.model.Module;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Manager to provide conference maps.
 * 
 *          <p>
 *          Manager class that provides maps data.
 * 
 */
public class MapsManager {

	// Get access to Application context manager at class level (one time call)
	private static final ApplicationContextManager mApplicationContextManager = ApplicationContextManager.getInstance();

	// Map data items
	private static Vector<MapsDataItem> dataItems = new Vector<MapsDataItem>();

	/**
	 * Private Constructor for Singleton
	 */
	private MapsManager() {
		// Should not instantiate this way!
	}

	/**
	 * Static inner class Holder for lazy Instantiation.
	 * 
	 */
	private static class Holder {
		/**
		 * The JVM creates this on the first getInstance call, once, under class-initialization
		 * locking.
		 */
		public static MapsManager instance = new MapsManager();
	}

	/**
	 * Returns the instance to this globally available Manager class.
	 * 
	 * @return MapsManager The singleton instance of this class
	 */
	public static MapsManager getInstance() {
		return Holder.instance;
	}

	/**
	 * Get the conference maps.(Conference floor maps)
	 * 
	 * @return the map data items, or null if no maps are configured
	 */
	public synchronized Vector<MapsDataItem> getMaps() {

		// Each call empties and refills the static vector and returns a copy of it, so a list
		// that an earlier caller holds is not changed under it.
		dataItems.clear();

		Module mapsModule = mApplicationContextManager
				.getConfig("conferencemapsmodule");

		if (mapsModule != null) {
			Map<String, Module> mapsConfig = mapsModule.getModules();
			if (mapsConfig != null) {

				// Sub-modules are looked up by the keys "0", "1", … below the key count. A gap
				// drops later entries: keys "0" and "2" give a count of 2, so only "0" is found.
				int totalKeys = mapsConfig.keySet().size();
				for (int keyIndex = 0; keyIndex < totalKeys; keyIndex++) {
					Module map = mapsConfig.get(String.valueOf(keyIndex));
					if (map != null) {
						Hashtable<String, String> mapConfig = new Hashtable<String, String>();
						// A missing name or url becomes an empty string.
						mapConfig.put("name", map.getString("name", ""));
						mapConfig.put("url", map.getString("url", ""));
						MapsDataItem dataItem = new MapsDataItem(mapConfig);
						dataItems.add(dataItem);
					}
				}

				return new Vector<MapsDataItem>(dataItems);
			}
		}

		// Null only when the module or its sub-module map is absent. A config with no usable
		// entries still returns the empty list.
		return null;
	}

	/**
	 * Clear all data
	 */
	public synchronized void clearAllData() {
		dataItems.clear();
	}
}
