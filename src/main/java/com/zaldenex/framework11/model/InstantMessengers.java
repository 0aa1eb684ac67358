package com.zaldenex.framework11.model;

import com.zaldenex.framework11.util.ObjectArray;

import java.util.Hashtable;

/**
 * Instant messenger accounts, under "instantMessengers": each a type (the service) and a
 * value.
 */
public class InstantMessengers extends JsonModel {

	public InstantMessengers() {
		super(new Hashtable());
	}

	/**
	 * Appends the item's table to the "instantMessengers" array.
	 */
	public void addItem(Item item) {
		ObjectArray a = getObjectArray("instantMessengers");
		a.add(item.getData());
		set("instantMessengers", a);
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
