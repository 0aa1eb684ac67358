/*
 * A plain JSON model built directly over a recipient hashtable, with no accessors of its own.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class NotificationRecipient extends JsonModel {

	public NotificationRecipient(Hashtable data) {
		super(data);
	}

}
