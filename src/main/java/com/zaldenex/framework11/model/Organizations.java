package com.zaldenex.framework11.model;

import com.zaldenex.framework11.util.ObjectArray;

import java.util.Hashtable;

/**
 * Organizations, under "organizations": each a job title and an organization name.
 */
public class Organizations extends JsonModel {

	public Organizations() {
		super(new Hashtable());
	}

	/**
	 * Shares the table of the model that holds the "organizations" array, e.g. a contact.
	 */
	public Organizations(JsonModel model) {
		super(model);
	}

	/**
	 * Never null; an absent array gives an empty one. The items share the tables in the array, so
	 * setting a value on one changes it in place.
	 */
	public Item[] getChildren() {
		Object[] a = getArray("organizations");
		Item[] rc = new Item[a == null ? 0 : a.length];
		for (int i = 0; i < rc.length; i++) {
			rc[i] = new Item((Hashtable) a[i]);
		}
		return rc;
	}

	/**
	 * Appends the item's table to the "organizations" array.
	 */
	public void addItem(Item item) {
		ObjectArray a = getObjectArray("organizations");
		a.add(item.getData());
		set("organizations", a);
	}

	/**
	 * One organization: "title" (job title) and "name".
	 */
	public static class Item extends JsonModel {

		public Item() {
			super(new Hashtable());
		}

		public Item(Hashtable data) {
			super(data);
		}

		public String getTitle() {
			return getString("title");
		}

		public String getName() {
			return getString("name");
		}
	}
}
