/*
 * Reads ICalendarParser's result: getChildren wraps each table of "items" as an Item, whose
 * getters read the event's keys. Times come back as milliseconds through getDate, with the zone id
 * kept beside them.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Calendar events as ICalendarParser reads them, under "items", one per occurrence. Each item
 * holds "startDate" and "endDate" (millis), "timeZone" (a Java TimeZone id) and the event's other
 * properties under their lower-case names ("summary", "description", "location", "url", "uid").
 */
public class Events extends JsonModel {

	public static Events cast(IModel model) {
		if (model instanceof JsonModel) return new Events((JsonModel) model);
		return null;
	}

	public Events(JsonModel model) {
		super(model);
	}

	/**
	 * Returns an empty array, never null, when the items array is absent.
	 */
	public Item[] getChildren() {
		// The empty array is the default, replaced only when "items" is present; a single item
		// object still gives an array of one.
		Item[] rc = new Item[0];
		Object[] a = getArray("items");
		if (a != null) {
			rc = new Item[a.length];
			for (int i = 0; i < a.length; i++) {
				rc[i] = new Item((Hashtable) a[i]);
			}
		}
		return rc;
	}

	public static class Item extends JsonModel {
		public Item(Hashtable data) {
			super(data);
		}

		public String getSummary() {
			return getString("summary");
		}

		public String getDescription() {
			return getString("description");
		}

		public String getLocation() {
			return getString("location");
		}

		public long getStartDate() {
			// Millis stored as a number or as digits are returned as they are by getDate's first
			// parse step; 0 means absent or unreadable.
			return getDate("startDate");
		}

		public long getEndDate() {
			return getDate("endDate");
		}

		/**
		 * The Java TimeZone id the event's times are given in.
		 */
		public String getTimeZone() {
			return getString("timeZone");
		}
	}
}
