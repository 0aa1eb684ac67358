package com.zaldenex.poweredbydub.assoc.model;

import com.zaldenex.framework11.model.Dictionary;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One module of the association config, as ConfigParser builds it. Its values come from a config
 * Dictionary (first the module's own entry, then the chosen version's entry once setModule is
 * called) or, for a trait, from a Hashtable of strings. Named children (sub-modules "0", "1", ...
 * and entries such as "supportEmail" or the trait types) are held in a map.
 */
public class Module {

	/** The Dictionary the values are read from, or null for a module built from a Hashtable. */
	private Dictionary mModule;

	/** The values of a module built from a Hashtable. */
	private Hashtable<String, Object> mValues;

	/** The chosen version key. */
	private String mKey;

	/** In the order the children were set, so lists keep the config's order. */
	private final Map<String, Module> mModules = new LinkedHashMap<String, Module>();

	public Module(Dictionary config) {
		mModule = config;
	}

	public Module(Hashtable<String, Object> values) {
		mValues = values;
	}

	public void setKey(String key) {
		mKey = key;
	}

	public String getKey() {
		return mKey;
	}

	/**
	 * Makes the given Dictionary (the chosen version's entry) the source of this module's values.
	 */
	public void setModule(Dictionary current) {
		mModule = current;
	}

	/**
	 * The live map of child modules, never null.
	 */
	public Map<String, Module> getModules() {
		return mModules;
	}

	public void setChild(String key, Module child) {
		mModules.put(key, child);
	}

	/**
	 * The value under key, or defaultValue when this module has none.
	 */
	public String getString(String key, String defaultValue) {
		String value = null;
		if (mModule != null) {
			value = mModule.getValue(key);
		} else if (mValues != null && mValues.get(key) != null) {
			value = mValues.get(key).toString();
		}
		return value != null ? value : defaultValue;
	}

	/**
	 * The value under key as a boolean: true for the text "true" in any case (a plist true reads
	 * as "true"), false for any other text, and defaultValue when this module has no such value.
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
		String value = getString(key, null);
		if (value == null) {
			return defaultValue;
		}
		return "true".equalsIgnoreCase(value.trim());
	}

	/**
	 * The value under key of the child module childName, or defaultValue when there is no such
	 * child or it has no such value.
	 */
	public String getString(String key, String childName, String defaultValue) {
		Module child = mModules.get(childName);
		if (child == null) {
			return defaultValue;
		}
		return child.getString(key, defaultValue);
	}
}
