/*
 * Navigates a property list one level at a time. getChild and getChildArray wrap nested dicts in
 * new Dictionary objects over the same tables, while getValue and getValueArray return leaves as
 * text through JsonModel. Nothing is copied, so a nested Dictionary sees changes made through its
 * parent.
 */
package com.zaldenex.framework11.model;

import com.zaldenex.framework11.util.ObjectArray;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A property list as a JsonModel: a dict is a Hashtable, an array an ObjectArray, true and false
 * are Booleans and every other value is its text. A list whose root is an array holds it under the
 * key "array", as JsonParser does for JSON.
 */
public class Dictionary extends JsonModel {

	public static Dictionary cast(IModel model) {
		if (model instanceof JsonModel) return new Dictionary((JsonModel) model);
		return null;
	}

	public Dictionary(JsonModel model) {
		super(model);
	}

	public Dictionary(Hashtable data) {
		super(data);
	}

	/**
	 * The keys of this dict, never null.
	 */
	public String[] keys() {
		// Hashtable gives its keys in no set order, so callers must not rely on the order.
		Hashtable ht = getData();
		String[] rc = new String[ht == null ? 0 : ht.size()];
		// Stays null only when rc has length 0, so the loop never reaches it.
		Enumeration e = ht == null ? null : ht.keys();
		for (int i = 0; i < rc.length; i++) {
			rc[i] = (String) e.nextElement();
		}
		return rc;
	}

	/**
	 * The dict under key, or null when there is none.
	 */
	public Dictionary getChild(String key) {
		Object o = get(key);
		return o instanceof Hashtable ? new Dictionary((Hashtable) o) : null;
	}

	/**
	 * The dicts of the array under key, or null when there is no array.
	 */
	public Dictionary[] getChildArray(String key) {
		Object o = get(key);
		// Only an ObjectArray counts here: a single dict under key gives null, unlike getArray,
		// which would wrap it.
		if (!(o instanceof ObjectArray)) {
			return null;
		}
		Object[] a = ((ObjectArray) o).array();
		Vector v = new Vector();
		for (int i = 0; i < a.length; i++) {
			// Elements that are not dicts are skipped, so the result can be shorter than the array
			// and its indexes need not match.
			if (a[i] instanceof Hashtable) {
				v.addElement(new Dictionary((Hashtable) a[i]));
			}
		}
		Dictionary[] rc = new Dictionary[v.size()];
		v.copyInto(rc);
		return rc;
	}

	/**
	 * The text of the value under key ("true"/"false" for booleans), or null for none or a
	 * dict or array.
	 */
	public String getValue(String key) {
		return getString(key);
	}

	/**
	 * The texts of the array under key, or null when there is none.
	 */
	public String[] getValueArray(String key) {
		// Each element is turned to text with toString, whatever its kind; null elements stay
		// null.
		return getStringArray(key);
	}
}
