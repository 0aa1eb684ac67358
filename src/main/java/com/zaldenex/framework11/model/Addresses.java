package com.zaldenex.framework11.model;

import com.zaldenex.framework11.util.ObjectArray;

import java.util.Hashtable;

/**
 * Postal addresses, under "addresses", with lower-case keys such as "address1" and "countryname".
 */
public class Addresses extends JsonModel {

	public Addresses() {
		super(new Hashtable());
	}

	/**
	 * Shares the table of the model that holds the "addresses" array, e.g. a contact.
	 */
	public Addresses(JsonModel model) {
		super(model);
	}

	/**
	 * Never null; an absent array gives an empty one. The items share the tables in the array, so
	 * setting a value on one changes it in place.
	 */
	public Item[] getChildren() {
		Object[] a = getArray("addresses");
		Item[] rc = new Item[a == null ? 0 : a.length];
		for (int i = 0; i < rc.length; i++) {
			rc[i] = new Item((Hashtable) a[i]);
		}
		return rc;
	}

	/**
	 * Appends the item's table to the "addresses" array.
	 */
	public void addItem(Item item) {
		ObjectArray a = getObjectArray("addresses");
		a.add(item.getData());
		set("addresses", a);
	}

	/**
	 * One address. Every getter may return null.
	 */
	public static class Item extends JsonModel {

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

		public String getStateOrProvince() {
			return getString("stateorprovince");
		}

		public String getPostalCode() {
			return getString("postalcode");
		}

		public String getCountry() {
			return getString("countryname");
		}
	}
}
