/*
 * Builds the JSON body for posting a discussion message: the message's fields plus the target URL
 * under "url", written out by JsonWriter.
 */
package com.zaldenex.framework11.dto;

import com.zaldenex.framework11.model.Messages;
import com.zaldenex.framework11.parser.JsonWriter;

import java.util.Hashtable;

/**
 * A discussion message to post, with the URL it is posted to.
 */
public class DTOMessage {

	private final Hashtable mMessage = new Hashtable();

	public DTOMessage(String url, Messages.Item message) {
		if (message.getData() != null) {
			// putAll copies the entries, so adding "url" leaves the message's own table alone;
			// "url" goes in after, so it replaces any "url" the message held.
			mMessage.putAll(message.getData());
		}
		mMessage.put("url", url);
	}

	public String toJson() {
		return new JsonWriter().write(mMessage);
	}
}
