/*
 * Shows a form for editing one address of the member's editable contact profile, or for adding a
 * new one, and returns the outcome to the caller as a result intent. init reads the launch extras,
 * config and profile, then render and setAddress inflate the address entry and fill it from the
 * address at the given index, and onStart attaches the spinner listener. Saving gathers a
 * positional value list through setResponseData, checks label, content and duplicate type, and
 * returns it; the delete menu item returns only index and old type. The static added flag and the
 * save button's enabled state are shared by the add button, the save handler and the options menu.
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

import com.zaldenex.framework11.model.Addresses;
import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.poweredbydub.assoc.activities.ActivityScreen;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.manager.LoginManager;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;

import java.util.ArrayList;

public class ProfileAddressDetailScreen extends ActivityScreen {
	/**
	 * Result code this screen passes to setResult for both saves and deletes.
	 */
	public static final int SETTINGS_RESULT = 100;
	/**
	 * Extra key for the list built by setResponseData on save, or the two-item list of index and
	 * old type on delete.
	 */
	public static final String APPLY_VALUES = "APPLY_VALUES";
	/**
	 * Boolean extra set to true on every result this screen returns.
	 */
	public static final String APPLY_CHANGES = "APPLY_CHANGES";
	/**
	 * Back button label used when backButtonName is empty.
	 */
	private  static String STRING_BACK_BUTTON_NAME = "Profile";



	private String backButtonName;
	private RelativeLayout actionContainer;

	private TextWatcher editTextWatcher;
	private Contacts.Item contactProfile;
	/**
	 * Filled from the extras in init: action picks add or edit mode, index selects the address in
	 * the profile's list, type is the current label and size is compared with the configured
	 * minimum.
	 */
	private int actionId = 0;
	private int index = 0;
	/**
	 * The 5 only holds when no extras arrive; with extras but no size key, getInt yields 0.
	 */
	private int size = 5;
	private String type;
	private LoginManager loginManager = LoginManager.getInstance();
	private com.zaldenex.poweredbydub.assoc.model.Module myCardModule = null;
	private Spinner typeSpinner = null;
	/**
	 * Spinner choice cached by the item listener; once set, setResponseData does not reread the
	 * spinner.
	 */
	private String selectedType = null;
	private String data;
	/**
	 * True when config asks for a fixed label list, which swaps the text type field for the
	 * spinner.
	 */
	private boolean typeListDisplayed = false;
	private boolean requireLabel = false;
	/**
	 * Set by setResponseData when any address field holds non-blank text; the save handler clears
	 * it before each call.
	 */
	private boolean requireddata = false;
	private TextView titleLabel = null;
	Button saveProfileButton;
	/**
	 * Spinner labels; stays as the single entry Other when no labels are configured.
	 */
	String[] items = null;
	/**
	 * Lets the onStart listener ignore the spinner's first selection callback.
	 */
	private boolean firsttime = true;
	/**
	 * Cleared when the address count equals the configured minimum, which hides the delete menu.
	 */
	private boolean deleteEnable = true;
	/**
	 * Static, so its value outlives this instance; init resets it and the add button sets it.
	 */
	private static boolean added = false;

	/**
	 * Reads extras and config, wires the buttons, picks the profile and renders the form; the
	 * order matters because setAddress needs the extras, the watcher, typeSpinner and myCardModule
	 * already set.
	 */
	@Override
	public void init() {

		Button buttonBack          = (Button)findViewById(R.id.backButton);
		saveProfileButton     = (Button)findViewById(R.id.saveProfile);
		// Save stays disabled until a field or spinner change is seen, so an untouched form cannot
		// be submitted.
		saveProfileButton.setEnabled(false);	

		TextView title = (TextView) findViewById(R.id.actiontitle);
		String titleScreen = null;
		// Reset because the static flag may still be true from an earlier screen left without
		// saving.
		added = false;
		deleteEnable = true;
		titleLabel = (TextView) findViewById(R.id.title_label);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {  
			titleScreen = getIntent().getExtras().getString("title");        
			// action defaults to 0 when absent, and the other getInt calls also yield 0 for a
			// missing key.
			actionId = getIntent().getExtras().getInt("action",0);
			index = getIntent().getExtras().getInt("index");
			type = getIntent().getExtras().getString("type");
			size = getIntent().getExtras().getInt("size");
		}
		

		if (backButtonName == null || backButtonName.length() < 1) {
			backButtonName = STRING_BACK_BUTTON_NAME;
		}

		buttonBack.setText(backButtonName);

		if ( titleScreen != null && titleScreen.length() > 0) {
			title.setText(titleScreen);
		}

		buttonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}

		});


		// Shared by every input; any edit enables save. setAddress attaches it only after filling
		// the fields, so the initial setText calls do not enable save.
		editTextWatcher = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					saveProfileButton.setEnabled(true);
				} catch (NumberFormatException e) {
				}
			}

			public void afterTextChanged(Editable s) {
			}
		};		
		
		
		saveProfileButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cleared so only this save's fields, read by setResponseData, can set it.
				requireddata = false;				
				ArrayList values = setResponseData();	
				// Index 2 is the new type and 3 is address line one (see setResponseData).
				String newValue = (String)values.get(3);
				String newType = (String)values.get(2);
				boolean requireField = false;
				// Worked case: with requireLabel true and a blank type field, newType is empty,
				// requireField becomes true and the invalid message shows even if address lines
				// are filled.
				if (requireLabel && (newType == null || newType.length() < 1)) {
					requireField = true;
				}
				
				// Saves only when at least one address field has text and the label rule passes;
				// otherwise the invalid message below is shown.
				if (requireddata && !requireField) {
		
					// A match against another address's type blocks the save and shows the
					// duplicate message instead.
					boolean duplicateType = !newType.equalsIgnoreCase(type) && checkForExistingType(newType);

					// Keeping the same label as before, ignoring case, skips the lookup, so
					// re-saving an address does not clash with itself.
					if (duplicateType) {

						String invalid_msg = getString(R.string.error_invalid_field_msg);
						// metaData's duplicate-msg entry overrides the default message.
						if (!metaData.isEmpty() && metaData.containsKey("duplicate-msg") ) {
							invalid_msg = (String)metaData.get("duplicate-msg");
						}
						showAlertDialog(invalid_msg);



					} else {

						Intent result = new Intent();
						result.putExtra(APPLY_CHANGES, true);
						// APPLY_ADD marks a new address and is only set after the add button was
						// pressed.
						if (added) {
							result.putExtra("APPLY_ADD", true);
						}
						// Cleared before finishing so the static flag does not carry into the next
						// screen.
						added = false;
						result.putStringArrayListExtra(APPLY_VALUES,values);
						setResult(SETTINGS_RESULT, result);
						finish();						
					}
				} else {
					String invalid_msg = getString(R.string.error_invalid_field_msg);
					if (!metaData.isEmpty() && metaData.containsKey("invalid-msg") ) {
						invalid_msg = (String)metaData.get("invalid-msg");
					}
					showAlertDialog(invalid_msg);
				}
			}
		});
		
		// setAddress later reads the min setting from this config, so it must be set before
		// render.
		myCardModule = ApplicationContextManager.getInstance().getConfig("mycardmodule");
		
		if (myCardModule.getString("requireLabel","address","false").equalsIgnoreCase("true")) {
			requireLabel = true;			
		}
		
		items = new String[1];
		items[0] = "Other";
		
		// Worked case: labelRule list with labels "Home,Work" gives items {"Home","Work"} and
		// turns on the spinner; split does not trim, so spaces after commas stay in the labels.
		if(myCardModule.getString("labelRule","address","freeform").equalsIgnoreCase("list")) {
		
			String labelsValue = myCardModule.getString("labels","address",null);					 
			if (labelsValue != null) {
				items = labelsValue.split(",");

			}
			typeListDisplayed = true;	
		}

		typeSpinner = (Spinner) findViewById(R.id.type_chooser);
		if(typeListDisplayed) {

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, items);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			typeSpinner.setAdapter(adapter);
			// Preselects the current type, matched ignoring case; with no match the spinner keeps
			// its first item.
			if (type != null && type.length() > 0) {			
				int selectedIndex = -1;
				for (int i = 0; i < items.length; i++) {
					if (type.equalsIgnoreCase(items[i])) {
						selectedIndex = i;
						break;
					}
				}
				if (selectedIndex > -1) {
					typeSpinner.setSelection(selectedIndex);				
				}
	
			}
		}
		// Re-armed before render so the spinner's first callback after this setup is ignored.
		firsttime = true;
		// Uses ProfileScreen's edited copy when it reports changes, else the login manager's
		// editable profile; if the chosen one is null no form is rendered.
		if (ProfileScreen.hasProfileChanged()){
			contactProfile = ProfileScreen.getEditableContactProfile();
		} else {
			contactProfile = loginManager.getEditableProfile();			
		}
		if (contactProfile != null) {
			render(contactProfile);
		}
	}   

	/**
	 * Returns true when any address has a non-blank type equal to value after trimming, ignoring
	 * case; blank types never match, so a blank value gives false. The list includes the address
	 * being edited, which is why the caller skips this when the label is unchanged.
	 */
	public boolean checkForExistingType(String value) {
		boolean returnBoolean = false;

		if (contactProfile.getAddresses() == null) {
			return returnBoolean;
		}

		Addresses.Item[] addresses = contactProfile.getAddresses().getChildren();
		for (int i=0; i < addresses.length; i++) {
			Addresses.Item address = addresses[i];
			String addressType = address.getType();
			if (addressType != null && !addressType.trim().equals("") ) {
		
				if (addressType.trim().equalsIgnoreCase(value)) {
					returnBoolean = true;
				}

			}			

		}

		return returnBoolean;
	}



	

	/**
	 * Builds the positional list the caller reads: 0 index as text, 1 original type, 2 new type, 3
	 * to 9 address lines one to three, city, state or province, postal code and country. Fields
	 * are looked up inside addressContainer, so setAddress must have added the entry there first.
	 */
	private ArrayList setResponseData() {
		ArrayList values = new ArrayList();

		LinearLayout container = (LinearLayout)findViewById(R.id.addressContainer);		

		values.add(Integer.toString(index));
		EditText typeValue = (EditText) container.findViewById(R.id.type);
		values.add(type);
		String newtype;
		// With a label list the spinner choice is used; otherwise the text field value, trimmed.
		if (typeListDisplayed) {
			if (selectedType == null) {
				selectedType = (String) typeSpinner.getSelectedItem();	
			}
			newtype = selectedType;
		} else {
			newtype = typeValue.getText().toString().trim();
		}

		values.add(newtype);

		EditText address1            = (EditText) container.findViewById(R.id.address1);
		EditText address2          = (EditText) container.findViewById(R.id.address2);
		EditText address3     = (EditText) container.findViewById(R.id.address3);
		EditText city     = (EditText) container.findViewById(R.id.city);
		EditText stateorprovince           = (EditText) container.findViewById(R.id.stateorprovince);
		EditText postalcode     = (EditText) container.findViewById(R.id.postalcode);
		EditText countryname     = (EditText) container.findViewById(R.id.countryname);


		// Worked case: "  " is blank after trim, so "" is stored and requireddata is untouched; "
		// 12 Main" is kept untrimmed and sets requireddata.
		String addres1Value            = address1.getText().toString();	
		if (addres1Value == null || addres1Value.trim().length() < 1) {
			addres1Value = "";
		} else {
			requireddata = true;
		}
		values.add(addres1Value);

		String addres2Value            = address2.getText().toString();
		if (addres2Value == null || addres2Value.trim().length() < 1) {
			addres2Value = "";
		} else {
			requireddata = true;
		}
		values.add(addres2Value);

		String addres3Value            = address3.getText().toString();
		if (addres3Value == null || addres3Value.trim().length() < 1) {
			addres3Value = "";
		} else {
			requireddata = true;
		}
		values.add(addres3Value);

		String cityValue            = city.getText().toString();
		if (cityValue == null || cityValue.trim().length() < 1) {
			cityValue = "";
		} else {
			requireddata = true;
		}
		values.add(cityValue);

		String stateorprovinceValue            = stateorprovince.getText().toString();
		if (stateorprovinceValue == null || stateorprovinceValue.trim().length() < 1) {
			stateorprovinceValue = "";
		} else {
			requireddata = true;
		}
		values.add(stateorprovinceValue);

		String postalcodeValue            = postalcode.getText().toString();
		if (postalcodeValue == null || postalcodeValue.trim().length() < 1) {
			postalcodeValue = "";
		} else {
			requireddata = true;
		}
		values.add(postalcodeValue);

		String countrynameValue            = countryname.getText().toString();
		if (countrynameValue == null || countrynameValue.trim().length() < 1) {
			countrynameValue = "";
		} else {
			requireddata = true;
		}
		values.add(countrynameValue);

		return values;
	}





	/**
	 * Finds the address container and hands it to setAddress; does nothing for a null profile.
	 */
	private void render(Contacts.Item contactProfile) {
		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout editLayoutcontainer = null;

		if (contactProfile != null) {

			editLayoutcontainer  = (LinearLayout)findViewById(R.id.addressContainer);		  
			setAddress(contactProfile, inflater, editLayoutcontainer);
		}  
	}

	/**
	 * Inflates one address entry, from metaData's details-layout-resId if present, then either
	 * prepares it for adding behind the add button or fills it from the address at index. In edit
	 * mode nothing is added when there are no addresses or index is past the end, leaving the form
	 * empty.
	 */
	private void setAddress(Contacts.Item contactProfile, LayoutInflater inflater, LinearLayout editLayoutcontainer) {
		
    	int layoutEntryresID = R.layout.edit_profile_address_entry;
    	if (!metaData.isEmpty() && metaData.containsKey("details-layout-resId")) { 
			Integer integerValue = (Integer)metaData.get("details-layout-resId");
			layoutEntryresID = integerValue.intValue();
			
		}
		
		// parseInt throws if the configured min is not a whole number.
		String minValue = myCardModule.getString("min","address","0");
		int minAddresses = Integer.parseInt(minValue);		

		LinearLayout actionSettingWrapper = (LinearLayout)inflater.inflate(layoutEntryresID, null);
		actionContainer = (RelativeLayout)findViewById(R.id.bottom_delete_bar);
		Button addButton = (Button) actionContainer.findViewById(R.id.add_button);
		titleLabel.setText("Address");	
		EditText address1            = (EditText) actionSettingWrapper.findViewById(R.id.address1);
		EditText address2          = (EditText) actionSettingWrapper.findViewById(R.id.address2);
		EditText address3 = (EditText) actionSettingWrapper.findViewById(R.id.address3);
		EditText city = (EditText) actionSettingWrapper.findViewById(R.id.city);
		EditText stateorprovince    = (EditText) actionSettingWrapper.findViewById(R.id.stateorprovince);
		EditText postalcode = (EditText) actionSettingWrapper.findViewById(R.id.postalcode);
		EditText countryname = (EditText) actionSettingWrapper.findViewById(R.id.countryname);
		EditText editTypeText = (EditText) actionSettingWrapper.findViewById(R.id.type);

		// Worked case: size 1 and min 1 turn deleteEnable false, so onCreateOptionsMenu skips the
		// delete menu; extras without size and min left at 0 do the same.
		if (size == minAddresses) {
			deleteEnable = false;
		} 

		// the ADD_REQUEST action opens the screen for adding a new address
		if (actionId == ProfileScreen.ADD_REQUEST) {

			// In add mode the inputs start hidden and only the add bar shows; the watcher is
			// attached anyway so typing after the reveal enables save.
			address1.setVisibility(View.GONE);
			address2.setVisibility(View.GONE);
			address3.setVisibility(View.GONE);
			city.setVisibility(View.GONE);
			stateorprovince.setVisibility(View.GONE);
			postalcode.setVisibility(View.GONE);
			countryname.setVisibility(View.GONE);
			editTypeText.setVisibility(View.GONE);
			typeSpinner.setVisibility(View.GONE);


			address1.addTextChangedListener(editTextWatcher);
			address2.addTextChangedListener(editTextWatcher);
			address3.addTextChangedListener(editTextWatcher);
			city.addTextChangedListener(editTextWatcher);
			stateorprovince.addTextChangedListener(editTextWatcher);
			postalcode.addTextChangedListener(editTextWatcher);
			countryname.addTextChangedListener(editTextWatcher);	
			editTypeText.addTextChangedListener(editTextWatcher);
			saveProfileButton.setVisibility(View.GONE);
			addButton.setVisibility(View.VISIBLE);
			// Reveals the inputs with either the spinner or the text type field, marks the screen
			// as adding and hides the add bar; save is disabled again until the first edit, and
			// onCreateOptionsMenu checks added before offering delete.
			addButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					address1.setVisibility(View.VISIBLE);
					address2.setVisibility(View.VISIBLE);
					address3.setVisibility(View.VISIBLE);
					city.setVisibility(View.VISIBLE);
					stateorprovince.setVisibility(View.VISIBLE);
					postalcode.setVisibility(View.VISIBLE);
					countryname.setVisibility(View.VISIBLE);

					if (typeListDisplayed) {
						typeSpinner.setVisibility(View.VISIBLE);						
					} else {
						editTypeText.setVisibility(View.VISIBLE);
					}					

					saveProfileButton.setVisibility(View.VISIBLE);	
					added = true;
					actionContainer.setVisibility(View.GONE);
					saveProfileButton.setEnabled(false);
				}
			});
			actionContainer.setVisibility(View.VISIBLE);
			editLayoutcontainer.addView(actionSettingWrapper);
			editLayoutcontainer.setVisibility(View.VISIBLE);

		} else if (contactProfile.getAddresses() != null && contactProfile.getAddresses().getChildren().length > 0) {

			Addresses.Item[] addresses = contactProfile.getAddresses().getChildren();
			int noOfAddress = contactProfile.getAddresses().getChildren().length;
			// Guards the array read at the index the caller passed in.
			if (noOfAddress > index) {
				Addresses.Item address  = addresses[index];
				// Only non-empty values are copied, so null fields leave the inputs blank.
				if(address.getAddress1() != null && address.getAddress1().length() > 0) {
					address1.setText(address.getAddress1());
				}
				if( address.getAddress2() != null && address.getAddress2().length() > 0) {
					address2.setText(address.getAddress2());
				} 			
				if( address.getAddress3() != null && address.getAddress3().length() > 0) {
					address3.setText(address.getAddress3());
				} 
				if( address.getCity() != null && address.getCity().length() > 0) {
					city.setText(address.getCity());	
				} 
				if( address.getStateOrProvince() != null && address.getStateOrProvince().length() > 0) {
					stateorprovince.setText(address.getStateOrProvince());	
				} 
				if( address.getPostalCode() != null && address.getPostalCode().length() > 0) {
					postalcode.setText(address.getPostalCode());
				} 
				if( address.getCountry()!= null && address.getCountry().length() > 0) {
					countryname.setText(address.getCountry());
				} 
				// The type field shows the type from the extras, not the address object's own
				// type.
				if (type != null) {
					editTypeText.setText(type);
				}	

				address1.addTextChangedListener(editTextWatcher);
				address2.addTextChangedListener(editTextWatcher);
				address3.addTextChangedListener(editTextWatcher);
				city.addTextChangedListener(editTextWatcher);
				stateorprovince.addTextChangedListener(editTextWatcher);
				postalcode.addTextChangedListener(editTextWatcher);
				countryname.addTextChangedListener(editTextWatcher);
				editTypeText.addTextChangedListener(editTextWatcher);

				// With a label list the spinner replaces the text type field; its selection was
				// set in init.
				if (typeListDisplayed) {
					typeSpinner.setVisibility(View.VISIBLE);
					editTypeText.setVisibility(View.GONE);
				}	
				// Disabled again after filling so loading the form does not count as an edit.
				saveProfileButton.setEnabled(false);
				editLayoutcontainer.addView(actionSettingWrapper);
				editLayoutcontainer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The first callback, which a Spinner sends for its initial selection, keeps save disabled;
	 * later ones enable it. Each callback caches the choice for setResponseData.
	 */
	protected void onStart() {	
		super.onStart();
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {
				String selectedItem = (String) typeSpinner.getSelectedItem();
				selectedType = selectedItem;

				if (firsttime) {
					saveProfileButton.setEnabled(false);	
				} else {
					saveProfileButton.setEnabled(true);
				}
				firsttime = false;
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
				return;
			}
		});	
	}


	/**
	 * Inflates the menu named by metaData's menu-resId only when deleting is allowed and the
	 * screen is not adding; returns true either way so the menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);


    	if (!metaData.isEmpty() && metaData.containsKey("menu-resId")) {
			Integer integerValue = (Integer) metaData.get("menu-resId");
			int menu_res_id = integerValue.intValue();
			
			if (deleteEnable && ! added) {
				MenuInflater inflater = getMenuInflater();		
				inflater.inflate(menu_res_id, menu);
			}
		}

		return true;
	}



	/**
	 * The delete item returns APPLY_CHANGES and APPLY_DELETE with a list of index and old type,
	 * matching the first two slots of the save list, then finishes; every item, delete included,
	 * also reaches the base handler.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId()){
		case R.id.deleteItem: {	
			Intent result = new Intent();
			result.putExtra(APPLY_CHANGES, true);
			ArrayList<String> values = new ArrayList<String>();
			values.add(Integer.toString(index));	
			values.add(type);		
			result.putStringArrayListExtra(APPLY_VALUES,values);
			result.putExtra("APPLY_DELETE", true);
			setResult(SETTINGS_RESULT,result);
			finish();	

			break;

		}	 	  	 
		}    
		return super.onOptionsItemSelected(item);
	}
}
