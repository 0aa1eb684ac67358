/*
 * Shows contacts in an expandable list grouped by section, with a search box that narrows the list
 * by name prefix. init wires the views and the keyboard and then asks ContactManager for the
 * grouped contacts, passing this screen as the receiver. The groups come back through
 * handleResponse, which stores them in contactGroups and renders them. Each search change
 * re-filters contactMgr.getContacts() and renders a new adapter. A child tap opens a profile
 * screen built from the "FriendsModule" url, and the refresh menu item clears the cached data and
 * fetches it again.
 */
package com.zaldenex.poweredbydub.assoc.mm.activities;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.poweredbydub.assoc.activities.ActivityExpandableListScreen;
import com.zaldenex.poweredbydub.assoc.activities.adapters.SimpleExpandableListAdapter;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.manager.ContactManager;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.DataGroup;
import com.zaldenex.poweredbydub.assoc.model.DataItem;
import com.zaldenex.poweredbydub.assoc.widgets.ActionBar;
import com.zaldenex.poweredbydub.assoc.widgets.ThresholdEditText;
import com.zaldenex.poweredbydub.assoc.widgets.ThresholdTextChanged;
import com.zaldenex.poweredbydub.assoc.widgets.ViewHighlightController;

import java.util.List;
import java.util.Vector;

/**
 * Shows the list of contacts, grouped by section and searchable by name.
 *
 */
public class ContactsScreen extends ActivityExpandableListScreen {
		
	private static final String SEARCH_STRING = "SEARCH_STRING";	
	private final ContactManager contactMgr = new ContactManager();
	
	private View emptyView = null;
	private String searchText = null;
	private ThresholdEditText searchBox;
	private boolean firstFocusChange = true;
	private BaseExpandableListAdapter baseAdapter = null;
	private InputMethodManager inputMethodManager;
	private List<DataGroup> contactGroups = null;

