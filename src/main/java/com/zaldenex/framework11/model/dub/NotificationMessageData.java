/*
 * Wraps the NotificationMessageData DTO and turns its raw children into Items. Each Item exposes
 * its Message and Recipient entries as separate JSON models.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class NotificationMessageData extends DubModel {

	static String DTO_TYPE = "NotificationMessageData";
	
	public static NotificationMessageData cast(IModel model) {
		if (model instanceof JsonModel) return new NotificationMessageData((JsonModel)model);
		return null;
	}

	public NotificationMessageData(JsonModel model) {
		super(model);
	}

	public NotificationMessageData() {
		super(new Hashtable());
	}
	
	@Override
	public String getDTOType() {
		return DTO_TYPE;
	}
	
	/**
	 * Returns an empty array instead of null when the DTO has no children.
	 */
	public Item[] getChildren() {
		Item[] rc = new Item[0];
		JsonModel[] a = getChildren(DTO_TYPE);
		if (a != null) {
			rc = new Item[a.length];
			for (int i = 0; i < a.length; i++) {
				rc[i] = new Item(a[i]);
			}
		}
		return rc;
	}	
	

	public static class Item extends JsonModel {

		public Item(JsonModel v) {
			super(v);
		}

		/**
		 * A Message value that is not a Hashtable fails the cast with ClassCastException. A
		 * missing value is passed on as null.
		 */
		public NotificationMessage getNotificationMessage() {
			return new NotificationMessage((Hashtable) get("Message"));
		}
		
		/**
		 * Recipient is cast the same way as Message, with the same failure on a non-Hashtable
		 * value.
		 */
		public NotificationRecipient getNotificationRecipient() {
			return new NotificationRecipient((Hashtable) get("Recipient"));
		}
		
	}
	
}
