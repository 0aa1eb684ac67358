/*
 * Wraps a JsonModel's table so its "notifications" array can be read as Item views, one per
 * element table. cast and the constructor share the given model's table without copying it, so
 * every view sees its current contents.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Notifications, under "notifications".
 */
public class Notifications extends JsonModel {

	/**
	 * Shares the table of any JsonModel; null for anything else.
	 */
	public static Notifications cast(IModel model) {
		if (model instanceof JsonModel) {
			return new Notifications((JsonModel) model);
		}
		return null;
	}

	public Notifications(JsonModel model) {
		super(model);
	}

	/**
	 * Never null; an absent array gives an empty one.
	 */
	public Item[] getChildren() {
		Object[] a = getArray("notifications");
		Item[] rc = new Item[a == null ? 0 : a.length];
		for (int i = 0; i < rc.length; i++) {
			// Each element must be a JSON object table; any other element makes this cast throw
			// ClassCastException.
			rc[i] = new Item((Hashtable) a[i]);
		}
		return rc;
	}

	/**
	 * One notification; every text may be null.
	 */
	public static class Item extends JsonModel {

		public Item(Hashtable data) {
			super(data);
		}

		public String getDescription() {
			return getString("description");
		}

		public String getDescriptionDetails() {
			return getString("descriptionDetails");
		}

		public String getHyperlink() {
			return getString("hyperlink");
		}

		public String getLinkLabel() {
			return getString("linkLabel");
		}

		/**
		 * Milliseconds, 0 when unset.
		 */
		public long getStartDate() {
			return getDate("startDate");
		}
	}
}
