/*
 * Names the "socialProfiles" array for Entries; Item() starts an entry over an empty table, read
 * through JsonModel's getters.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Social network profiles, under "socialProfiles": each a type (the network) and a value (the
 * URL).
 */
public class SocialProfiles extends Entries {

	public SocialProfiles() {
		super("socialProfiles");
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
