/*
 * Shows one editable bio (about-me) field for the profile and returns the edited text as an
 * activity result. init wires the back, save and text-change handlers. It then picks which profile
 * copy to edit and passes it through render to setBio. setBio inflates the entry layout and either
 * fills in the stored about-me text or, for an add request, hides the field behind an add button.
 * Saving returns SETTINGS_RESULT with APPLY_CHANGES and the bio in APPLY_VALUES, while the options
 * menu can return an APPLY_DELETE result instead.
 */
package com.zaldenex.poweredbydub.assoc.mm.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.poweredbydub.assoc.activities.ActivityScreen;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.manager.LoginManager;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.Module;

import java.util.ArrayList;

public class ProfileBioDetailScreen extends ActivityScreen {

	/**
	 * Extra keys and result code placed on the result intent passed to setResult when saving or
	 * deleting.
	 */
	public static final String APPLY_CHANGES = "APPLY_CHANGES";
	public static final String APPLY_VALUES = "APPLY_VALUES";
	public static final int SETTINGS_RESULT = 100;
	
	/**
	 * Fallback back-button text, used whenever backButtonName is null or empty.
	 */
	private static String STRING_BACK_BUTTON_NAME = "Profile";
	
	private String backButtonName;	
	private Contacts.Item contactProfile;
	
	private LoginManager loginManager = LoginManager.getInstance();
	private Module myCardModule = null;
	private int actionId = 0;	
	private int index = 0;
	private String type;
	
	Button saveProfileButton;
	private RelativeLayout actionContainer;
	private TextWatcher editTextWatcher;
	private String selectedType = null;
	private boolean typeListDisplayed = false;
	private boolean requireLabel = false;
	private boolean requireddata = false;
	/**
	 * Static, so every instance of this screen shares one flag. init clears it, the add button
	 * sets it, and a successful save clears it again.
	 */
	private static boolean added = false;
	private TextView titleLabel = null;
	String[] items = null;
	private boolean firsttime = true;
	private boolean deleteEnable = true;
		
