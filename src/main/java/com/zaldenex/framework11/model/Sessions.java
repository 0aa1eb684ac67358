/*
 * Wraps a JsonModel's table to read conference sessions. getChildren turns each "sessions" element
 * into an Item, and each Item hands its own table to Speakers to reach its "speakers" array. Every
 * view shares the table it wraps, so nothing is copied.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Conference sessions, under "sessions", with the track names under "sessionCategories" and the
 * count of the whole list under "totalResults".
 */
public class Sessions extends JsonModel {

	/**
	 * Shares the table of any JsonModel; null for anything else.
	 */
	public static Sessions cast(IModel model) {
		if (model instanceof JsonModel) {
			return new Sessions((JsonModel) model);
		}
		return null;
	}

	public Sessions(JsonModel model) {
		super(model);
	}

	/**
	 * Never null; an absent array gives an empty one.
	 */
	public Item[] getChildren() {
		Object[] a = getArray("sessions");
		Item[] rc = new Item[a == null ? 0 : a.length];
		for (int i = 0; i < rc.length; i++) {
			// Elements that are not JSON object tables make this cast throw ClassCastException.
			rc[i] = new Item((Hashtable) a[i]);
		}
		return rc;
	}

	/**
	 * The track names, or null when there are none.
	 */
	public String[] getSessionCategories() {
		return getStringArray("sessionCategories");
	}

	/**
	 * One session. Dates are read with getDate("startDate"/"endDate").
	 */
	public static class Item extends JsonModel {

		/**
		 * Shares data, so a session taken from getChildren is the very table inside the array.
		 */
		public Item(Hashtable data) {
			super(data);
		}

		public String getTitle() {
			return getString("title");
		}

		public String getRoom() {
			return getString("room");
		}

		public String getLocation() {
			return getString("location");
		}

		/**
		 * HTML text.
		 */
		public String getDescription() {
			return getString("description");
		}

		/**
		 * The track the session belongs to.
		 */
		public String getCategory() {
			return getString("category");
		}

		/**
		 * Milliseconds, 0 when unset.
		 */
		public long getStartDate() {
			return getDate("startDate");
		}

		/**
		 * Milliseconds, 0 when unset.
		 */
		public long getEndDate() {
			return getDate("endDate");
		}

		/**
		 * Never null: the speakers of this session, read from its "speakers" array.
		 */
		public Speakers getSpeakers() {
			// A new view on each call over this session's table, so changes to its "speakers"
			// array show through.
			return new Speakers(this);
		}
	}
}
