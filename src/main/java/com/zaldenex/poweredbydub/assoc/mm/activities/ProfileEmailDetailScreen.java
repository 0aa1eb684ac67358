/*
 * Edits or adds one email address and its label on the profile and returns the change as an
 * activity result. init reads the address, its label and the email count from the intent. It then
 * loads module settings that decide whether a label is required and whether labels are free text
 * or a fixed spinner list, and renders the entry through setEmail. onStart attaches the spinner
 * listener that keeps selectedType current. Saving checks the address and label, rejects a label
 * already used by another email, and returns the four-element list from setResponseData; the
 * delete menu returns the original address and label instead.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.Emails;
import com.zaldenex.poweredbydub.assoc.activities.ActivityScreen;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.manager.LoginManager;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.Module;

import java.util.ArrayList;

public class ProfileEmailDetailScreen extends ActivityScreen {

	/**
	 * Extra keys and result code placed on the result intent passed to setResult.
	 */
	public static final String APPLY_CHANGES = "APPLY_CHANGES";
	public static final String APPLY_VALUES = "APPLY_VALUES";
	public static final int SETTINGS_RESULT = 100;
	
	private static String STRING_BACK_BUTTON_NAME = "Profile";
	
	private String backButtonName;	
	private Contacts.Item contactProfile;
	
	private LoginManager loginManager = LoginManager.getInstance();
	private Module myCardModule = null;
	private int actionId = 0;	
	/**
	 * Original address from the data extra. setEmail fills in the field only when it is non-null,
	 * and it is returned unchanged as the first element of APPLY_VALUES.
	 */
	private String data;
	/**
	 * Original label. A value of "primary" in any case pins the label on save and disables delete.
	 */
	private String type;
	
	
	Button saveProfileButton;
	/**
	 * Static, so all instances of this screen share it. init clears it, the add button sets it,
	 * and a successful save clears it.
	 */
	private static boolean added = false;
	private RelativeLayout actionContainer;
	private TextWatcher editTextWatcher;
	/**
	 * Email count compared with the module's min to decide whether delete is allowed. The 5
	 * survives only when no extras arrive; with extras, a missing size reads as 0.
	 */
	private int size = 5;
	private TextView titleLabel = null;
	private Spinner typeSpinner = null;
	private String selectedType = null;
	private boolean typeListDisplayed = false;
	private boolean requireLabel = false;
	/**
	 * True until the first spinner selection callback after init, which keeps save disabled.
	 */
	private boolean firsttime = true;
	String[] items = null;
	private boolean deleteEnable = true;
	
    public void init() {

	    Button buttonBack = (Button) findViewById(R.id.backButton);	    	    
	    saveProfileButton = (Button) findViewById(R.id.saveProfile);
	    saveProfileButton.setEnabled(false);
		TextView title = (TextView) findViewById(R.id.actiontitle);
		added = false;
		deleteEnable = true;
		titleLabel = (TextView) findViewById(R.id.title_label);
		String titleScreen = null;
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			titleScreen =  getIntent().getExtras().getString("title");
			actionId = getIntent().getExtras().getInt("action", 0);
			data = getIntent().getExtras().getString("data");
			type = getIntent().getExtras().getString("type");
			// Bundle.getInt gives 0 when size is absent, which disables delete for any min of 0 or
			// more.
			size = getIntent().getExtras().getInt("size");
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
	    
	    // Any change to either field enables save; validation waits for the click.
	    editTextWatcher = new TextWatcher(){
		      public void afterTextChanged(Editable s) {
		      }
		      public void beforeTextChanged(CharSequence s, int start,
		          int count, int after){
		      }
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
            	ArrayList values = setResponseData();
            	boolean requireField = false;
            	// Positions follow setResponseData: index 2 is the new address and index 3 the new
            	// label.
            	String value = (String) values.get(2);
            	String newtype = (String) values.get(3);
            	// A blank label fails only when the module's requireLabel is "true"; in list mode
            	// the label is the spinner's selected item.
            	if (requireLabel) {
            		if (newtype == null || newtype.length() < 1) {
            			requireField = true;
            		}
            	}
            	if (value == null || value.length() < 1 || requireField) {
            		String invalid_msg = getString(R.string.error_invalid_field_msg);
            		if (!metaData.isEmpty() && metaData.containsKey("invalid-msg")) {
            			invalid_msg = (String)metaData.get("invalid-msg");
            		}
            		showAlertDialog(invalid_msg);
            	} else {            		
                	// Rejects a label that another existing email already uses. The match ignores
                	// case and surrounding spaces on the stored type.
                	boolean duplicateType = !newtype.equalsIgnoreCase(type) && checkForExistingType(newtype);
                	// Keeping the same label, such as "Work" to "work", skips the scan. Changing
                	// "Work" to "Home" fails if another stored type is " home ", showing
                	// duplicate-msg or the default message.
                	if (duplicateType) {
                		String invalid_msg = getString(R.string.error_invalid_field_msg);
                		if (!metaData.isEmpty() && metaData.containsKey("duplicate-msg")) {
                			invalid_msg = (String)metaData.get("duplicate-msg");
                		}
                		showAlertDialog(invalid_msg);	
                	} else {                    	
                    	Intent result = new Intent();  
                    	result.putExtra(APPLY_CHANGES, true);
                    	if(added) {
                    		result.putExtra("APPLY_ADD", true);
                    	}
                    	
                    	added = false;
                    	result.putStringArrayListExtra(APPLY_VALUES, values);
        				setResult(SETTINGS_RESULT, result);
        				finish();            				
                	}                	                	
                }
            }
	    });
	    
	    myCardModule = ApplicationContextManager.getInstance().getConfig("mycardmodule");
	    // Read from the email section of the mycardmodule config; only "true", in any case, turns
	    // the label requirement on.
	    String label = myCardModule.getString("requireLabel", "email", "false");
	    if(label.equalsIgnoreCase("true")) {
	    	requireLabel = true;
	    }
	    
	    
	    // The default label list is the single item "Other". It is replaced only when labelRule is
	    // "list" and labels is set; the split on commas does no trimming, so "Home,Work" gives two
	    // items.
	    items = new String [1];
	    items[0] = "Other";	    
	    String  value = myCardModule.getString("labelRule", "email", "freeform");	    
	    if(value.equalsIgnoreCase("list")){
		    String labelsValue = myCardModule.getString("labels", "email", null);
			 if(labelsValue != null)
			 {
				 items = labelsValue.split(","); 				
			 }
			 // List mode is on under labelRule "list" even when labels is missing, in which case
			 // the spinner offers only "Other".
			 typeListDisplayed = true;
	    }
	   
		typeSpinner = (Spinner) findViewById(R.id.type_chooser);		    
		if(typeListDisplayed)
		{
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
			        android.R.layout.simple_spinner_item, items);
			    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
			    typeSpinner.setAdapter(adapter);		    
			    // Pre-selects the item that matches the original label, ignoring case. With no
			    // match, or a match at position 0, the adapter's first item stays selected.
			    if(type != null && type.length() > 0)
			    {
			    	int selectedIndex = 0;
			    	for(int i = 0; i < items.length; i++)
			    	{
			    		if(type.equalsIgnoreCase(items[i]))
			    		{			    				
			    			selectedIndex = i;
			    			break;
			    		}
			    	}
			    	if(selectedIndex > 0)
			    	{			    		
			    		typeSpinner.setSelection(selectedIndex);		    		
			    	}
			    	
			    }
		}
		// Reset so the first selection callback after this init leaves save disabled.
		firsttime = true;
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
     * Reports true if any stored email type, after trimming, is non-blank and equals value
     * ignoring case; value itself is not trimmed, and the loop checks all emails even after a
     * match.
     */
    public boolean checkForExistingType(String value) {
    	boolean returnBoolean = false;
    	Emails.Item[] emails = contactProfile.getEmails().getChildren();
		for (int i = 0; i < emails.length; i++) {
			Emails.Item email = emails[i];
			String emailType = email.getType();
			if (emailType != null && !emailType.trim().equals("") && emailType.trim().equalsIgnoreCase(value)) {
				returnBoolean = true;
			}
		}
		return returnBoolean;
    }
    
   
    
    private ArrayList setResponseData () {
    	ArrayList values = new ArrayList();
    	LinearLayout container = (LinearLayout) findViewById(R.id.websiteContainer);
    	EditText value = (EditText) container.findViewById(R.id.value);    	    	
    	EditText typeValue = (EditText) container.findViewById(R.id.type);
    	values.add(data);
    	String newtype = "";
    	if (typeListDisplayed) {
            // selectedType is normally kept current by the spinner listener. It is read directly
            // from the spinner only if no selection callback has run yet.
            if (selectedType == null) {
    			selectedType = (String) typeSpinner.getSelectedItem();
    		}
            newtype = selectedType;
        } else {
        	// Free-text labels are trimmed before use.
        	newtype = typeValue.getText().toString().trim();
        }
    	
    	// An original label of "primary" overrides whatever label was chosen or typed.
    	if(this.type != null && this.type.equalsIgnoreCase("primary"))
    	{
    		newtype = this.type;
    	}    	
    	values.add(type);    // previous type
        String newdata = value.getText().toString().trim();
        values.add(newdata); // index 2 new data
        values.add(newtype); // index 3 is new type
        return values;    	
    }
    
    private void render(Contacts.Item contactProfile) {
    	LayoutInflater inflater = (LayoutInflater) getApplicationContext()
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	if (contactProfile != null) {
    		LinearLayout editLayoutcontainer = (LinearLayout) findViewById(R.id.websiteContainer);
    		setEmail(contactProfile, inflater, editLayoutcontainer);		    
    	} 
    }
    
    private void setEmail(Contacts.Item contactProfile, LayoutInflater inflater, LinearLayout editLayoutcontainer) {

		int layoutEntryresID = R.layout.edit_profile_website_entry;
		if (!metaData.isEmpty() && metaData.containsKey("details-layout-resId")) {
			int layout_entry_id = (Integer)metaData.get("details-layout-resId");
			layoutEntryresID = layout_entry_id;
		}
				
		// min comes from the email section of the module config and defaults to "0"; a non-numeric
		// value makes parseInt throw NumberFormatException.
		String minEmailsValue = myCardModule.getString("min", "email", "0");
		int minEmails = Integer.parseInt(minEmailsValue);
		final LinearLayout actionSettingWrapper = (LinearLayout) inflater.inflate(layoutEntryresID, null);
		actionContainer = (RelativeLayout) findViewById(R.id.bottom_delete_bar);
		Button addButton = (Button) actionContainer.findViewById(R.id.add_button);
		
		titleLabel.setText("Email");
		final EditText editText = (EditText) actionSettingWrapper.findViewById(R.id.value);
		final EditText editTypeText = (EditText) actionSettingWrapper.findViewById(R.id.type);
		editText.setHint("Email");
		editTypeText.setHint("Label");
		
		// Delete stays enabled only when size exceeds min and the label is not primary. With min
		// 1, size 1 disables it, size 2 labelled "Work" keeps it, and size 2 labelled "Primary"
		// disables it.
		if(size > minEmails)
		{
			if(type != null) {
				if(type.equalsIgnoreCase("primary")) {
					deleteEnable = false;
				}
    		}
			
		} else {
			deleteEnable = false;
		}
	    // ADD_REQUEST hides both fields until the add button is pressed. Pressing it shows the
	    // spinner or the label field, depending on labelRule.
	    if (actionId == ProfileScreen.ADD_REQUEST) {
	    	editText.addTextChangedListener(editTextWatcher);
    		editText.setVisibility(View.GONE);  
    		editTypeText.addTextChangedListener(editTextWatcher);
    		editTypeText.setVisibility(View.GONE); 
    		saveProfileButton.setVisibility(View.GONE);  
    		addButton.setVisibility(View.VISIBLE);
    		addButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {        
                		
                	editText.setVisibility(View.VISIBLE);                	
                	if (typeListDisplayed) {
                		typeSpinner.setVisibility(View.VISIBLE);
                	} else {
                		editTypeText.setVisibility(View.VISIBLE);
                	}
                	
    				editText.addTextChangedListener(editTextWatcher);
            		editTypeText.addTextChangedListener(editTextWatcher);            		
            		saveProfileButton.setVisibility(View.VISIBLE);            		
            		// Marks the eventual save result with APPLY_ADD.
            		added = true;                	
                	actionContainer.setVisibility(View.GONE);
                	
                }				                				                    
    		});
    		actionContainer.setVisibility(View.VISIBLE);
    		editLayoutcontainer.addView(actionSettingWrapper);
    		editLayoutcontainer.setVisibility(View.VISIBLE);
	    } else {
	    	// Outside an add request the entry appears only when an original address arrived;
	    	// otherwise the container is left without it.
	    	if(data != null) {
				editText.setText(data);
		    	// The watchers are attached after setText, so filling in the address and label
		    	// does not enable save.
		    	editText.addTextChangedListener(editTextWatcher);
		    	if (type != null) {
		    		editTypeText.setText(type);
				}
		    	// In list mode the label field is hidden even though it was filled in, and save
		    	// reads the spinner instead.
		    	if (typeListDisplayed) {
					// show the type spinner in place of the label field
		    		typeSpinner.setVisibility(View.VISIBLE);
		    		editTypeText.setVisibility(View.GONE);
				}			    	
				editTypeText.addTextChangedListener(editTextWatcher);			
				editLayoutcontainer.addView(actionSettingWrapper);
				editLayoutcontainer.setVisibility(View.VISIBLE);				
			}
	    }
    }
    
    @Override
    protected void onStart() {
	    super.onStart();
	   
	    // Each selection stores the item in selectedType, which setResponseData returns as the new
	    // label. The first call after init only records the value and keeps save disabled; later
	    // selections enable save.
	    typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	        	String selectedItem = (String)typeSpinner.getSelectedItem();
	        	selectedType = selectedItem;
	        	if (firsttime) {
	        		saveProfileButton.setEnabled(false);
				} else {
	        		saveProfileButton.setEnabled(true);
				}
	        	firsttime = false;
					
	        }
	        public void onNothingSelected(AdapterView<?> parent) {
	        	
	        }
	    });
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
	    int menu_res_id = 0;
		// Without menu-resId in metaData no menu is inflated. When it is present, the delete menu
		// appears only while deleteEnable holds and no add has started.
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
	        	// The delete result carries the original address and label in APPLY_VALUES,
	        	// flagged with APPLY_DELETE beside APPLY_CHANGES.
	        	Intent result = new Intent();  
		    	result.putExtra(APPLY_CHANGES, true);
		    	ArrayList<String> values = new ArrayList<String>();
		    	values.add(data);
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
