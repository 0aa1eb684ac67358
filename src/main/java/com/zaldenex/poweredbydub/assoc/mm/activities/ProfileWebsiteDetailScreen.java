/*
 * Edits, adds or deletes one website entry of the editable contact profile and returns the outcome
 * to the calling screen as a result intent. init reads the entry's value, label, action and entry
 * count from the launching intent and the label rules from the "mycardmodule" config, then render
 * builds the edit row. Save collects the fields through setResponseData, validates them and
 * finishes with SETTINGS_RESULT carrying APPLY_VALUES as old value, old label, new value, new
 * label. Delete, from the options menu, sends only the old pair plus APPLY_DELETE. The static
 * added flag and deleteEnable decide whether the delete menu is inflated.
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
import com.zaldenex.framework11.model.Urls;
import com.zaldenex.poweredbydub.assoc.activities.ActivityScreen;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.manager.LoginManager;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;

import java.util.ArrayList;

/***
 * View allows Website Detail Edit and Delete.
 */
public class ProfileWebsiteDetailScreen extends ActivityScreen {

	final static public String APPLY_CHANGES = "APPLY_CHANGES";
	final static public String APPLY_VALUES = "APPLY_VALUES";
	final static public int SETTINGS_RESULT = 100;
	private String backButtonName;
	private Contacts.Item contactProfile;
	private static String STRING_BACK_BUTTON_NAME = "Profile";
	private int actionId = 0;
	private String data;
	private String type;
	/**
	 * Static, so one value is shared by every instance of this screen; init resets it to false on
	 * each start, and a save clears it again before finishing.
	 */
	private static boolean added = false;
	/**
	 * Number of websites the caller reports; setWebsite compares it with the configured "min" to
	 * turn off deletion.
	 */
	private int size = 5;
	private LoginManager loginManager = LoginManager.getInstance();
	private com.zaldenex.poweredbydub.assoc.model.Module myCardModule = null;
	private TextView titleLabel = null;
	private RelativeLayout actionContainer;
	Button saveProfileButton;
	private Spinner typeSpinner = null;
	private String selectedType = null;
	private TextWatcher editTextWatcher;
	/**
	 * True when the label rule is "list", in which case the label comes from typeSpinner instead
	 * of the free-text type field.
	 */
	private boolean typeListDisplayed = false;
	private boolean requireLabel = false;
	/**
	 * The first spinner selection callback after init leaves save disabled; only later selections
	 * enable it.
	 */
	private boolean firsttime = true;
	String[] items = null;
	private boolean deleteEnable = true;

	@Override
	public void init() {

		View backButton = findViewById(R.id.backButton);
		saveProfileButton = (Button) findViewById(R.id.saveProfile);
		// Save stays disabled until a text watcher fires or a later spinner selection is made.
		saveProfileButton.setEnabled(false);

		TextView title = (TextView) findViewById(R.id.actiontitle);
		added = false;
		deleteEnable = true;

		titleLabel = (TextView) this.findViewById(R.id.title_label);

		String titleScreen = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			titleScreen = getIntent().getExtras().getString("title");
			actionId = getIntent().getExtras().getInt("action", 0);
			data = getIntent().getExtras().getString("data");
			type = getIntent().getExtras().getString("type");
			// getInt without a default yields 0 when "size" is missing, replacing the field
			// default of 5.
			size = getIntent().getExtras().getInt("size");
		}

		// Falls back to "Profile" when no back button name has been set.
		if (backButtonName == null || backButtonName.length() < 1) {
			backButtonName = STRING_BACK_BUTTON_NAME;
		}
		((Button) backButton).setText(backButtonName);

