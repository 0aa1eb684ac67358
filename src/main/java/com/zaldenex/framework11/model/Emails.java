/*
 * Gives typed access to an "emails" array through Entries; each Item is a TypedValue over one
 * entry's table, read and written in place.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * E-mail addresses, under "emails": each a type (e.g. "work") and a value.
 */
public class Emails extends Entries {

	public Emails() {
		super("emails");
	}

	/**
	 * Shares the table of the model that holds the "emails" array, e.g. a contact.
	 */
	public Emails(JsonModel model) {
		super("emails", model);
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

		/**
		 * A new empty entry, to be filled in and then passed to addItem.
		 */
		public Item() {
			super(new Hashtable());
		}

		public Item(Hashtable data) {
			super(data);
		}
	}
}
