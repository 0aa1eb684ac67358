/*
 * Hosts the exhibitors tab. When the launching intent sets isPrivate to true and LoginManager
 * reports no valid credentials, it starts the login screen as a separate activity. Otherwise it
 * embeds the exhibitor root screen as a child activity with id "exhibitors".
 */
package com.zaldenex.poweredbydub.assoc.mm.conference.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zaldenex.poweredbydub.assoc.manager.LoginManager;

public class ExhibitorsTabGroupActivity extends TabGroupActivity {
	
	private static final String TAG = "EXHIBITORS TAB GROUP, ";
	private LoginManager loginManager = LoginManager.getInstance();
	private String currentTag = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean privateModule = getIntent().getBooleanExtra("isPrivate", false);
		Log.d(TAG, "IS PRIVATE : " + privateModule);
		
		currentTag = getIntent().getStringExtra("currentTabTag");
		
		Intent mIntent = new Intent();
		// The login intent carries the conference root action and the incoming tab tag so login
		// can continue back to this tab; isPrivate defaults to false when the extra is absent.
		if (privateModule && !loginManager.isValidCredentials()) {
			mIntent.setAction("com.zaldenex.poweredbydub.assoc.intent.action.LoginRootVC");
			mIntent.putExtra("nextActivityAction",
					"com.zaldenex.poweredbydub.assoc.intent.action.ConferenceRootVC");
			mIntent.putExtra("independent", true);
			mIntent.putExtra("currentTabTag", currentTag);
			startActivity(mIntent);
    		
    	} else {
    		
    		mIntent.setAction("com.zaldenex.poweredbydub.assoc.intent.action.ExhibitorRootVC");				
    		startChildActivity("exhibitors",mIntent);
    	}
	}
}
