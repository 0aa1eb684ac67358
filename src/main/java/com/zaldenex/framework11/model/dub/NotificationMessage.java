/*
 * A plain JSON model built directly over a message hashtable, with no typed accessors.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class NotificationMessage extends JsonModel {

	public NotificationMessage(Hashtable data) {
		super(data);
	}
	
}
