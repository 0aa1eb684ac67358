package com.zaldenex.framework11.model;

import com.zaldenex.framework11.util.ObjectArray;

import java.util.Hashtable;

/**
 * Social network profiles, under "socialProfiles": each a type (the network) and a value (the
 * URL).
 */
public class SocialProfiles extends JsonModel {

	public SocialProfiles() {
		super(new Hashtable());
	}

	/**
	 * Appends the item's table to the "socialProfiles" array.
	 */
	public void addItem(Item item) {
		ObjectArray a = getObjectArray("socialProfiles");
		a.add(item.getData());
		set("socialProfiles", a);
	}

	/**
	 * One entry: a "type" and a "value".
	 */
	public static class Item extends JsonModel {

		public Item() {
			super(new Hashtable());
		}
	}
}
