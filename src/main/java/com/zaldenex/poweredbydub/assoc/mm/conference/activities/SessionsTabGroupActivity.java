/*
 * Hosts the sessions screen inside a tab group. If the "isPrivate" extra is set and LoginManager
 * reports invalid credentials, it starts the login screen instead, passing the conference action
 * as the next action and the current tab tag. Otherwise it starts SessionsScreen as the child
 * "sessions". SessionsScreen starts the track filter through this activity, so the filter's result
 * arrives here and is passed back down.
 */
package com.zaldenex.poweredbydub.assoc.mm.conference.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zaldenex.poweredbydub.assoc.manager.LoginManager;

public class SessionsTabGroupActivity extends TabGroupActivity {
	
	private static final String TAG = "SESSIONS TAB GROUP, ";
	
	private LoginManager loginManager = LoginManager.getInstance();
	
	private String currentTag = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        boolean isPrivateModule = getIntent().getBooleanExtra("isPrivate", false);
        
        Log.d(TAG, "IS PRIVATE : " + isPrivateModule);
        currentTag = getIntent().getStringExtra("currentTabTag");
        
        Intent navigate = new Intent();
        
        if (isPrivateModule && !loginManager.isValidCredentials()) {
            navigate.setAction("com.zaldenex.poweredbydub.assoc.intent.action.LoginRootVC");
            navigate.putExtra("nextActivityAction", "com.zaldenex.poweredbydub.assoc.intent.action.ConferenceRootVC");
            navigate.putExtra("independent", true);
            navigate.putExtra("currentTabTag", currentTag);
            startActivity(navigate);
        } else {
            navigate.setAction("com.zaldenex.poweredbydub.assoc.intent.action.SessionsRootVC");

            startChildActivity("sessions",navigate);
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Result code 100 is the code SessionFilterScreen sets. The child is found by the
		// "sessions" tag used in startChildActivity and cast to SessionsScreen. Every result is
		// then also passed to super.
		if (resultCode == 100 && data != null) {
			Activity activity = getLocalActivityManager().getActivity("sessions");

			SessionsScreen scheduleScreen = (SessionsScreen) activity;
			scheduleScreen.onActivityResult(data);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
