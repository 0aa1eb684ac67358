package com.zaldenex.framework11.model;

import com.zaldenex.framework11.util.ObjectArray;

import java.util.Hashtable;

/**
 * Web addresses, under "urls": each a type (e.g. "blog") and a value.
 */
public class Urls extends JsonModel {

	public Urls() {
		super(new Hashtable());
	}

	/**
	 * Shares the table of the model that holds the "urls" array, e.g. a contact.
	 */
	public Urls(JsonModel model) {
		super(model);
	}

	/**
	 * Never null; an absent array gives an empty one. The items share the tables in the array, so
	 * setting a value on one changes it in place.
	 */
	public Item[] getChildren() {
		Object[] a = getArray("urls");
		Item[] rc = new Item[a == null ? 0 : a.length];
		for (int i = 0; i < rc.length; i++) {
			rc[i] = new Item((Hashtable) a[i]);
		}
		return rc;
	}

	/**
	 * Appends the item's table to the "urls" array.
	 */
	public void addItem(Item item) {
		ObjectArray a = getObjectArray("urls");
		a.add(item.getData());
		set("urls", a);
	}

	/**
	 * One entry: a "type" and a "value".
	 */
	public static class Item extends JsonModel {

		public Item() {
			super(new Hashtable());
		}

		public Item(Hashtable data) {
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
