/*
 * Base for lists kept as one array inside a table. A subclass fixes the key, children wraps each
 * element table in the subclass's own item type, and addItem appends a table to the array. Lists
 * built on a model work on that model's live table.
 */
package com.zaldenex.framework11.model;

import com.zaldenex.framework11.util.ObjectArray;

import java.util.Hashtable;
import java.util.function.Function;
import java.util.function.IntFunction;

/**
 * Entries kept as the array under one key of a table, e.g. a contact's "emails". Built on a
 * model, it shares that model's table, so changes show in the model.
 */
public abstract class Entries extends JsonModel {

	/**
	 * The key of the array within the table, fixed per subclass, e.g. "emails".
	 */
	private final String mKey;

	protected Entries(String key) {
		super(new Hashtable());
		mKey = key;
	}

	protected Entries(String key, JsonModel model) {
		super(model);
		mKey = key;
	}

	/**
	 * Each table of the array wrapped as an item; never null, an absent array gives an empty
	 * one. The items share the tables, so setting a value on one changes it in place.
	 */
	protected <T> T[] children(IntFunction<T[]> array, Function<Hashtable, T> item) {
		// A single object under the key comes back as an array of one, so it still gives one item.
		Object[] a = getArray(mKey);
		// The two factories give each subclass a typed array; e.g. Emails passes Item[]::new and
		// Item::new.
		T[] rc = array.apply(a == null ? 0 : a.length);
		for (int i = 0; i < rc.length; i++) {
			rc[i] = item.apply((Hashtable) a[i]);
		}
		return rc;
	}

	/**
	 * Appends the item's table to the array.
	 */
	public void addItem(JsonModel item) {
		// An existing ObjectArray is returned live and appended to in place. When none exists,
		// getObjectArray builds a new one that only the following set stores, so that call is
		// needed.
		ObjectArray a = getObjectArray(mKey);
		a.add(item.getData());
		set(mKey, a);
	}

	/**
	 * One entry: a "type" and a "value".
	 */
	public static class TypedValue extends JsonModel {

		public TypedValue(Hashtable data) {
			super(data);
		}

		/**
		 * May be null or blank.
		 */
		public String getType() {
			return getString("type");
		}

		public String getValue() {
			return getString("value");
		}
	}
}
