/*
 * Reads AtomRssParser's result: getChildren wraps each table of "items" as an Item, whose getters
 * read the entry's keys without copying. The feed "title" has no getter here and is read with
 * getString.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * A news feed as AtomRssParser reads it: the feed's "title" and its entries under "items". Each
 * item holds "title", "link", "description", "published" (millis), "enclosureUrl" and
 * "enclosureType"; absent ones are missing.
 */
public class News extends JsonModel {

	public static News cast(IModel model) {
		if (model instanceof JsonModel) return new News((JsonModel) model);
		return null;
	}

	public News(JsonModel model) {
		super(model);
	}

	/**
	 * Returns an empty array, never null, when the items array is absent.
	 */
	public Item[] getChildren() {
		// The empty array is the default and is replaced only when "items" is present; a lone
		// entry object still gives an array of one.
		Item[] rc = new Item[0];
		Object[] a = getArray("items");
		if (a != null) {
			rc = new Item[a.length];
			for (int i = 0; i < a.length; i++) {
				rc[i] = new Item((Hashtable) a[i]);
			}
		}
		return rc;
	}

	public static class Item extends JsonModel {
		public Item(Hashtable data) {
			super(data);
		}

		public String getTitle() {
			return getString("title");
		}

		public String getLink() {
			// Null when the entry has no link.
			return getString("link");
		}

		public String getEnclosureUrl() {
			return getString("enclosureUrl");
		}

		/**
		 * The enclosure's MIME type, or null.
		 */
		public String getEnclosureType() {
			return getString("enclosureType");
		}

		/**
		 * The publish time in milliseconds, 0 when unknown.
		 */
		public long getPublished() {
			return getDate("published");
		}
	}
}
