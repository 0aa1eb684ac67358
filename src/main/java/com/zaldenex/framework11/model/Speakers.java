/*
 * Reads the "speakers" array of the table it shares, e.g. a session's through
 * Sessions.Item.getSpeakers, and wraps each element as an Item.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * The speakers of a session, under "speakers".
 */
public class Speakers extends JsonModel {

	/**
	 * Shares the table of the model that holds the "speakers" array.
	 */
	public Speakers(JsonModel model) {
		super(model);
	}

	/**
	 * Never null; an absent array gives an empty one.
	 */
	public Item[] getChildren() {
		Object[] a = getArray("speakers");
		Item[] rc = new Item[a == null ? 0 : a.length];
		for (int i = 0; i < rc.length; i++) {
			// Elements must be JSON object tables; anything else throws ClassCastException here.
			rc[i] = new Item((Hashtable) a[i]);
		}
		return rc;
	}

	public static class Item extends JsonModel {

		public Item(Hashtable data) {
			super(data);
		}

		/**
		 * The speaker page URL.
		 */
		public String getKey() {
			return getString("key");
		}

		public String getName() {
			return getString("name");
		}

		public String getTitle() {
			return getString("title");
		}
	}
}
