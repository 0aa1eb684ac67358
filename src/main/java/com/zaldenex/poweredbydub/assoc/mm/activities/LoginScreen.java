/*
 * Collects a username and password, hands them to the LoginManager singleton and reports the
 * outcome to the screen that started it through a result Intent carrying a success flag and the
 * nextActivityAction it was given. The login button checks the input and starts the request with
 * this screen as the callback. handleResponse then either shows an alert, clearing the password
 * and focusing the username, or saves the username in default shared preferences, records the
 * first contact as the profile and finishes. Back and cancel return success false, and
 * getNextIntent turns a result into the follow-up Intent.
 */
package com.zaldenex.poweredbydub.assoc.mm.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.poweredbydub.assoc.activities.ActivityScreen;
import com.zaldenex.poweredbydub.assoc.application.DubIntents;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.manager.LoginManager;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;

public class LoginScreen extends ActivityScreen{
	/**
	 * Result code this screen sets when it exits through the back button, cancel or a successful
	 * login.
	 */
	public static final int LOGIN_RESULT = 100;
	private LoginManager loginManager = LoginManager.getInstance();
	/**
	 * Title of the progress dialog; the login click replaces it with the metadata value when one
	 * is given, and nothing resets it.
	 */
	private int defaultDialogTitleResId = R.string.please_wait;
	/**
	 * Shared by the blank-input alert and the progress dialog, so each branch of the login click
	 * sets it again before using it.
	 */
	private int defaultDialogMsgResId = R.string.loading_login;
	
	private EditText userName;
	private EditText password;
	/**
	 * Trimmed copies kept after the click, so handleResponse saves the username that was actually
	 * sent.
	 */
	private String userNameText;
	private String passwordText;
	/**
	 * Action the caller wants opened after login; it is echoed back in every result and used as
	 * the navigation target for independent launches.
	 */
	private String nextActivityAction;

	/**
	 * What a caller opens after this screen's result: null unless the login succeeded and the
	 * result names a "nextActivityAction"; else that action, whose news or notifications screen
	 * gets the "data" extra that picks the caller's feed.
	 */
	public static Intent getNextIntent(Intent result, String newsData, String notificationsData) {
		String nextActivityAction = result.getStringExtra("nextActivityAction");
		// A result without a success extra counts as false.
		if (!result.getBooleanExtra("success", false) || AndroidUtils.isEmpty(nextActivityAction)) {
			return null;
		}
		Intent next = new Intent();
		next.setAction(nextActivityAction);
		// Example: a successful result naming the NewsRootVC action gives an Intent with that
		// action and "data" set to newsData; an action that matches neither screen gets no extra.
		if (nextActivityAction.equalsIgnoreCase(DubIntents.getDubIntent("NewsRootVC"))) {
			next.putExtra("data", newsData);
		} else if (nextActivityAction.equalsIgnoreCase(DubIntents.getDubIntent("NotificationVC"))) {
			next.putExtra("data", notificationsData);
		}
		return next;
	}

