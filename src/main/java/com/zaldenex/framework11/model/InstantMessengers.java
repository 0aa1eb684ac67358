/*
 * Names the "instantMessengers" array for the Entries base; only the empty forms are offered, for
 * building entries and adding them with addItem.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Instant messenger accounts, under "instantMessengers": each a type (the service) and a
 * value.
 */
public class InstantMessengers extends Entries {

	public InstantMessengers() {
		super("instantMessengers");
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
