/*
 * Lets the application set framework-wide values held in static fields of C. They take effect for
 * everything that reads them afterwards, so settings should be made before requests are built.
 */
package com.zaldenex.framework11.model;

import com.zaldenex.framework11.C;

/**
 * The application's settings of the framework; each setter sets its value in C.
 */
public class FrameworkConfig {

	/**
	 * Logging through the platform's own log.
	 */
	public static final int LOG_NATIVE = 1;

	/**
	 * Made on first use by getInstance; the object has no state of its own, only the setters.
	 */
	private static FrameworkConfig mThis;

	public static FrameworkConfig getInstance() {
		if (mThis == null) {
			mThis = new FrameworkConfig();
		}
		return mThis;
	}

	public void setTrackingEndpointUrl(String url) {
		C.TRACK_USAGE_ENDPOINT = url;
	}

	/**
	 * Network uses this only for requests whose own timeout is not positive, and casts it to int.
	 */
	public void setConnectionTimeoutMillis(long millis) {
		C.CONNECTION_TIMEOUT = millis;
	}

	public void setExternalApiKey(String key) {
		C.DUB_EXTERNAL_API_KEY = key;
	}

	public void setServiceTag(String tag) {
		C.SERVICE_TAG = tag;
	}
}
