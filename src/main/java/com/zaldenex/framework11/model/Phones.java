/*
 * Reads and edits a model's "phoneNumbers" array through Entries, wrapping each element as a
 * TypedValue Item over its own table; Item() starts an empty entry.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Phone numbers, under "phoneNumbers": each a type (e.g. "work") and a value.
 */
public class Phones extends Entries {

	public Phones() {
		super("phoneNumbers");
	}

	/**
	 * Shares the table of the model that holds the "phoneNumbers" array, e.g. a contact.
	 */
	public Phones(JsonModel model) {
		super("phoneNumbers", model);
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
			// An empty table: a new number whose type and value stay unset until filled.
			super(new Hashtable());
		}

		public Item(Hashtable data) {
			super(data);
		}
	}
}
