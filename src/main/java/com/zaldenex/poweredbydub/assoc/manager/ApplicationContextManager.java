package com.zaldenex.poweredbydub.assoc.manager;

import android.content.Context;

/**
 * App-wide holder of the application context.
 */
public class ApplicationContextManager {

	private static ApplicationContextManager mThis;

	private Context mContext;

	public static synchronized ApplicationContextManager getInstance() {
		if (mThis == null) {
			mThis = new ApplicationContextManager();
		}
		return mThis;
	}

	public void init(Context context) {
		mContext = context;
	}

	public Context getApplicationContext() {
		return mContext;
	}
}
