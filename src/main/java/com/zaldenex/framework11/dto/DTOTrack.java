/*
 * Builds the JSON body for the usage tracking API: fixed identity fields taken from C, the
 * endpoint URI, and optionally the parsed event batch and the profile table, all written out by
 * JsonWriter.
 */
package com.zaldenex.framework11.dto;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.parser.JsonReader;
import com.zaldenex.framework11.parser.JsonWriter;

import java.util.Hashtable;

/**
 * The message the usage tracking API takes: a batch of events, or the device's profile.
 */
public class DTOTrack {

	private final Hashtable mMessage = new Hashtable();

	/**
	 * events is the JSON array text of the batch; profile the device's profile data. Either
	 * may be null.
	 */
	public DTOTrack(String endpoint, StringBuffer events, Hashtable profile) {
		// The C values are read when the object is built, so FrameworkConfig settings such as the
		// API key must be made before.
		mMessage.put("ApiKey", C.DUB_EXTERNAL_API_KEY);
		mMessage.put("ApiVersion", C.DUB_API_VERSION);
		mMessage.put("Source", C.DUB_SOURCE);
		mMessage.put("Verb", C.DUB_ACTION_VERB);
		mMessage.put("Uri", endpoint);
		if (events != null) {
			// The batch text is parsed back into a value so it is written as a JSON array rather
			// than a quoted string; text the reader cannot parse gives null, and "Activities" is
			// left out.
			Object a = new JsonReader().read(events.toString());
			if (a != null) {
				mMessage.put("Activities", a);
			}
		}
		if (profile != null) {
			mMessage.put("Profile", profile);
		}
	}

	public String toJson() {
		return new JsonWriter().write(mMessage);
	}
}
