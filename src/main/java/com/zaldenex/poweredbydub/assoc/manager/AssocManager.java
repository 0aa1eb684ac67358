package com.zaldenex.poweredbydub.assoc.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldenex.poweredbydub.assoc.application.DubPreferences;

/**
 * Holds the chosen association: its display name, config URL and unique id, kept in the
 * SharedPreferences file DubPreferences.INSTITUTE_PREFERENCE so that they outlive the process.
 */
public class AssocManager {

	private static AssocManager mThis;

	/** The config URL the build names, used while no preferred config URL is stored. */
	private String mUrl;

	private AssocManager() {
	}

	/**
	 * Returns the one instance, built on the first call. Each call records url as the build's
	 * config URL.
	 */
	public static synchronized AssocManager getInstance(String url) {
		if (mThis == null) {
			mThis = new AssocManager();
		}
		mThis.mUrl = url;
		return mThis;
	}

	/**
	 * Stores the chosen association. A null value removes the stored one, so (null, null, null)
	 * forgets the association.
	 */
	public void setPreference(String displayName, String configUrl, String uniqueId) {
		getPreferences().edit()
				.putString(DubPreferences.KEY_PREFERRED_INSTITUTE_DISPLAY_NAME, displayName)
				.putString(DubPreferences.KEY_PREFERRED_CONFIG_URL, configUrl)
				.putString(DubPreferences.KEY_PREFERRED_INSTITUTE_UNIQUE_ID, uniqueId)
				.commit();
	}

	/**
	 * The stored config URL, or the URL given to getInstance when none is stored.
	 */
	public String getPreferredConfigUrl() {
		return getPreferences().getString(DubPreferences.KEY_PREFERRED_CONFIG_URL, mUrl);
	}

	private SharedPreferences getPreferences() {
		return ApplicationContextManager.getInstance().getApplicationContext()
				.getSharedPreferences(DubPreferences.INSTITUTE_PREFERENCE, Context.MODE_PRIVATE);
	}
}
