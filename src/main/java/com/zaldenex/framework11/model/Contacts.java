/*
 * Reads a list of contacts from a reply payload: getChildren wraps each table of "entries" as an
 * Item, and an Item hands out wrappers for its nested objects and arrays. None of these copy data.
 * Every wrapper is built fresh on each call over tables that live inside the payload, so a change
 * through any of them is a change to the contact and is seen by every other wrapper of it.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * A list of contacts, under "entries" (the key VCardParser also uses for its cards). The first
 * entry of a login reply is the user's own profile.
 */
public class Contacts extends JsonModel {

	/**
	 * Shares the table of any JsonModel (the argument is a Response payload); null for anything
	 * else.
	 */
	public static Contacts cast(Object model) {
		// Takes any Object, so a Response payload can be passed without a cast; anything that is
		// not a JsonModel, null included, gives null.
		if (model instanceof JsonModel) {
			return new Contacts((JsonModel) model);
		}
		return null;
	}

	public Contacts(JsonModel model) {
		super(model);
	}

	/**
	 * Never null; an absent array gives an empty one.
	 */
	public Item[] getChildren() {
		// A single contact stored as an object rather than an array still gives one item, since
		// getArray wraps it.
		Object[] a = getArray("entries");
		Item[] rc = new Item[a == null ? 0 : a.length];
		for (int i = 0; i < rc.length; i++) {
			rc[i] = new Item((Hashtable) a[i]);
		}
		return rc;
	}

	/**
	 * One contact. The list getters share this contact's table, so the profile editor's changes
	 * to "addresses", "phoneNumbers", "emails", "urls" and "profileInfo" show in them at once.
	 */
	public static class Item extends JsonModel {

		public Item(Hashtable data) {
			super(data);
		}

		public String getId() {
			return getString("id");
		}

		public String getDisplayName() {
			return getString("displayName");
		}

		/**
		 * Null when the contact has no "name" object.
		 */
		public Name getName() {
			Object o = get("name");
			// Wraps the nested table itself, so changes through the Name reach the contact.
			return o instanceof Hashtable ? new Name((Hashtable) o) : null;
		}

		public String getProfileUrl() {
			return getString("profileUrl");
		}

		/**
		 * Never null; the items come from "addresses".
		 */
		public Addresses getAddresses() {
			// Built on the contact, not on the array, so Addresses finds "addresses" in the
			// contact's table, and addItem stores a new array back into it when there was none.
			return new Addresses(this);
		}

		/**
		 * Never null; the items come from "phoneNumbers".
		 */
		public Phones getPhoneNumbers() {
			return new Phones(this);
		}

		/**
		 * Never null; the items come from "emails".
		 */
		public Emails getEmails() {
			return new Emails(this);
		}

		/**
		 * Never null; the items come from "urls".
		 */
		public Urls getUrls() {
			return new Urls(this);
		}

		/**
		 * Never null; the items come from "photos".
		 */
		public Photos getPhotos() {
			return new Photos(this);
		}

		/**
		 * Never null; the items come from "organizations".
		 */
		public Organizations getOrganizations() {
			return new Organizations(this);
		}

		/**
		 * The "profileInfo" object, or null when there is none.
		 */
		public ProfileInfo getProfileInfo() {
			Object o = get("profileInfo");
			return o instanceof Hashtable ? new ProfileInfo((Hashtable) o) : null;
		}

		/**
		 * Null when there is no "customFields" array.
		 */
		public CustomFields getCustomFields() {
			// Tested first because CustomFields.getChildren gives an empty array, not null, when
			// the key is absent; here absence is reported as null.
			return get("customFields") == null ? null : new CustomFields(this);
		}
	}

	/**
	 * The free-text part of a profile. Its table is the contact's own, so writing "aboutMe" into
	 * getData() changes the contact.
	 */
	public static class ProfileInfo extends JsonModel {

		public ProfileInfo(Hashtable data) {
			super(data);
		}

		/**
		 * The bio; line breaks are stored as "\r<br />".
		 */
		public String getAboutMe() {
			return getString("aboutMe");
		}
	}
}
