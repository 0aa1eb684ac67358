/*
 * Reads the discussion groups of a reply: getChildren wraps each table of "forums" as an Item with
 * the group's key and name. The key is what Messages.Item.setListKey takes when a message is
 * written to that group.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Discussion groups, under "forums". A group's list key is where messages to it are posted.
 */
public class Forums extends JsonModel {

	/**
	 * Shares the table of any JsonModel; null for anything else.
	 */
	public static Forums cast(IModel model) {
		if (model instanceof JsonModel) {
			return new Forums((JsonModel) model);
		}
		return null;
	}

	public Forums(JsonModel model) {
		super(model);
	}

	/**
	 * Never null; an absent array gives an empty one.
	 */
	public Item[] getChildren() {
		// A lone group object still yields one item.
		Object[] a = getArray("forums");
		Item[] rc = new Item[a == null ? 0 : a.length];
		for (int i = 0; i < rc.length; i++) {
			rc[i] = new Item((Hashtable) a[i]);
		}
		return rc;
	}

	public static class Item extends JsonModel {

		public Item(Hashtable data) {
			super(data);
		}

		public String getListKey() {
			return getString("listKey");
		}

		public String getListName() {
			return getString("listName");
		}
	}
}
