/*
 * Lets the user edit, add or delete one phone number of the signed-in profile and hands the
 * outcome back to the calling screen as a result intent. init reads the old value, label, mode and
 * phone count from the intent extras, reads label rules from the "mycardmodule" config, and then
 * renders an entry row from the edited profile if one exists, otherwise from the stored one. Save
 * builds a four-item list (old value, old label, new value, new label). Delete builds a two-item
 * list. Either list goes back under APPLY_VALUES with SETTINGS_RESULT. The spinner listener and
 * the add button update selectedType, firsttime and added, which the save and menu code read
 * later.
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
import com.zaldenex.framework11.model.Phones;
import com.zaldenex.poweredbydub.assoc.activities.ActivityScreen;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.manager.LoginManager;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;

import java.util.ArrayList;

public class ProfilePhoneDetailScreen extends ActivityScreen {

	/**
	 * Boolean extra set to true on every result this screen returns, for save and for delete
	 * alike.
	 */
	public static final String APPLY_CHANGES = "APPLY_CHANGES";
	public static final String APPLY_VALUES = "APPLY_VALUES";
	
	/**
	 * Result code passed to setResult by both the save path and the delete path.
	 */
	public static final int SETTINGS_RESULT = 100;
	
	private int actionId = 0;
	/**
	 * Count of phone numbers the caller reports, compared with the configured minimum to decide
	 * whether delete is allowed.
	 */
	private int size=5;
	private LoginManager loginManager = LoginManager.getInstance();
	private com.zaldenex.poweredbydub.assoc.model.Module myCardModule = null;
	private TextView titleLabel = null;
	private Spinner typeSpinner = null;
	/**
	 * Label the user last chose in the spinner. It stays null until the spinner reports a choice
	 * or setResponseData reads the current item.
	 */
	private String selectedType = null;
	private boolean typeListDisplayed = false;
	private boolean requireLabel = false;	
	/**
	 * Makes the first spinner selection event, which comes from setting up the spinner, keep save
	 * disabled.
	 */
	private boolean firsttime = true;
	String[] items = null;
	Button saveProfileButton;
	/**
	 * True once the add button has been tapped. Save then adds "APPLY_ADD" to the result, and the
	 * delete menu stays hidden.
	 */
	private static boolean added = false;
	private RelativeLayout actionContainer;

	private String type;
	private String data;
	private boolean deleteEnable=true;
	
	private static String STRING_BACK_BUTTON_NAME = "Profile";
    private String backButtonName;
    
	private Contacts.Item contactProfile;
	  
	private TextWatcher editTextWatcher;
	
	/**
	 * Must run before onStart, because onStart attaches a listener to the typeSpinner that this
	 * method looks up.
	 */
	@Override 
	public void init() {
		Button buttonBack = (Button) findViewById(R.id.backButton);
		saveProfileButton = (Button) findViewById(R.id.saveProfile);
		saveProfileButton.setEnabled(false);
		TextView title = (TextView) findViewById(R.id.actiontitle);
		added = false;
		deleteEnable = true; 
		String titleScreen = null;
		titleLabel = ((TextView) this.findViewById(R.id.title_label));
		// With no extras, data and type stay null and size keeps its default of 5, so no existing
		// number is shown.
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			titleScreen = getIntent().getExtras().getString("title");
			actionId    = getIntent().getExtras().getInt("action", 0);
			data        = getIntent().getExtras().getString("data");
			type        = getIntent().getExtras().getString("type");
			size        = getIntent().getExtras().getInt("size");
		}
		if (backButtonName == null || backButtonName.length() < 1) {
			backButtonName = STRING_BACK_BUTTON_NAME;
		}	
		buttonBack.setText(backButtonName);
		if(titleScreen!=null && (titleScreen.length()>0)) {
			title.setText(titleScreen);
		}
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}           
		});

		// Any edit to the value or label field enables save, which starts disabled.
		editTextWatcher = new TextWatcher() {
 			public void onTextChanged(CharSequence s, int start, int before, int count) {
 				try
 				{
 					saveProfileButton.setEnabled(true);
 				 
 				} catch (NumberFormatException e) {
 					/* ignore */
 				}
 			}
 			public void beforeTextChanged(CharSequence s, int start, int count,
 				int after) {
 			}
 			public void afterTextChanged(Editable s) {
 			}
 		};
 		
		saveProfileButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index 0 is the old value, 1 the old label, 2 the new value and 3 the new label.
				ArrayList values   = setResponseData();
				String newValue = (String)values.get(2);
				String newType = (String)values.get(3);
				if((requireLabel) && (newType != null && newType.length() <1)) {
				}
				// Both the new value and the new label must be non-empty after trimming, or the
				// invalid-field message is shown instead.
				if((newValue != null && (newValue.length()>=1)) && (newType != null && (newType.length()>=1))) {
					// A label already used by another phone in the profile is rejected, and the
					// "duplicate-msg" text is shown if metaData has one.
					boolean duplicateType = !newType.equalsIgnoreCase(type) && checkForExistingType(newType);
				
					if(duplicateType) {
						String invalid_msg = getString(R.string.error_invalid_field_msg);
						if(!(metaData.isEmpty())) {
							if(metaData.containsKey("duplicate-msg")) {
								invalid_msg = (String)metaData.get("duplicate-msg");
							}
						}
						showAlertDialog(invalid_msg);  
					}
					else {
						// Only a valid, non-duplicate entry returns a result and closes the
						// screen.
						Intent result = new Intent();
						result.putExtra(APPLY_CHANGES, true);
						if(added)
							result.putExtra("APPLY_ADD", true);
						added = false; 
						result.putStringArrayListExtra(APPLY_VALUES, values);
						setResult(SETTINGS_RESULT, result);
						finish();
					}
				}
				else {
					// Uses the "invalid-msg" text from metaData when present, otherwise the string
					// resource.
					String invalid_msg = getString(R.string.error_invalid_field_msg);
					if(!(metaData.isEmpty())) {
						if(metaData.containsKey("invalid-msg")) {
							invalid_msg = (String)metaData.get("invalid-msg");
						}
					}
					showAlertDialog(invalid_msg);  
				}
							       
			}            
		});

	       // requireLabel, labelRule and labels are all read under the "phone" section, with
	       // defaults "false", "freeform" and none.
	       myCardModule = ApplicationContextManager.getInstance().getConfig("mycardmodule");
	       String requireLabelValue = myCardModule.getString("requireLabel", "phone", "false");
	       if (requireLabelValue.equalsIgnoreCase("true")) {
	    	   requireLabel = true;
	       }
		   // Fallback list used when labelRule is "list" but no labels are configured.
		   items = new String[] {"Other"};
	       String labelRule = myCardModule.getString("labelRule", "phone", "freeform");
	       if (labelRule.equalsIgnoreCase("list")) {
	       		String labels = myCardModule.getString("labels", "phone", null);
				if (labels != null) {
		          // For example, "Home,Work,Cell" gives three items. No spaces are trimmed, so "
		          // Work" would not match "Work".
		          items = labels.split(",");
				}
		        typeListDisplayed = true;
	       }
		   typeSpinner = (Spinner)findViewById(R.id.type_chooser);
	       if (typeListDisplayed) {
	    	 ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
	    	 android.R.layout.simple_spinner_item, items);
	         adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item);
	         typeSpinner.setAdapter(adapter);
	         // Preselects the existing label by a case-insensitive match. With items "Home,Work"
	         // and type "work", index 1 is selected. A match at index 0, or no match, leaves the
	         // adapter's default first item.
	         if(type != null && type.length() > 0) {
	        	 int index = 0;
	        	 for(int i=0;i < items.length; i++) {
	        		 if(type.equalsIgnoreCase(items[i])) {
	        			 index = i;
	        			 break;
	        		 }
	        	 }
	        	 if(index > 0) {
	        		 typeSpinner.setSelection(index);
	        	 }
	         }
	       }
	       firsttime= true; 
	       // Prefers the in-progress copy from ProfileScreen when it reports unsaved changes, so a
	       // duplicate check sees labels edited earlier in the same session.
	       if (ProfileScreen.hasProfileChanged()) {
	    	   contactProfile=ProfileScreen.getEditableContactProfile();
	       } else {
	    	   contactProfile=loginManager.getEditableProfile();
	       }
		if (contactProfile != null) {
			render(contactProfile);
		}

	}

	/**
	 * Scans every phone in the edited profile and ignores blank labels. Comparison is trimmed and
	 * case-insensitive, so a stored " Home " matches "home". The caller skips this check when the
	 * new label equals the old one.
	 */
	public boolean checkForExistingType(String value) { 
		boolean returnBoolean = false;
		Phones.Item mPhone[] = contactProfile.getPhoneNumbers().getChildren();
		for (int i=0;i< mPhone.length;i++) {
			Phones.Item p = mPhone[i]; 
			String phoneType = p.getType();

			if (( phoneType != null) && (!phoneType.trim().equals( ""))) {

				if (phoneType.trim().equalsIgnoreCase(value)) {
					returnBoolean = true; 
				}

			}
		}
		return returnBoolean;
	}

	/**
	 * Reads the entry row inside phoneContainer, so the row must already have been added by
	 * setPhone.
	 */
	private ArrayList setResponseData() {
		ArrayList values = new ArrayList();
		LinearLayout container = (LinearLayout)findViewById(R.id.phoneContainer);
		EditText value = (EditText) container.findViewById(R.id.value);
		EditText typeValue = (EditText) container.findViewById(R.id.type);
		values.add(data); // old value
		String newtype; 
		if (typeListDisplayed) {
			if (selectedType == null) {
				// Falls back to the spinner's current item when the listener has not yet recorded
				// a choice.
				selectedType = (String)typeSpinner.getSelectedItem();
			}
			newtype = selectedType;
		} else {
			newtype = typeValue.getText().toString().trim();
		}	

		// A "primary" number keeps its label whatever was typed or picked.
		if ((type != null) && (type.equalsIgnoreCase("primary"))) {
			newtype = type; 
		}
		values.add(type);
		String newdata = value.getText().toString().trim();
		values.add(newdata);
		values.add(newtype);
		return values;
	}

	/**
	 * Inflates the entry row through the application context, not the activity.
	 */
	private void render(Contacts.Item contactProfile) {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(contactProfile!=null) {
			LinearLayout editLayoutcontainer = (LinearLayout)findViewById(R.id.phoneContainer);
			setPhone(contactProfile,inflater,editLayoutcontainer );
		}    
	}



	/**
	 * Chooses between add mode, with hidden fields behind an add button, and edit mode, with the
	 * existing value filled in. It also settles deleteEnable before the options menu is built.
	 */
	private void setPhone(Contacts.Item contactProfile,LayoutInflater inflater,LinearLayout editLayoutcontainer) {
        int layoutEntryresID = R.layout.edit_profile_phone_entry;
		
		// metaData can replace the row layout through "details-layout-resId". The replacement
		// layout must still contain the value and type views.
		if(!(metaData.isEmpty())) {
			 if(metaData.containsKey("details-layout-resId")) {
				Integer integerValue =(Integer)metaData.get("details-layout-resId");
				layoutEntryresID = integerValue;
			}
		}
        // The configured minimum must be a plain integer, because Integer.parseInt throws on
        // anything else. With min "1" and size 1, delete is turned off.
        String minValue = myCardModule.getString("min", "phone", "0");
       int minPhones = Integer.parseInt(minValue);
       if(size==minPhones){
    	   deleteEnable = false;
       }
       LinearLayout actionSettingWrapper;      
       actionSettingWrapper = (LinearLayout)inflater.inflate(layoutEntryresID, null);
       actionContainer = (RelativeLayout)findViewById(R.id.bottom_delete_bar);
		Button addButton = (Button) actionContainer.findViewById(R.id.add_button);
		titleLabel.setText("PhoneNumber");
		
		final EditText editText =(EditText) actionSettingWrapper.findViewById(R.id.value);
		final EditText editTypeText =(EditText) actionSettingWrapper.findViewById(R.id.type);
		editText.setHint("Phone");
		editTypeText.setHint("Label");
		
		// The primary number and the minimum count of numbers can't be deleted
   	    if((size<=minPhones) || (type!=null && type.equalsIgnoreCase("primary"))){
	 	    deleteEnable = false;
	    }  
		// With ADD_REQUEST the entry fields and save button start hidden and only the add button
		// shows. Tapping it reveals them and marks the result as an add.
		if (actionId == ProfileScreen.ADD_REQUEST) {
			 	editText.addTextChangedListener(editTextWatcher);
		  		editText.setVisibility(View.GONE);
		  		editTypeText.addTextChangedListener(editTextWatcher);
		  		editTypeText.setVisibility(View.GONE);
		  		saveProfileButton.setVisibility(View.GONE);
					  			  		
		addButton.setVisibility(View.VISIBLE);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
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
			added = true; 
			actionContainer.setVisibility(View.GONE);
			}            
		});
		actionContainer.setVisibility(View.VISIBLE);	
		editLayoutcontainer.addView(actionSettingWrapper);
 		editLayoutcontainer.setVisibility(View.VISIBLE);
	} else {
		// With no existing value and no ADD_REQUEST, no entry row is added to the container.
		if (data != null) {
		// Edit mode shows the old value and label, and attaches the watcher after setText so that
		// prefilling does not enable save.
		editText.setText(data);
		editText.addTextChangedListener(editTextWatcher);
		if (type != null) {
			editTypeText.setText(type);
		}
		// In list mode the spinner replaces the free-text label field.
		if (typeListDisplayed) {
			typeSpinner.setVisibility(View.VISIBLE);
			editTypeText.setVisibility(View.GONE);
		}
		editTypeText.addTextChangedListener(editTextWatcher);
		editLayoutcontainer.addView(actionSettingWrapper);
		editLayoutcontainer.setVisibility(View.VISIBLE);
		}
	}  
	}	 
	/**
	 * Registered in onStart, so it is attached again each time the activity restarts.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		// Every user choice is kept in selectedType, which setResponseData uses as the new label.
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {

				String selectedItem = (String) typeSpinner
						.getSelectedItem();
				selectedType = selectedItem;
				// Only the first selection event keeps save disabled. Each later choice enables
				// it.
				if(firsttime) {
					saveProfileButton.setEnabled(false);
					
				} else {
					saveProfileButton.setEnabled(true);
				}
				firsttime = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
			
		});
		
	}

	/**
	 * The delete menu appears only when metaData names a "menu-resId", deletion is allowed, and
	 * the add button has not been tapped.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
			super.onCreateOptionsMenu(menu);
			if(!(metaData.isEmpty())) {
				if(metaData.containsKey("menu-resId")) {
					Integer integerValue =(Integer)metaData.get("menu-resId");
					int menu_res_id = integerValue;
					if(deleteEnable && (!added)){
					MenuInflater inflater = getMenuInflater();
					inflater.inflate(menu_res_id, menu);
					}
				}
			}
			return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.deleteItem:

			Intent result = new Intent();
			result.putExtra(APPLY_CHANGES, true);
			// Delete returns only the old value and old label, and marks the result with
			// "APPLY_DELETE" so the caller can tell it apart from a save.
			ArrayList<String> values = new ArrayList<String>();
			values.add(data); // old value
			values.add(type);
			result.putStringArrayListExtra(APPLY_VALUES, values);
			result.putExtra("APPLY_DELETE", true);
			setResult(SETTINGS_RESULT, result);
			finish();

			break;
		default:
			break;
		}
		// Delete finishes the activity, then falls through to the superclass handler.
		return super.onOptionsItemSelected(item);
	}
}