	@Override
	public void init() {

		// Any exception here is logged and swallowed, so the remaining listeners and the contact
		// request after the failing step are never set up.
		try {
		actionBar = (ActionBar) findViewById(R.id.topbar);		

		emptyView = findViewById(android.R.id.empty);
		emptyView.setVisibility(View.GONE);		
	
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);		
							
		startSpinner();
		
		searchBox = (ThresholdEditText) findViewById(R.id.search_box);
		
		if(searchBox.hasFocus()) {
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
		}
				
		actionBar.getBackButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputMethodManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
				Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
    			// CLEAR_TOP returns to an existing HomeScreen and finishes the activities above
    			// it, including this one.
    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(intent);
   			}
		});

		final View cancelSearchButton = findViewById(R.id.cancel_search_button);		
		cancelSearchButton.setEnabled(false);
		
		if(cancelSearchButton != null) {
			cancelSearchButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					searchBox.getText().clear();
					searchBox.clearFocus();
					
					//hide keyboard
					inputMethodManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
					
					cancelSearchButton.setEnabled(false);
				}
			});
			
			searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// The first focus event always hides the keyboard, even when focus is gained,
					// so the keyboard does not pop up automatically when the screen opens; later
					// focus gains show it.
					if (hasFocus && firstFocusChange == false) {
						inputMethodManager.showSoftInput(searchBox, 0);
					}
					else {
						inputMethodManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
					}
					firstFocusChange = false;
				}
			});
			
		}
		
        if (searchBox != null) {
            searchBox.setOnThresholdTextChanged(new ThresholdTextChanged() {
                public void onThersholdTextChanged(Editable s) {
                	// Trimming and lowercasing here makes the prefix tests in reloadList
                	// case-insensitive; for example " Ann " becomes "ann" and matches a first name
                	// "Annabel".
                	searchText = s.toString().trim().toLowerCase();
                	
                	if(!AndroidUtils.isEmpty(searchText)) {
                		cancelSearchButton.setEnabled(true);
                	} else {
                		cancelSearchButton.setEnabled(false);
                	}
                    reloadList(contactMgr.getContacts());
                }
            });
        }
		
		getExpandableListView().setOnChildClickListener(this); 
		// The call uses false, unlike the refresh path, and its result arrives later in
		// handleResponse while the spinner started above keeps running.
		contactMgr.getContactsGroups(false, this);		
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception ContactsScreen");
			e.printStackTrace();
		}
	}
	
 
	@Override
	public void handleResponse(Object object) {		
		stopSpinner();
		
		if (object instanceof Response) {
            final Response response = (Response) object;
             
            // On an error, only the empty view is shown. Any groups rendered earlier stay in the
            // list.
            if(response.isError() || response.getErrorText() != null) {
            	emptyView.setVisibility(View.VISIBLE);
            }
        } else {
                
        	// Only a List is taken as contact groups; any other object is ignored, apart from the
        	// spinner having been stopped.
        	if (object instanceof List<?>) {
        		contactGroups = (List<DataGroup>)object;
        		render();
        	}
        }
	}

	
	protected void render() {
		if(contactGroups != null && contactGroups.size()>0) {
			findViewById(android.R.id.empty).setVisibility(View.GONE);
			renderExpandableList(contactGroups);
		} else { 
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	protected void reloadList(Vector contacts) {	
		if (contacts != null) {			
			Vector filteredContacts = new Vector();
			// With no search text, every contact is copied unfiltered. With a search, contacts
			// whose getName() is null are dropped, even if their display name would match.
			if (searchText != null && searchText.trim().length() > 0) {
				for (Object obj : contacts) {
					Contacts.Item contact = (Contacts.Item) obj;
					if (contact.getName() != null) {
						//match the search text against first name, last name or display name
						if (contact.getName().getFirst().toLowerCase().startsWith(searchText) || contact.getName().getLast().toLowerCase().startsWith(searchText) || contact.getDisplayName().toLowerCase().startsWith(searchText)) {
							filteredContacts.add(contact);
						}
					}
				}
			} else {
				filteredContacts = new Vector();
				filteredContacts.addAll(contacts);
			}
			
			// Filtering works on the flat contact vector, so it is regrouped into sections here
			// before rendering.
			renderExpandableList(contactMgr.getContactsBySection(filteredContacts));
		} else { 
			emptyView.setVisibility(View.VISIBLE);
		}
     }
	
	public void renderExpandableList(List<DataGroup> filteredContacts) {
		int layoutEntryresID = 0;
		int layoutGroupresID = 0;
		
		if ( metaData.isEmpty() == false) {

			if (metaData.containsKey("adapter-group-resId")) {
				Integer resId = (Integer) metaData.get("adapter-group-resId");
				layoutGroupresID = resId.intValue();
			}
			
			if (metaData.containsKey("adapter-entry-resId")) {
				Integer resId = (Integer) metaData.get("adapter-entry-resId");
				layoutEntryresID = resId.intValue();
			}
		}

		// A new adapter is built on every render, so baseAdapter always points to the one
		// currently shown, which the refresh path relies on.
		SimpleExpandableListAdapter adapter = 
			new SimpleExpandableListAdapter(this, filteredContacts, layoutEntryresID, layoutGroupresID);
		ExpandableListView expandableListView = getExpandableListView();

		ViewHighlightController.enableHighlightForExpandableList(expandableListView, R.id.item_entry_border);
		
		expandableListView.setAdapter(adapter);
		baseAdapter = adapter;

		int groupSize = adapter.getGroupCount();
		
		// Each group is expanded so that all matching contacts are visible at once; the adapter
		// set above starts with every group collapsed.
		if (groupSize > 0) {
			for(int i=0;i<groupSize; i++) {
				expandableListView.expandGroup(i);
			}
		}
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// The result of super is ignored, and this method always reports the click as handled.
		super.onChildClick(parent, v,groupPosition, childPosition, id);
		DataItem item = (DataItem) v.getTag(); 

		Contacts.Item contact = (Contacts.Item) item.get();
		String contactId = contact.getId();
		
		Intent profileDetailIntent = new Intent();
		profileDetailIntent.setAction("com.zaldenex.poweredbydub.assoc.intent.action.DirectoryDetailsRootVC");
		profileDetailIntent.putExtra("back_button_name", getString(R.string.contacts));

		String url = ApplicationContextManager.getInstance().getConfig("FriendsModule").getString("url","");
		
		// The contact id is added as "k" with '?' or '&' depending on the url: "profile" becomes
		// "profile?k=42", while "profile?a=1" becomes "profile?a=1&k=42".
		if(url != null) {
			String s = url.contains("?") ? "&" : "?";
			String completeUrl = new StringBuilder(url).append(s).append("k=").append(contactId).toString();
			profileDetailIntent.putExtra("url", completeUrl);
			
			startActivity(profileDetailIntent);
		}
		
		
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int menuResId = R.menu.common_menu;
		// The menu comes from common_menu unless metaData supplies another resource under
		// "home-menu-resId".
		if (metaData.containsKey("home-menu-resId")) {
			Integer reId = (Integer)metaData.get("home-menu-resId"); 
			menuResId = reId.intValue();
		}

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(menuResId, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.refresh:
			if(contactMgr!=null) {
				
				//to remove all data and get fresh data
				if(contactGroups != null && contactGroups.size()>0) {
					contactGroups.clear();
					
					if(contactMgr.getContacts()!=null && contactMgr.getContacts().size()>0) {
						contactMgr.getContacts().clear();
					}
					
					baseAdapter.notifyDataSetChanged();
					emptyView.setVisibility(View.GONE);
				}
				
				// Clearing the search box resets the filter before new data arrives, so the
				// reloaded list is shown unfiltered.
				searchBox.setText("");
				startSpinner();
				// true is passed here, unlike the false used in init, and the fresh groups come
				// back through handleResponse.
				contactMgr.getContactsGroups(true, this);			
			}
			
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();	
		
        // Detaching the adapter after destruction drops the list's reference to the adapter and
        // the contact groups it holds.
        getExpandableListView().setAdapter((ExpandableListAdapter)null);
	}

}
