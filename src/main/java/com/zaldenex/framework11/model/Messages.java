/*
 * Reads the messages of a discussion from a reply and builds new ones to post. getChildren wraps
 * each table of "messages". An Item made empty is filled through its setters and then handed to
 * DTOMessage, which copies its table. A setter given null removes that key.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Discussion messages, under "messages".
 */
public class Messages extends JsonModel {

	public static Messages cast(IModel model) {
		if (model instanceof JsonModel) {
			return new Messages((JsonModel) model);
		}
		return null;
	}

	public Messages(JsonModel model) {
		super(model);
	}

	public Item[] getChildren() {
		// A lone message object still yields one item.
		Object[] a = getArray("messages");
		Item[] rc = new Item[a == null ? 0 : a.length];
		for (int i = 0; i < rc.length; i++) {
			rc[i] = new Item((Hashtable) a[i]);
		}
		return rc;
	}

	public static class Item extends JsonModel {

		/**
		 * A new message with an empty table, for the setters to fill in before posting.
		 */
		public Item() {
			super(new Hashtable());
		}

		public Item(Hashtable data) {
			super(data);
		}

		public long getPostedOn() {
			// A text without a zone is read as GMT; 0 when absent or unreadable.
			return getDate("postedOn");
		}

		public String getAuthorName() {
			return getString("authorName");
		}

		public String getAuthorPictureUrl() {
			return getString("authorPictureUrl");
		}

		public String getSubject() {
			return getString("subject");
		}

		public void setSubject(String subject) {
			set("subject", subject);
		}

		public String getBody() {
			return getString("body");
		}

		public void setBody(String body) {
			set("body", body);
		}

		public String getListName() {
			return getString("listName");
		}

		public void setListKey(String key) {
			set("listKey", key);
		}

		public void setMessageKey(String key) {
			set("messageKey", key);
		}
	}
}
