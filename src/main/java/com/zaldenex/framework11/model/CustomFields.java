/*
 * Lists a contact's "customFields" array as Item objects, each reading the "value" of one field
 * table. It is built by Contacts.Item.getCustomFields, which gives null instead when the array is
 * absent.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * A contact's custom fields, under "customFields": each a "value" (e.g. a member id).
 */
public class CustomFields extends JsonModel {

	/**
	 * Shares the table of the model that holds the "customFields" array.
	 */
	public CustomFields(JsonModel model) {
		super(model);
	}

	/**
	 * Never null; an absent array gives an empty one.
	 */
	public Item[] getChildren() {
		// A single field object rather than an array still yields one item.
		Object[] a = getArray("customFields");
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

		public String getValue() {
			return getString("value");
		}
	}
}