    /**
     * Needs backButton, saveProfile, actiontitle, title_label, bioContainer and bottom_delete_bar
     * in the current content view, because each is looked up here or in setBio and findViewById
     * returns null for a missing id.
     */
    public void init() {
	    Button buttonBack = (Button) findViewById(R.id.backButton);	   
	    saveProfileButton = (Button) findViewById(R.id.saveProfile);	  
	    // Save starts disabled and stays off until the text watcher sees the bio change.
	    saveProfileButton.setEnabled(false);
		TextView title = (TextView) findViewById(R.id.actiontitle);
		added = false;
		deleteEnable = true;	
		titleLabel = (TextView) findViewById(R.id.title_label);
		String titleScreen = null;
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {	
			titleScreen =  getIntent().getExtras().getString("title");
			// A missing action extra reads as 0; only ProfileScreen.ADD_REQUEST changes how setBio
			// builds the field.
			actionId = getIntent().getExtras().getInt("action", 0);			
		}
				
		if(backButtonName == null || backButtonName.length() < 1)
		{
			backButtonName = STRING_BACK_BUTTON_NAME;
		}
		buttonBack.setText(backButtonName);
		
		if (titleScreen != null && titleScreen.length() > 0) {
			title.setText(titleScreen);			
		} 
		
	    //init the buttons
	    buttonBack.setOnClickListener( new View.OnClickListener()
	    {
	      public void onClick( View v )
	      {
	       finish();
	      }
	    });
	    
	    editTextWatcher = new TextWatcher(){
		      public void afterTextChanged(Editable s) {
		      }
		      public void beforeTextChanged(CharSequence s, int start,
		          int count, int after){
		      }
		      // Any edit enables save, including one that empties the field; emptiness is checked
		      // only when save is clicked.
		      public void onTextChanged(CharSequence s, int start, 
		          int before, int count){
		    	  try {
			    	  saveProfileButton.setEnabled(true);
				  } catch (NumberFormatException nfe) {
				  }
		      }
		 };
	    
	    saveProfileButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {        
            	// Reset before each attempt because setResponseData only ever sets it to true, and
            	// only when the trimmed bio is non-empty.
            	requireddata = false;
            	ArrayList values = setResponseData();
            	if (!requireddata) {
            		// An empty or whitespace-only bio is rejected. The message comes from metaData
            		// invalid-msg when present, otherwise from the error_invalid_field_msg string.
            		String invalid_msg = getString(R.string.error_invalid_field_msg);
            		if (!metaData.isEmpty() && metaData.containsKey("invalid-msg")) {
            			invalid_msg = (String)metaData.get("invalid-msg");
            		}
            		showAlertDialog(invalid_msg);
            	} else {                	
                	Intent result = new Intent();  
                	result.putExtra(APPLY_CHANGES, true);
                	// APPLY_ADD marks a result produced after the add button revealed the field.
                	if(added) {
                		result.putExtra("APPLY_ADD", true);
                	}
                	
                	added = false;
                	result.putStringArrayListExtra(APPLY_VALUES, values);
    				setResult(SETTINGS_RESULT, result);		        				
    				finish();    
                }
            }
	    });
	    
	    myCardModule = ApplicationContextManager.getInstance().getConfig("mycardmodule");
	    // Prefers ProfileScreen's editable copy once it reports a change, otherwise the login
	    // manager's editable profile. If both are null, nothing is rendered and the bio entry is
	    // never added.
	    if (ProfileScreen.hasProfileChanged()) {
	    	contactProfile = ProfileScreen.getEditableContactProfile();
		} else {
	    	contactProfile = loginManager.getEditableProfile(); // item being edited		    
	    }
		if (contactProfile != null) {
			render(contactProfile);			
		}
    }
    
    /**
     * Returns a one-element list holding the bio as typed; trimming is used only for the emptiness
     * test. For example, "  hi " is kept untrimmed and sets requireddata, while "   " becomes ""
     * and leaves requireddata false.
     */
    private ArrayList setResponseData () {
    	ArrayList values = new ArrayList();
    	LinearLayout container = (LinearLayout) findViewById(R.id.bioContainer);
    	EditText bio = (EditText) container.findViewById(R.id.bio);
    	String bioValue = bio.getText().toString();
    	if (bioValue == null || bioValue.trim().length() < 1) {
    		bioValue = "";
    	} else {
    		requireddata = true;
    	}
    	values.add(bioValue);
    	return values;    	
    }
    
    private void render(Contacts.Item contactProfile) {
    	LayoutInflater inflater = (LayoutInflater) getApplicationContext()
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	if (contactProfile != null) {
    		LinearLayout editLayoutcontainer = (LinearLayout) findViewById(R.id.bioContainer);
    		setBio(contactProfile, inflater, editLayoutcontainer);		    
    	} 
    	    	    
    }
    
    private void setBio(Contacts.Item contactProfile, LayoutInflater inflater, LinearLayout editLayoutcontainer) {

		// metaData details-layout-resId, when present, replaces the default entry layout; the
		// inflated view must still contain an EditText with id bio.
		int layoutEntryresID = R.layout.edit_profile_bio_entry;
		if (!metaData.isEmpty() && metaData.containsKey("details-layout-resId")) {
			int layout_entry_id = (Integer)metaData.get("details-layout-resId");
			layoutEntryresID = layout_entry_id;
		}
		final LinearLayout actionSettingWrapper = (LinearLayout) inflater.inflate(layoutEntryresID, null);
		actionContainer = (RelativeLayout) findViewById(R.id.bottom_delete_bar);
		Button addButton = (Button) actionContainer.findViewById(R.id.add_button);
		
		titleLabel.setText("Bio");
		final EditText bio = (EditText) actionSettingWrapper.findViewById(R.id.bio);		
		
	    // ADD_REQUEST starts with the field hidden. The add button reveals the field and the save
	    // button and marks the result as an add.
	    if (actionId == ProfileScreen.ADD_REQUEST) {
	    	bio.setVisibility(View.GONE);
	    	bio.addTextChangedListener(editTextWatcher);
    		saveProfileButton.setVisibility(View.GONE);  
    		addButton.setVisibility(View.VISIBLE);
    		addButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {        
                		
                	bio.setVisibility(View.VISIBLE);
                	saveProfileButton.setVisibility(View.VISIBLE);
                	
                	added = true;                	
                	actionContainer.setVisibility(View.GONE);
                	// Save becomes visible but stays disabled until text is typed into the
                	// revealed field.
                	saveProfileButton.setEnabled(false);                	
                }				                				                    
    		});
    		actionContainer.setVisibility(View.VISIBLE);
    		editLayoutcontainer.addView(actionSettingWrapper);
    		editLayoutcontainer.setVisibility(View.VISIBLE);
	    } else {
		    // Outside ADD_REQUEST, the entry is only added when about-me text exists. With no text,
		    // the container stays empty.
		    if(contactProfile.getProfileInfo().getAboutMe() != null && contactProfile.getProfileInfo().getAboutMe().length() > 0) {
		    	String bioTextValue =  contactProfile.getProfileInfo().getAboutMe();
		    	// Removes <br /> tags and turns carriage returns into newlines, so "one<br
		    	// />\rtwo" is shown as "one\ntwo".
		    	bioTextValue = bioTextValue.replaceAll("<br />", "");
				bioTextValue = bioTextValue.replaceAll("\r", "\n");
		    	bio.setText(bioTextValue);		    	
	    		// The watcher is attached after setText, so filling in the stored bio does not
	    		// enable save.
	    		bio.addTextChangedListener(editTextWatcher);
				saveProfileButton.setEnabled(false);
	    		editLayoutcontainer.addView(actionSettingWrapper);
	    		editLayoutcontainer.setVisibility(View.VISIBLE);
	    	} 
	    }		
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);

	    // Without menu-resId in metaData no menu is inflated. When it is present, the menu is
	    // inflated only while deleteEnable is true and no add is in progress.
	    int menu_res_id = 0;
		if (!metaData.isEmpty() && metaData.containsKey("menu-resId")) {
			menu_res_id = (Integer)metaData.get("menu-resId");
		} else {
	    	return true;			
		}
		if(deleteEnable && !added)
		{
			MenuInflater inflater = getMenuInflater();	        
	    	inflater.inflate(menu_res_id, menu);
		}
    	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.deleteItem:
        	// The delete result puts index as a string and type in APPLY_VALUES, sets APPLY_DELETE
        	// beside APPLY_CHANGES, and still falls through to the superclass handler.
        	Intent result = new Intent();  
	    	result.putExtra(APPLY_CHANGES, true);
	    	ArrayList<String> values = new ArrayList<String>();
	    	values.add(Integer.toString(index));
	    	values.add(type);
	    	result.putStringArrayListExtra(APPLY_VALUES, values);
	    	result.putExtra("APPLY_DELETE", true);
			setResult(SETTINGS_RESULT, result);		        				
			finish();    
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    
}
