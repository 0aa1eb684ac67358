/*
 * Opens the conference notifications tab. On creation it reads the isPrivate extra. If the module
 * is private and LoginManager reports no valid credentials, it sends the user to the login
 * activity with the conference root as the next action and keeps the current tab tag. Otherwise it
 * hosts the notifications screen as a child activity tagged "notifications".
 */
package com.zaldenex.poweredbydub.assoc.mm.conference.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zaldenex.poweredbydub.assoc.manager.LoginManager;

public class ConfNotificationsTabGroupActivity extends TabGroupActivity {
	private static final String TAG = "NOTIFICATIONS TAB GROUP, ";

	private LoginManager loginManager = null;

	private String currentTag = null;

	public ConfNotificationsTabGroupActivity() {
		loginManager = LoginManager.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean isPrivateModule = getIntent().getBooleanExtra(
				"isPrivate", false);

		Log.d(TAG, "IS PRIVATE : " + isPrivateModule);

		currentTag = getIntent().getStringExtra("currentTabTag");

		Intent navigate = new Intent();
		if (isPrivateModule && !loginManager.isValidCredentials()) {

			// set the next Activity
			navigate.setAction("com.zaldenex.poweredbydub.assoc.intent.action.LoginRootVC");
			navigate.putExtra("nextActivityAction",
					"com.zaldenex.poweredbydub.assoc.intent.action.ConferenceRootVC");
			navigate.putExtra("independent", true);
			navigate.putExtra("currentTabTag", currentTag);
			startActivity(navigate);
		} else {
			navigate.setAction("com.zaldenex.poweredbydub.assoc.intent.action.NotificationVC");
			// The "conference" data extra is passed along to the notification activity.
			navigate.putExtra("data", "conference");
			startChildActivity("notifications", navigate);
		}
	}

}
