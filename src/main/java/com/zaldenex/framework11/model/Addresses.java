/*
 * Gives typed access to an "addresses" array through the Entries base. Built on a contact, it
 * reads and writes that contact's table, while the no-argument form starts an empty list of its
 * own. Item wraps one address table without copying it, so edits through an item land in the list
 * it came from.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Postal addresses, under "addresses", with lower-case keys such as "address1" and "countryname".
 */
public class Addresses extends Entries {

	/**
	 * Starts with a fresh empty table, for building a list from scratch.
	 */
	public Addresses() {
		super("addresses");
	}

	/**
	 * Shares the table of the model that holds the "addresses" array, e.g. a contact.
	 */
	public Addresses(JsonModel model) {
		super("addresses", model);
	}

	/**
	 * Never null; an absent array gives an empty one. The items share the tables in the array, so
	 * setting a value on one changes it in place.
	 */
	public Item[] getChildren() {
		return children(Item[]::new, Item::new);
	}

	/**
	 * One address. Every getter may return null.
	 */
	public static class Item extends JsonModel {

		/**
		 * A new, empty address, to be filled in and then passed to addItem.
		 */
		public Item() {
			super(new Hashtable());
		}

		/**
		 * Uses the table itself, so changes show in the list it came from.
		 */
		public Item(Hashtable data) {
			super(data);
		}

		public String getType() {
			return getString("type");
		}

		public String getAddress1() {
			return getString("address1");
		}

		public String getAddress2() {
			return getString("address2");
		}

		public String getAddress3() {
			return getString("address3");
		}

		public String getCity() {
			return getString("city");
		}

		/**
		 * The key is all lower case, "stateorprovince".
		 */
		public String getStateOrProvince() {
			return getString("stateorprovince");
		}

		public String getPostalCode() {
			return getString("postalcode");
		}

		/**
		 * Reads "countryname", not "country".
		 */
		public String getCountry() {
			return getString("countryname");
		}
	}
}
