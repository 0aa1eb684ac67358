/*
 * Stores the application context in a static field, then registers this backend through init.
 */
package com.zaldenex.framework11.android;

import android.content.Context;

import com.zaldenex.framework11.AbstractBackend;

public class Backend extends AbstractBackend {
	
	public static Context	APP_CONTEXT	= null;
	
	public Backend(Context context) {
		APP_CONTEXT = context;
		init(this);
	}
	
}
