/*
 * Reads and edits a model's "organizations" array through Entries, and gives each element as an
 * Item view over its own table. The no-argument constructor starts without a model, and Item()
 * makes an empty entry to fill in.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Organizations, under "organizations": each a job title and an organization name.
 */
public class Organizations extends Entries {

	public Organizations() {
		super("organizations");
	}

	/**
	 * Shares the table of the model that holds the "organizations" array, e.g. a contact.
	 */
	public Organizations(JsonModel model) {
		super("organizations", model);
	}

	/**
	 * Never null; an absent array gives an empty one. The items share the tables in the array, so
	 * setting a value on one changes it in place.
	 */
	public Item[] getChildren() {
		return children(Item[]::new, Item::new);
	}

	/**
	 * One organization: "title" (job title) and "name".
	 */
	public static class Item extends JsonModel {

		public Item() {
			// A fresh table, so a new entry starts with title and name both unset.
			super(new Hashtable());
		}

		public Item(Hashtable data) {
			super(data);
		}

		public String getTitle() {
			return getString("title");
		}

		public String getName() {
			return getString("name");
		}
	}
}
