/*
 * Wraps an exhibitor's table to list its "booths" array as Item objects, each over one booth's own
 * table.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * The booths of an exhibitor, under "booths".
 */
public class Booths extends JsonModel {

	/**
	 * Shares the table of the model that holds the "booths" array.
	 */
	public Booths(JsonModel model) {
		super(model);
	}

	/**
	 * Never null; an absent array gives an empty one.
	 */
	public Item[] getChildren() {
		// getArray turns a single booth object into an array of one, so an exhibitor whose one
		// booth is written as an object still gives one item.
		Object[] a = getArray("booths");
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

		/**
		 * The key of the booth in the floor-map table; the booth number starts at its sixth
		 * character.
		 */
		public String getVenueKey() {
			return getString("venueKey");
		}

		public String getVenueName() {
			return getString("venueName");
		}
	}
}
