/*
 * Shows a settings form of checkboxes and returns the user's choices to the calling activity
 * through setResult, always with result code SETTINGS_RESULT. The forget-association row exists
 * only when the APPLICATION_TYPE string resource equals "Generic". Otherwise its container is
 * hidden and its checkbox is never looked up. Labels can be replaced by strings from metaData
 * under the keys forget_text1 to forget_text4. Back and Cancel report success false with no
 * choices, while Apply reports success true plus one boolean extra per ticked box.
 */
package com.zaldenex.poweredbydub.assoc.mm.activities;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldenex.poweredbydub.assoc.activities.ActivityScreen;
import com.zaldenex.poweredbydub.assoc.application.DubIntents;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;

public class SettingsScreen extends ActivityScreen {
	
	/**
	 * Every exit path here sends this result code, so callers tell the outcome apart by the
	 * "success" extra, not by the code.
	 */
	public static final int SETTINGS_RESULT = 100;
	
	/**
	 * Set only in the Generic application type, so every read of it sits behind the same type
	 * check.
	 */
	private CheckBox forgetAssociationCB = null;
	
	private String GENERIC = "Generic";
	/**
	 * Filled from resources at the start of init and read again by the Apply listener, so the type
	 * decision is made once per screen.
	 */
	private String applicationType = "";
	
	@Override
	public void init() {
		try {
			applicationType = getApplicationContext().getString(R.string.APPLICATION_TYPE);
			if (!GENERIC.equals(applicationType)) {
				// hide Forget Current Association text and checkbox 
				RelativeLayout forgetAssociationView = (RelativeLayout)findViewById(R.id.forgetAssociationContainer);
				forgetAssociationView.setVisibility(View.GONE);
			}	
			
			Button backButton = (Button)findViewById(R.id.backButton);
			// Back and Cancel build the same result, so a caller cannot tell them apart.
			backButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(DubIntents.getDubIntent("HomeRootVC"));
					intent.putExtra("success", false);
					SettingsScreen.this.setResult(SETTINGS_RESULT, intent);
					SettingsScreen.this.finish();
				}
			});
			
			TextView forgetAssociationText = null;
			if (GENERIC.equals(applicationType)) {
				// Forget Current Association text and checkbox exist only in the generic application
				forgetAssociationText = (TextView)findViewById(R.id.forget_text1);
				forgetAssociationCB = (CheckBox)findViewById(R.id.forget_association_checkbox);
			}
			final TextView resetUserSettingsText = (TextView)findViewById(R.id.forget_text2);
			final TextView repairDatabaseText = (TextView)findViewById(R.id.forget_text3);
			final TextView emptyImageCacheText = (TextView)findViewById(R.id.forget_text4);
			
			final CheckBox resetUserSettingsCB = (CheckBox)findViewById(R.id.reset_user_settings_checkbox);
			final CheckBox repairDatabaseCB = (CheckBox)findViewById(R.id.repair_database_checkbox);
			final CheckBox emptyImageCacheCB = (CheckBox)findViewById(R.id.empty_image_cache_checkbox);
			
			// Any key missing from metaData leaves the layout's own text in place.
			if(!metaData.isEmpty()) {
				if (GENERIC.equals(applicationType)) {
					if (metaData.containsKey("forget_text1")) {
						String newValue = (String) metaData.get("forget_text1");	
						forgetAssociationText.setText(newValue);
					}
				}	
				if (metaData.containsKey("forget_text2")) {
					String newValue = (String) metaData.get("forget_text2");	
					resetUserSettingsText.setText(newValue);
				}
				if (metaData.containsKey("forget_text3")) {
					String newValue = (String) metaData.get("forget_text3");	
					repairDatabaseText.setText(newValue);
				}
				if (metaData.containsKey("forget_text4")) {
					String newValue = (String) metaData.get("forget_text4");	
					emptyImageCacheText.setText(newValue);
				}
			}
			
			
			Button applyButton = (Button)findViewById(R.id.apply);
			Button cancelButton = (Button)findViewById(R.id.cancel);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(DubIntents.getDubIntent("HomeRootVC"));
					intent.putExtra("success", false);
					SettingsScreen.this.setResult(SETTINGS_RESULT, intent);
					SettingsScreen.this.finish();
				}
			});
			applyButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only ticked boxes add an extra, so a caller reading these flags has to treat
					// an absent key as false. For example, ticking only repair yields
					// REPAIR_DATABASE=true and success=true and nothing else.
					Intent intent = new Intent();
					if(resetUserSettingsCB.isChecked()) {
						intent.putExtra("RESET_USER_SETTINGS", true);
					}
					if(repairDatabaseCB.isChecked()) {
						intent.putExtra("REPAIR_DATABASE", true);
					}
					if(emptyImageCacheCB.isChecked()) {
						intent.putExtra("EMPTY_IMAGE_CACHE", true);
					}
					if (GENERIC.equals(applicationType)) {
						if(forgetAssociationCB.isChecked()) {
							intent.putExtra("FORGET_ASSOCIATION", true);
						}
					}
					intent.putExtra("success", true);
					SettingsScreen.this.setResult(SETTINGS_RESULT, intent);
					SettingsScreen.this.finish();
				}
			});
		} catch (Exception e) {
			// Any failure in init is logged and swallowed, so listeners meant to be set after the
			// failing step are missing and the screen stays open.
			Log.e("ERROR", "Got following exception in SettingsScreen");
			e.printStackTrace();
		}
	}
}
