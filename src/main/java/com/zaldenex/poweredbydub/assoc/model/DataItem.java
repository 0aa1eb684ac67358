package com.zaldenex.poweredbydub.assoc.model;

import android.view.View;

/**
 * Base of every list row. It wraps one item (a model item, a Hashtable of column values, a
 * Dictionary or a String), answers its values by key through get(String), which each subclass
 * defines for its kind of item, and fills a row view in render(View). The typed getters convert
 * what get(String) returns.
 */
public abstract class DataItem {

	/** The wrapped item; get() returns it. */
	protected Object mItem;

	public DataItem(Object item) {
		mItem = item;
	}

	/**
	 * Returns the value stored under key in the wrapped item, or null when there is none.
	 */
	public abstract Object get(String key);

	/**
	 * Returns the wrapped item itself.
	 */
	public Object get() {
		return mItem;
	}

	/**
	 * Fills the row view from the item. The base does nothing; subclasses draw their fields.
	 */
	public void render(View container) {
	}

	/**
	 * The value under key as text: null when absent, otherwise its toString().
	 */
	public String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	/**
	 * The value under key as an int: a Number's intValue, or the text parsed as an int; -1 when
	 * the value is absent.
	 */
	public int getInt(String key) {
		Object value = get(key);
		if (value == null) {
			return -1;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return Integer.parseInt(value.toString().trim());
	}

	/**
	 * The value under key as a long: a Number's longValue, or the text parsed as a long; -1 when
	 * the value is absent.
	 */
	public long getLong(String key) {
		Object value = get(key);
		if (value == null) {
			return -1;
		}
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		return Long.parseLong(value.toString().trim());
	}

	/**
	 * The value under key as a boolean: a Boolean's value, or true for the text "true" in any
	 * case; false when the value is absent.
	 */
	public boolean getBoolean(String key) {
		Object value = get(key);
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		return value != null && "true".equalsIgnoreCase(value.toString().trim());
	}
}
