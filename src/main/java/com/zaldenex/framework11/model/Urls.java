package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Web addresses, under "urls": each a type (e.g. "blog") and a value.
 */
public class Urls extends Entries {

	public Urls() {
		super("urls");
	}

	/**
	 * Shares the table of the model that holds the "urls" array, e.g. a contact.
	 */
	public Urls(JsonModel model) {
		super("urls", model);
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
			super(new Hashtable());
		}

		public Item(Hashtable data) {
			super(data);
		}
	}
}
