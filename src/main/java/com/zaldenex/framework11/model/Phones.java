package com.zaldenex.framework11.model;

import com.zaldenex.framework11.util.ObjectArray;

import java.util.Hashtable;

/**
 * Phone numbers, under "phoneNumbers": each a type (e.g. "work") and a value.
 */
public class Phones extends JsonModel {

	public Phones() {
		super(new Hashtable());
	}

	/**
	 * Shares the table of the model that holds the "phoneNumbers" array, e.g. a contact.
	 */
	public Phones(JsonModel model) {
		super(model);
	}

	/**
	 * Never null; an absent array gives an empty one. The items share the tables in the array, so
	 * setting a value on one changes it in place.
	 */
	public Item[] getChildren() {
		Object[] a = getArray("phoneNumbers");
		Item[] rc = new Item[a == null ? 0 : a.length];
		for (int i = 0; i < rc.length; i++) {
			rc[i] = new Item((Hashtable) a[i]);
		}
		return rc;
	}

	/**
	 * Appends the item's table to the "phoneNumbers" array.
	 */
	public void addItem(Item item) {
		ObjectArray a = getObjectArray("phoneNumbers");
		a.add(item.getData());
		set("phoneNumbers", a);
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
