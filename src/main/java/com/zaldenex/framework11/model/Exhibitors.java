/*
 * Reads an exhibitor list from a reply payload: getChildren wraps each table of "exhibitors" as an
 * Item, and an Item can hand out its Booths over its own table. No wrapper copies data.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Conference exhibitors, under "exhibitors", with the count of the whole list under "ttlResults".
 */
public class Exhibitors extends JsonModel {

	/**
	 * Shares the table of any JsonModel; null for anything else.
	 */
	public static Exhibitors cast(IModel model) {
		if (model instanceof JsonModel) {
			return new Exhibitors((JsonModel) model);
		}
		return null;
	}

	public Exhibitors(JsonModel model) {
		super(model);
	}

	/**
	 * Never null; an absent array gives an empty one.
	 */
	public Item[] getChildren() {
		// A lone exhibitor object rather than an array still gives one item.
		Object[] a = getArray("exhibitors");
		Item[] rc = new Item[a == null ? 0 : a.length];
		for (int i = 0; i < rc.length; i++) {
			rc[i] = new Item((Hashtable) a[i]);
		}
		return rc;
	}

	public static class Item extends JsonModel {

		public Item(Hashtable data) {
			super(data);
		}

		public String getName() {
			return getString("name");
		}

		/**
		 * HTML text.
		 */
		public String getDescription() {
			return getString("description");
		}

		/**
		 * The exhibitor's booths, or null when it has no "booths" array.
		 */
		public Booths getBooths() {
			// Tested first so that an exhibitor without booths gives null rather than an empty
			// Booths.
			return get("booths") == null ? null : new Booths(this);
		}
	}
}
