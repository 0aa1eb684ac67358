/*
 * Reads and edits a model's "photos" array through Entries, wrapping each element as a TypedValue
 * Item whose value is the photo URL; Item() starts an empty entry.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Photos, under "photos": each a type and its URL as the value; type "profile" marks the
 * profile photo.
 */
public class Photos extends Entries {

	public Photos() {
		super("photos");
	}

	/**
	 * Shares the table of the model that holds the "photos" array, e.g. a contact.
	 */
	public Photos(JsonModel model) {
		super("photos", model);
	}

	/**
	 * Never null; an absent array gives an empty one. The items share the tables in the array, so
	 * setting a value on one changes it in place.
	 */
	public Item[] getChildren() {
		return children(Item[]::new, Item::new);
	}

	/**
	 * One entry: a "type" and a "value".
	 */
	public static class Item extends TypedValue {

		public Item() {
			// Type and value stay unset until filled, so nothing marks this as the profile photo
			// until its type is set.
			super(new Hashtable());
		}

		public Item(Hashtable data) {
			super(data);
		}
	}
}