		if (titleScreen != null && titleScreen.length() > 0) {
			title.setText(titleScreen);
		}

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ProfileWebsiteDetailScreen.this.finish();
			}
		});

		// Enables the save button whenever a website edit text changes.
		editTextWatcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// do nothing
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// do nothing
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					saveProfileButton.setEnabled(true);

				} catch (NumberFormatException e) {

				}
			}
		};

		saveProfileButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Indexes follow setResponseData: 0 old value, 1 old label, 2 new value, 3 new
				// label.
				ArrayList values = setResponseData();
				String newValue = (String) values.get(2);
				String newType = (String) values.get(3);

				boolean requireField = false;
				// Only an empty label counts as missing here; a null label does not set
				// requireField.
				if (requireLabel && newType != null && newType.length() < 1) {
					requireField = true;
				}
				// an empty value, or an empty label where one is required, is rejected with
				// "invalid-msg"
				if (newValue != null && newValue.length() >= 1 && !requireField) {
					// a label already used by another website is rejected
					boolean duplicateType = !newType.equalsIgnoreCase(type) && checkForExistingType(newType);
					// duplicateType is false when the new label equals the old one ignoring case,
					// so editing only the value of a "Work" entry does not match its own label in
					// checkForExistingType.
					if (duplicateType) {
						// display label "duplicate-msg"
						String invalid_msg = getString(R.string.error_invalid_field_msg);
						// A "duplicate-msg" entry in metaData overrides the default error text.
						if (!metaData.isEmpty()
								&& metaData.containsKey("duplicate-msg")) {
							invalid_msg = (String) metaData
									.get("duplicate-msg");
						}
						showAlertDialog(invalid_msg);
					} else {
						Intent result = new Intent();
						result.putExtra(APPLY_CHANGES, true);

						// APPLY_ADD is set only when the add button was pressed; added is cleared
						// before finishing because the static value would otherwise carry into the
						// next instance.
						if (added) {
							result.putExtra("APPLY_ADD", true);
						}
						added = false;
						result.putStringArrayListExtra(APPLY_VALUES, values);

						setResult(SETTINGS_RESULT, result);
						ProfileWebsiteDetailScreen.this.finish();
					}
				} else {
					// display label "invalid-msg"
					String invalid_msg = getString(R.string.error_invalid_field_msg);
					// An "invalid-msg" entry in metaData overrides the default error text.
					if (!metaData.isEmpty()
							&& metaData.containsKey("invalid-msg")) {
						invalid_msg = (String) metaData.get("invalid-msg");
					}
					showAlertDialog(invalid_msg);
				}

			}
		});

		myCardModule = ApplicationContextManager.getInstance().getConfig(
				"mycardmodule");
		// Only the value "true", in any case, turns requireLabel on; the default is "false".
		String requiredLabel = myCardModule.getString("requireLabel", "url",
				"false");
		if (requiredLabel.equalsIgnoreCase("true")) {
			requireLabel = true;
		}

		// "Other" is the only spinner entry when the rule is "list" but no "labels" value is
		// configured; for example "Home,Work" splits into two entries.
		items = new String[] { "Other" };
		String scope = myCardModule.getString("labelRule", "url", "freeform");
		if (scope.equalsIgnoreCase("list")) {
			String labelsValue = myCardModule.getString("labels", "url", null);
			if (labelsValue != null) {
				items = labelsValue.split(",");
			}
			typeListDisplayed = true;
		}
		typeSpinner = (Spinner) findViewById(R.id.type_chooser);
		if (typeListDisplayed) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, items);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			typeSpinner.setAdapter(adapter);

			if (type != null && type.length() > 0) {
				int selectedIndex = 0;
				for (int i = 0; i < items.length; i++) {
					if (type.equalsIgnoreCase(items[i])) {
						selectedIndex = i;
						break;
					}
				}
				// Index 0 is already the spinner default, so setSelection is only needed for later
				// matches; a label not found in items also leaves the first entry selected.
				if (selectedIndex > 0) {
					typeSpinner.setSelection(selectedIndex);
				}
			}
		}

		firsttime = true;
		// Prefers ProfileScreen's edited copy when the profile has changed, otherwise the login
		// manager's editable profile; a null profile leaves the screen without an edit row.
		if (ProfileScreen.hasProfileChanged() == true) {
			contactProfile = ProfileScreen.getEditableContactProfile();
		} else {
			contactProfile = loginManager.getEditableProfile();
		}
		if (contactProfile != null) {
			render(contactProfile);
		}

	}

	/**
	 * Scans every url of contactProfile and returns true when any trimmed, non-blank type equals
	 * value ignoring case. value itself is not trimmed, so " Work" does not match a stored "Work".
	 * contactProfile must already be set by init.
	 */
	public boolean checkForExistingType(String value) {
		System.out.println("value === " + value);
		boolean returnBoolean = false;
		Urls.Item[] urls = contactProfile.getUrls().getChildren();
		for (int i = 0; i < urls.length; i++) {
			Urls.Item url = urls[i];
			String websiteTypeValue = url.getType();
			System.out.println("websiteTypeValue === " + websiteTypeValue);
			if (websiteTypeValue != null
					&& websiteTypeValue.trim().equals("") == false) {
				if (websiteTypeValue.trim().equalsIgnoreCase(value)) {
					returnBoolean = true;
				}
			}
		}
		return returnBoolean;
	}

	/**
	 * Reads the row inflated into websiteContainer and returns the four strings the save handler
	 * indexes. With a list rule the label is the cached spinner choice, read directly from the
	 * spinner only if no selection callback has fired yet.
	 */
	private ArrayList setResponseData() {
		ArrayList values = new ArrayList();
		LinearLayout container = (LinearLayout) findViewById(R.id.websiteContainer);

		EditText value = (EditText) container.findViewById(R.id.value);
		EditText typeValue = (EditText) container.findViewById(R.id.type);

		String newtype;
		// the label comes from the spinner when labels are a list
		if (typeListDisplayed) {
			if (selectedType == null) {
				selectedType = (String) typeSpinner.getSelectedItem();
			}
			newtype = selectedType;
		} else {
			newtype = typeValue.getText().toString().trim();
		}

		values.add(data);
		// An entry labelled "primary" keeps its old label as the new label, whatever the user
		// picked or typed.
		if (type != null && type.equalsIgnoreCase("primary")) {
			newtype = type;
		}
		values.add(type);
		String newvalue = value.getText().toString().trim();
		values.add(newvalue);
		values.add(newtype);
		return values;
	}

	private void render(Contacts.Item contactProfile) {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (contactProfile != null) {
			LinearLayout editLayoutcontainer = (LinearLayout) findViewById(R.id.websiteContainer);
			setWebsite(contactProfile, inflater, editLayoutcontainer);
		}

	}

	/**
	 * Inflates the entry row (metaData "details-layout-resId" can replace the layout), works out
	 * deleteEnable and sets up either add mode or edit mode. When the action is not ADD_REQUEST
	 * and data is null, no row is added.
	 */
	private void setWebsite(final Contacts.Item contactProfile,
			LayoutInflater inflater, LinearLayout editLayoutcontainer) {

		int layoutEntryresID = R.layout.edit_profile_website_entry;
		if (!metaData.isEmpty()
				&& metaData.containsKey("details-layout-resId")) {
			int resID = (Integer) metaData.get("details-layout-resId");
			layoutEntryresID = resID;
		}

		String minValue = myCardModule.getString("min", "url", "0");
		// parseInt throws NumberFormatException if the configured "min" is not numeric.
		int minURLs = Integer.parseInt(minValue);

		// For example, with "min" set to "1" and size 1, the last website cannot be deleted.
		if (size == minURLs) {
			deleteEnable = false;
		}
		// layout for 1st normal field
		final LinearLayout actionSettingWrapper = (LinearLayout) inflater
				.inflate(layoutEntryresID, null);
		actionContainer = (RelativeLayout) findViewById(R.id.bottom_delete_bar);
		Button addButton = (Button) actionContainer
				.findViewById(R.id.add_button);

		titleLabel.setText("Website");
		final EditText editText = (EditText) actionSettingWrapper
				.findViewById(R.id.value);
		final EditText editTypeText = (EditText) actionSettingWrapper
				.findViewById(R.id.type);

		editText.setHint("Website");
		editTypeText.setHint("Label");

		// Deletion is also turned off below the minimum and for an entry labelled "primary".
		if (size <= minURLs
				|| (type != null && type.equalsIgnoreCase("primary"))) {
			deleteEnable = false;
		}
		// When actionId is ADD_REQUEST, the fields start hidden and only the add bar shows.
		// Pressing add reveals them and marks the save as an addition.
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

		} else if (data != null) {
			// Edit mode fills in the current value and label; with a list rule the text label is
			// hidden and the spinner, already preselected in init, is shown.
			editText.setText(data);
			editText.addTextChangedListener(editTextWatcher);
			if (type != null) {
				editTypeText.setText(type);
			}
			if (typeListDisplayed) {
				typeSpinner.setVisibility(View.VISIBLE);
				editTypeText.setVisibility(View.GONE);
			}

			editTypeText.addTextChangedListener(editTextWatcher);
			editLayoutcontainer.addView(actionSettingWrapper);
			editLayoutcontainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The listener is attached here rather than in init; each selection is cached in selectedType
	 * for setResponseData, and firsttime keeps save disabled on the first callback.
	 */
	protected void onStart() {
		super.onStart();
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String selectedItem = (String) typeSpinner.getSelectedItem();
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

		// The delete menu comes from the metaData "menu-resId" and is inflated only while deletion
		// is allowed and the add button has not been pressed.
		if (!metaData.isEmpty() && metaData.containsKey("menu-resId")) {
			int resID = (Integer) metaData.get("menu-resId");
			int menu_res_id = resID;
			if (deleteEnable && added == false) {

				MenuInflater inflater = getMenuInflater();
				inflater.inflate(menu_res_id, menu);

			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.deleteItem:
			// send delete code

			Intent result = new Intent();
			// Delete returns a two-element list, the old value and old label, with APPLY_DELETE
			// set so the caller can tell it from an edit.
			result.putExtra(APPLY_CHANGES, true);
			ArrayList values = new ArrayList();
			values.add(data);
			values.add(type);
			result.putStringArrayListExtra(APPLY_VALUES, values);
			result.putExtra("APPLY_DELETE", true);
			setResult(SETTINGS_RESULT, result);
			ProfileWebsiteDetailScreen.this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
