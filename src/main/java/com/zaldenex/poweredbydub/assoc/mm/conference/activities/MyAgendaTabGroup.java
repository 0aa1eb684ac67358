/*
 * Hosts the My Agenda tab, reading the isPrivate flag (default false) and currentTabTag from the
 * launching intent. When the module is private and LoginManager reports invalid credentials, it
 * forwards to the login screen as an independent activity, passing the conference root as the next
 * action and carrying the tab tag. Otherwise it starts the agenda root screen inside this group
 * under id "myagenda".
 */
package com.zaldenex.poweredbydub.assoc.mm.conference.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zaldenex.poweredbydub.assoc.manager.LoginManager;

public class MyAgendaTabGroup extends TabGroupActivity {
	private static final String TAG = "MY AGENDA TAB GROUP, ";
    private LoginManager loginManager = LoginManager.getInstance();
    private String currentTag = null;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        	boolean privateModule = getIntent().getBooleanExtra("isPrivate", false);
        	Log.d(TAG, "IS PRIVATE : " + privateModule);
        	
        	currentTag = getIntent().getStringExtra("currentTabTag");
        	
        	if (privateModule && !loginManager.isValidCredentials()) {
        		/* Forwarding to Login */
        		Intent navigateToLogin = new Intent();
        		navigateToLogin.setAction("com.zaldenex.poweredbydub.assoc.intent.action.LoginRootVC");
				navigateToLogin.putExtra("nextActivityAction",
						"com.zaldenex.poweredbydub.assoc.intent.action.ConferenceRootVC");
				navigateToLogin.putExtra("independent", true);
				navigateToLogin.putExtra("currentTabTag", currentTag);
        		startActivity(navigateToLogin);
        	} else {
        		Intent navigateToMyAgenda = new Intent();
        		navigateToMyAgenda.setAction("com.zaldenex.poweredbydub.assoc.intent.action.MyAgendaRootVC");
        		startChildActivity("myagenda",navigateToMyAgenda);
        	}
	}
}