	@Override
	public void init() {
		
		// Read once here, and null when the caller names no follow-up.
		nextActivityAction = getIntent().getStringExtra("nextActivityAction");
		
		final Button cancel = (Button)findViewById(R.id.cancel);
		final Button login = (Button)findViewById(R.id.login);
		userName = (EditText)findViewById(R.id.username);
		password = (EditText)findViewById(R.id.password);
		Button backButton = (Button)findViewById(R.id.backButton);
		
		// Pre-fills the last username that logged in successfully; handleResponse writes this key.
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
	    String userNamePref = app_preferences.getString("userName", null);
	    if (userNamePref != null) {
			userName.setText(userNamePref);
		}
	    
	    // Back and cancel build the same failed result, so the caller still learns which action
	    // was pending.
	    backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent result = new Intent();
				result.setAction(DubIntents.getDubIntent("HomeRootVC"));
				result.putExtra("nextActivityAction", LoginScreen.this.nextActivityAction);
				result.putExtra("success", false);
				LoginScreen.this.setResult(LoginScreen.LOGIN_RESULT, result);
				LoginScreen.this.finish();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent result = new Intent();
				result.setAction(DubIntents.getDubIntent("HomeRootVC"));
				result.putExtra("nextActivityAction", LoginScreen.this.nextActivityAction);
				result.putExtra("success", false);
				LoginScreen.this.setResult(LoginScreen.LOGIN_RESULT, result);
				LoginScreen.this.finish();
			}
		});

		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Trimmed, so a username or password of only spaces counts as blank.
				userNameText = userName.getText().toString().trim();
				passwordText = password.getText().toString().trim();
				
				// Read on every click, so a metadata title always takes precedence over the
				// built-in please-wait title.
				if(metaData.containsKey("show-progress-dialog-title-resId")) {
					Integer integerValue = (Integer)metaData.get("show-progress-dialog-title-resId");
					defaultDialogTitleResId = integerValue;
				}
				
				if(userNameText == null || userNameText.length() <= 0 
						|| password == null || passwordText.length() <= 0) {

					// invalid username or password input
					defaultDialogMsgResId = R.string.error_login_password_can_not_be_blank;
					// Metadata may replace the blank-input message; this resource feeds an alert,
					// not the progress dialog.
					if(metaData.containsKey("show-progress-dialog-black-msg-resId")) {
						Integer integerValue = (Integer)metaData.get("show-progress-dialog-black-msg-resId");
						defaultDialogMsgResId = integerValue;
					}
					showAlertDialog(getApplicationContext().getString(defaultDialogMsgResId));
				} else {
					// A blank try before this one left its alert text in the field.
					defaultDialogMsgResId = R.string.loading_login;
					if(metaData.containsKey("show-progress-dialog-msg-resId")) {
						Integer integerValue = (Integer)metaData.get("show-progress-dialog-msg-resId");
						defaultDialogMsgResId = integerValue;
					}

					// Credentials are set before login so the manager uses these values; the reply
					// comes back through this screen's handleResponse.
					loginManager.setCredentials(userNameText, passwordText);
					showProgressDialog(true, defaultDialogTitleResId, defaultDialogMsgResId);
					loginManager.login(true, LoginScreen.this);
				}
			}
		});
	}
	
	protected void onResume(){
		super.onResume();
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
	    String userNamePref = app_preferences.getString("userName", null);
	    if (userNamePref != null) {
			userName.setText(userNamePref);
		}
	}
	
	@Override
	public void handleResponse(Object object) {
		// Anything other than a Response is ignored and leaves the progress dialog as it is.
		if (object instanceof Response) {
			
			Response response = (Response) object;
			// Either an error flag or any error text counts as a failed login.
			if (response.isError() || response.getErrorText() != null) {

				showProgressDialog(false, 0, 0);

				int defaultDialogErrorMsgResId = R.string.error_login_error_message;
				if(metaData.containsKey("show-progress-dialog-login_error-resId")) {
					Integer integerValue = (Integer)metaData.get("show-progress-dialog-login_error-resId");
					defaultDialogErrorMsgResId = integerValue;
				}
				
				// Only the password is cleared, so the username stays for a retry.
				password.getText().clear();
				userName.requestFocus();

				showAlertDialog(getString(defaultDialogErrorMsgResId));
				return;
				
			} else {
				Object payload = response.getPayload();
				
				// A success without a payload dismisses the dialog and shows the empty view
				// instead of finishing.
				if(payload == null) {
					showProgressDialog(false, 0, 0);
					View v = findViewById(android.R.id.empty);
					v.setVisibility(View.VISIBLE);
				} else {
					showProgressDialog(false, 0, 0);
					Contacts c = Contacts.cast(payload);
					// When Contacts.cast yields null, handling ends with the screen still open.
					if(c == null) {
						return;
					}
					Contacts.Item[] ca = c.getChildren();
					// With no contacts the screen stays open and nothing is saved; otherwise the
					// first contact becomes the profile.
					if(ca.length > 0 ) {
						Contacts.Item contact = ca[0];
						
						// The username is saved only after a successful login, and commit writes
						// it synchronously before the screen finishes.
						SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
					    SharedPreferences.Editor editor = app_preferences.edit();
					    editor.putString("userName", userNameText);
					    editor.commit();
					    
						loginManager.setValidCredentials(true);
						loginManager.setProfile(contact);
						showProgressDialog(false, 0, 0);
						Intent result = new Intent();
						result.setAction(DubIntents.getDubIntent("HomeRootVC"));
						result.putExtra("nextActivityAction", LoginScreen.this.nextActivityAction);
						result.putExtra("success", true);
						LoginScreen.this.setResult(LoginScreen.LOGIN_RESULT, result);
						// A screen that did not wait for the result (a conference tab) is opened
						// here, on the tab it named.
						if (getIntent().getBooleanExtra("independent", false)) {
							Intent navigation = new Intent();
							navigation.setAction(LoginScreen.this.nextActivityAction);
							// CLEAR_TOP brings an existing instance of the target to the front,
							// closing the activities above it; currentTabTag is passed on
							// unchanged.
							navigation.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							navigation.putExtra("currentTabTag", getIntent().getStringExtra("currentTabTag"));
							startActivity(navigation);
						}
						LoginScreen.this.finish();
					}
				}

			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Finishes the screen even if the inherited back handling does not.
		finish();
	}
	
	
	/* search button */
    @Override 
    public boolean onSearchRequested() { 
    	// do nothing as to not show keyboard
    	return false; 
    } 
    
    /**
     * Only a search key event whose flags equal exactly FLAG_LONG_PRESS is consumed; a short
     * press, or one with further flags set, falls through to the default handling.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// handle search key 
    	if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getFlags() == KeyEvent.FLAG_LONG_PRESS) {
    		// do nothing as the not to show keyboard
    		return true;
    	}
    	// handle all other keys normally
    	return super.onKeyDown(keyCode, event);
    }
	
}
