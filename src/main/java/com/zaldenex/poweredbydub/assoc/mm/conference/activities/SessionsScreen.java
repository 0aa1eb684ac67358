/*
 * Lists conference sessions as DataGroup groups in an expandable list, with a track filter, a
 * "show more" footer and a text search. Every load goes through SessionsManager: getSessions,
 * refreshSessions, filterSessionsByTrack, searchSessions or getNextSessionsBunch. Results come
 * back through handleResponse, which is registered under the "sessions" key and posts its work to
 * the UI handler. An ArrayList response fills sessions and is drawn by render. A Vector received
 * in search mode fills filteredSessions and is drawn by renderList in the flat listview. The
 * selected track is kept in preferences and passed to the filter and detail screens.
 */
package com.zaldenex.poweredbydub.assoc.mm.conference.activities;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldenex.framework11.model.Response;
import com.zaldenex.poweredbydub.assoc.activities.ActivityExpandableListScreen;
import com.zaldenex.poweredbydub.assoc.activities.adapters.SimpleExpandableListAdapter;
import com.zaldenex.poweredbydub.assoc.activities.adapters.SimpleListAdapter;
import com.zaldenex.poweredbydub.assoc.application.DubIntents;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.conference.manager.SessionsManager;
import com.zaldenex.poweredbydub.assoc.manager.comparator.SessionsComparator;
import com.zaldenex.poweredbydub.assoc.manager.comparator.SessionsItemComparator;
import com.zaldenex.poweredbydub.assoc.mm.conference.model.SessionsDataItem;
import com.zaldenex.poweredbydub.assoc.mm.conference.model.SessionsFilterDataItem;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.DataGroup;
import com.zaldenex.poweredbydub.assoc.widgets.ShowMoreWidget;
import com.zaldenex.poweredbydub.assoc.widgets.ThresholdEditText;
import com.zaldenex.poweredbydub.assoc.widgets.ThresholdTextChanged;
import com.zaldenex.poweredbydub.assoc.widgets.ViewHighlightController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class SessionsScreen extends ActivityExpandableListScreen implements AdapterView.OnItemClickListener {
	
	private static final String TAG = "SESSIONS SCREEN, ";
	
	private Button btnBack = null;
	
	private TextView lblEmpty = null;
	
	private ListView listview = null; 
	
	private RelativeLayout tracksBar;
	
	private ShowMoreWidget showMoreFooter = null;
	
	private RelativeLayout topbar = null;
	
	private TextView label_category=null;
	
	private TextView header;
	
	private int defaultProgressDialogMsgId = R.string.please_wait;
	private int defaultProgressDialogTitleId = R.string.loading;
	
	/**
	 * Track sent with every fetch, search and detail navigation; "View ALL Sessions" is the same
	 * text as the first entry of SessionFilterScreen and is sent to filterSessionsByTrack as null.
	 */
	private String selectedSessionTrack = "View ALL Sessions";
	
	/**
	 * Picks the target of a response: when true, Vector responses go to filteredSessions and
	 * renderList; when false, ArrayList responses go to sessions and render.
	 */
	private boolean isInSearchMode = false;
	
	private boolean showMoreInProgress = false;
	/**
	 * Set by a menu refresh and cleared by resetState after any response; while it is true,
	 * emptying the search box does not start another getSessions load.
	 */
	private boolean refreshInProgress = false;
	
	private ImageButton btnCancel = null;
	private ThresholdEditText txtSearch = null;
	
	/**
	 * Backing list of the expandable adapter; it is refilled wholesale from each accepted
	 * ArrayList response or from a non-null getSessions result, then sorted in render.
	 */
	List<DataGroup> sessions = new ArrayList<DataGroup>();
	/**
	 * Backing collection of the flat search adapter; it is filled only from Vector responses that
	 * arrive in search mode.
	 */
	Vector<Object> filteredSessions = new Vector<Object>();
	
	private SimpleExpandableListAdapter expListAdapter = null;
	
	private SimpleListAdapter listAdapter = null;
	
	private int layoutEntryresID = R.layout.explist_item_entry;
	private int listLayoutEntryresID = R.layout.list_item_entry;
	private int layoutGroupresID = R.layout.explist_group_entry;
	
	private Handler handler = null;
	
	private SessionsManager sessionMngr = null;
	
	private InputMethodManager mgr = null;
	
	ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

		// Stores the tapped row's tag as the selected session, then opens the detail screen with
		// the current track. Clearing focus first lets the focus listener hide the keyboard.
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
			
			if (txtSearch != null) {
				txtSearch.clearFocus();
			}
			
			sessionMngr.setSelectedSession(v.getTag());
			
			Intent navigationIntent = new Intent();
			navigationIntent.setAction(DubIntents.getDubIntent("SessionDetailRootVC"));
			navigationIntent.putExtra("selectedTrack",selectedSessionTrack);
			navigationIntent.putExtra("screen", "sessions");
			navigationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(navigationIntent);
			
			return true;
		}
		
	};
	
	/**
	 * Wires all views and listeners, restores any saved track, registers for manager responses and
	 * ends with getSessions, so the first load starts only after every view it touches exists.
	 */
	@Override
	public void init() {
		mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		String backButtonTitle = getIntent().getStringExtra("backButtonTitle"); 
		
		handler = new Handler();
		sessionMngr = SessionsManager.getInstance();

		tracksBar = (RelativeLayout) findViewById(R.id.bar);
		
		topbar = (RelativeLayout)findViewById(R.id.topbar);

		label_category=(TextView)findViewById(R.id.label_category);

		// The footer itself is not clickable; only its show-more listener requests the next page.
		showMoreFooter = new ShowMoreWidget(this);
		showMoreFooter.setClickable(false);
		showMoreFooter.setOnShowMoreClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performShowMore();
			}
		});
		
		// The footer goes in before the adapter is set, because older platform versions reject
		// addFooterView after setAdapter.
		this.getExpandableListView().addFooterView(showMoreFooter,null,false);
		
		// A saved track replaces the default and is copied into SessionsFilterDataItem, so the
		// filter screen starts with the same selection.
		if (!AndroidUtils.isEmpty(sessionMngr.getTrackFromPreferences())) {
			this.selectedSessionTrack = sessionMngr.getTrackFromPreferences();
			SessionsFilterDataItem.setSelectedSessionTrack(this.selectedSessionTrack);
		}
		
		// Optional metadata entries replace the default progress-dialog message and title resource
		// ids.
		if (!metaData.isEmpty()) {
			if (metaData.containsKey("show-progress-dialog-msg-resId")) {
				Integer dialogMsgId = (Integer)metaData.get("show-progress-dialog-msg-resId");
				defaultProgressDialogMsgId = dialogMsgId;
			}
			if (metaData.containsKey("show-progress-dialog-title-resId")) {
				Integer dialogTitleId = (Integer)metaData.get("show-progress-dialog-title-resId");
				defaultProgressDialogTitleId = dialogTitleId;
			}
		}
		
		// Registering under "sessions" routes manager responses to handleResponse; onDestroy
		// unregisters the same key.
		sessionMngr.registerListener(this, "sessions");
		
		expListAdapter = new SimpleExpandableListAdapter(this,sessions,this.layoutEntryresID,this.layoutGroupresID);
		
		this.getExpandableListView().setAdapter(expListAdapter);
		this.getExpandableListView().setOnChildClickListener(onChildClickListener);

		btnBack = (Button) findViewById(R.id.backButton);
		
		if (!AndroidUtils.isEmpty(backButtonTitle)) {
			btnBack.setText(backButtonTitle);
		}
		
		header = (TextView) findViewById(R.id.title);
		
		btnCancel = (ImageButton)findViewById(R.id.cancel_search_button);
		txtSearch = (ThresholdEditText)findViewById(R.id.search_box);
		
		lblEmpty = (TextView) findViewById(android.R.id.empty);
		
		listview = (ListView)findViewById(R.id.listview);
		
		// The flat list shares filteredSessions with its adapter, and only renderList makes it
		// visible, when there are results.
		listAdapter = new SimpleListAdapter(this,filteredSessions,"",this.listLayoutEntryresID);
		
		listview.setAdapter(listAdapter);
		listview.setOnItemClickListener(this);
		
		// Cancel is enabled only while the search text is non-empty.
		btnCancel.setEnabled(false);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txtSearch.setText("");
			}
		});
		
		mgr.hideSoftInputFromWindow(txtSearch.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
		
		txtSearch.setThreshold(1000);
		
		// Non-empty text switches to search mode, clears both lists and searches with the trimmed
		// text. Empty text leaves search mode, cancels any search running in the manager and
		// reloads the grouped sessions, unless a menu refresh is already loading them.
		txtSearch.setOnThresholdTextChanged(new ThresholdTextChanged() {
			@Override
			public void onThersholdTextChanged(Editable text) {
				if (!AndroidUtils.isEmpty(text.toString())) {
					setScreenInSearchMode(true);
					resetData();
					showProgressBar(true);
					btnCancel.setEnabled(true);
					String searchString = text.toString().trim();
					mgr.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
					performSearch(searchString);
				} else {
					setScreenInSearchMode(false);
					resetData();
					if (sessionMngr.isInSearchMode()) {
						sessionMngr.cancelSearching();
					}
					btnCancel.setEnabled(false);
					if (refreshInProgress == false) {
						getSessions();
					}
				}
			}
		});
		
		txtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					mgr.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
				}
			}
			
		});

		// Opens the track filter with request code 100. Inside SessionsTabGroupActivity the parent
		// starts it, so the result reaches the parent, which forwards it to
		// onActivityResult(Intent); otherwise it arrives at onActivityResult here.
		tracksBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent navigationIntent = new Intent();
				navigationIntent.setAction(DubIntents.getDubIntent("SessionFilterRootVC"));
				navigationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				if (getParent() instanceof SessionsTabGroupActivity) {
					SessionsTabGroupActivity sessionsTabGroup = (SessionsTabGroupActivity)getParent();
					
					sessionsTabGroup.startActivityForResult(navigationIntent, 100);
				} else {
					startActivityForResult(navigationIntent, 100);
				}
			}
		});
		formatTrackLabel(selectedSessionTrack);
		
		getSessions();		
	}
	@Override
	protected void onResume() {
		super.onResume();
		sessionMngr.registerListener(this, "sessions");
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int menuResId = R.menu.common_menu;
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(menuResId, menu);

		return true;
	}
	
	/**
	 * Every menu item triggers a full refresh, since the item is never checked. refreshInProgress
	 * is set before the text is cleared, so if the text listener runs its empty branch it does not
	 * also call getSessions.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		refreshInProgress = true;
		txtSearch.setText("");
		showProgressBar(true);
		lblEmpty.setText("Loading...");
		tracksBar.setVisibility(View.GONE);
		
		sessionMngr.refreshSessions(selectedSessionTrack);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 100 with data is handled. The new track is saved to SessionsDataItem
		// and preferences, the label is updated and both lists are cleared. "View ALL Sessions",
		// compared ignoring case, is sent as null instead of as the name.
		if (resultCode == 100 && data != null) {
			showProgressBar(true);
			selectedSessionTrack = data.getStringExtra("selectedTrack");
			
			SessionsDataItem.setSelectedTrack(selectedSessionTrack);
			
			sessionMngr.setTrackInPreferences(selectedSessionTrack);

			formatTrackLabel(selectedSessionTrack);
			resetData();
			
			showMessage("Loading...");
			tracksBar.setVisibility(View.GONE);
			if (!selectedSessionTrack.equalsIgnoreCase("View ALL Sessions")) {
				sessionMngr.filterSessionsByTrack(selectedSessionTrack);
			} else {
				sessionMngr.filterSessionsByTrack(null);
			}
		}
	}
	
	/**
	 * Manager callbacks may arrive off the UI thread, so all handling is posted to the Handler
	 * created in init, which runs on the thread that ran init.
	 */
	@Override
	public void handleResponse(final Object response) {
		Runnable r = new Runnable() {
			public void run() {
				// A Response counts as an error. Code 999 shows "Host is unresolved"; any other
				// code is appended to a generic text, so code 500 gives "Unable to process request
				// at this time : 500". A null response means no results. Either way the list for
				// the current mode is redrawn.
				if (response instanceof Response) {
					String error ="";
					
					if(((Response)response).getErrorCode()== 999){
						error = "Host is unresolved";
					}else{
						
						error= "Unable to process request at this time : "+ ((Response)response).getErrorCode();
					}
					
					SessionsScreen.this.lblEmpty.setText(error);
					
					if (isInSearchMode) {
						renderList();
					} else {
						render();
					}
				} else if (response == null) {
					SessionsScreen.this.lblEmpty.setText("No results found.");
					if (isInSearchMode) {
						renderList();
					} else {
						render();
					}
				} else if (response instanceof ArrayList<?> || response instanceof Vector<?>) {
					// Type and mode must agree. An ArrayList outside search mode refreshes the
					// grouped list, and a Vector in search mode refreshes the search list. Any
					// other pairing, such as a Vector arriving after search was cleared, is
					// dropped without a redraw.
					if (isInSearchMode != true && response instanceof ArrayList<?>) {
						sessions.clear();
						sessions.addAll((Collection<? extends DataGroup>) response);
						showMoreInProgress = false;
						
						if (sessions.isEmpty()) {SessionsScreen.this.lblEmpty.setText("No results found.");}
						
						SessionsScreen.this.render();
					} else if(isInSearchMode && response instanceof Vector<?>){
						filteredSessions.clear();
						filteredSessions.addAll((Collection<? extends Object>)response);
						if (filteredSessions.isEmpty()) {SessionsScreen.this.lblEmpty.setText("No results found.");}
						SessionsScreen.this.renderList();
					}
				}
				
				// After every response, any pending footer load is ended and both in-progress
				// flags are cleared.
				if (showMoreFooter.isLoading()) {
					showMoreFooter.setShowMoreDone();
				}
				
				resetState();
			}
		};
		handler.post(r);
	}
	
	/**
	 * Sorts the groups, then the items inside each group, expands every group and updates the
	 * footer and empty label.
	 */
	private void render() {
		showProgressBar(false);
		
		Collections.sort(sessions,new SessionsComparator());
		
		// The tracks bar appears only when the manager has categories to filter by.
		if (sessionMngr.getCatetories().isEmpty()) {
			tracksBar.setVisibility(View.GONE);
		} else {
			tracksBar.setVisibility(View.VISIBLE);
		}
		
		// Counts the loaded items across all groups to compare against getTotalResults below.
		int childCount = 0;
		for(DataGroup group : sessions){
			childCount += group.getItems().size();
			Collections.sort(group.getItems(),new SessionsItemComparator());
		}
		
		expListAdapter.notifyDataSetChanged(); 
    	
    	// The footer stays visible while fewer items are loaded than the total: 20 of 35 shows
    	// "show more", 35 of 35 hides it. When sessions is empty the footer is left as it was.
    	if (!sessions.isEmpty()) {
    		lblEmpty.setVisibility(View.GONE);
    		if (childCount >= sessionMngr.getTotalResults()) {
    			showMoreFooter.setVisibility(View.GONE);
    		} else {
    			showMoreFooter.setVisibility(View.VISIBLE);
    		}
    	} else {
    		lblEmpty.setVisibility(View.VISIBLE);
    	}
		
    	ViewHighlightController.enableHighlightForExpandableList(this.getExpandableListView(),R.id.item_entry_border);
    	
    	int groupCount = expListAdapter.getGroupCount();
    	for (int i =0; i<groupCount; i++) {
    		this.getExpandableListView().expandGroup(i);
    	}
	}
	
	/**
	 * Shows the flat list only when there are results. When there are none it shows the empty
	 * label and leaves the list's visibility as it was.
	 */
	private void renderList() {
		showProgressBar(false);
    	
		int childCount = 0;
		for(DataGroup group : sessions){
			childCount += group.getItems().size();
		}
		
		listAdapter.notifyDataSetChanged(); 
    	
    	if (!filteredSessions.isEmpty()) {
    		lblEmpty.setVisibility(View.GONE);
    		listview.setVisibility(View.VISIBLE);
    	} else {
    		lblEmpty.setVisibility(View.VISIBLE);
    	}
		
    	ViewHighlightController.enableHighlightForList(this.listview,R.id.roster_entry_border);
	}

	/**
	 * Clears both backing collections and notifies both adapters, so neither list shows old rows
	 * during the next load.
	 */
	private void resetData() {
		sessions.clear();
		filteredSessions.clear();
		expListAdapter.notifyDataSetChanged();
		listAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		sessionMngr.unregisterListener("sessions");
		
		if (mgr != null && txtSearch != null) {
			mgr.hideSoftInputFromWindow(txtSearch.getWindowToken(), 3);
		}
		
		super.onDestroy();
	}
	
	/**
	 * Builds "Track : <name>" on one ellipsized line, placed left of the filter label with a 20 px
	 * right margin, so a long track name is cut off rather than overlapping that label.
	 */
	private void formatTrackLabel(String mSelectedTrack){
		
		String newDisplaytext="Track : "+mSelectedTrack;
		RelativeLayout.LayoutParams _layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		label_category.setEllipsize(TextUtils.TruncateAt.END);
		label_category.setSingleLine(true);
		
		_layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.label_filter);
        _layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        _layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        _layoutParams.setMargins(0, 0, 20, 0);
        
        label_category.setLayoutParams(_layoutParams);
        
        label_category.setText(newDisplaytext);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		sessionMngr.setSelectedSession(view.getTag());
		
		Intent navigateToDetail = new Intent();
		navigateToDetail.setAction(DubIntents.getDubIntent("SessionDetailRootVC"));
		navigateToDetail.putExtra("selectedTrack",selectedSessionTrack);
		navigateToDetail.putExtra("screen", "sessions");
		navigateToDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(navigateToDetail);
	}
	
	/**
	 * Uses the spinner in this screen's top bar when that bar is visible, and otherwise the static
	 * progress bar of ConferenceTabScreen.
	 */
	public void showProgressBar(boolean show) {
		if (show) {
			if (topbar.getVisibility() == View.VISIBLE) {
				topbar.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			} else {
				ConferenceTabScreen.showProgressBar(show);
			}
		} else {
			if (topbar.getVisibility() == View.VISIBLE) {
				topbar.findViewById(R.id.progressBar).setVisibility(View.GONE);
			} else {
				ConferenceTabScreen.showProgressBar(show);
			}
		}
	}
	
	/**
	 * Both modes hide the flat list; renderList shows it once search results arrive.
	 */
	public void setScreenInSearchMode(boolean searchMode) {
		if (searchMode) {
			isInSearchMode = true;
			this.getExpandableListView().setVisibility(View.GONE);
			this.tracksBar.setVisibility(View.GONE);
			listview.setVisibility(View.GONE);
		} else {
			isInSearchMode = false;
			this.getExpandableListView().setVisibility(View.VISIBLE);
			this.tracksBar.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The reply is handled like any ArrayList response, so sessions is cleared and refilled with
	 * it.
	 */
	private void performShowMore() {
		showMoreInProgress = true;
		Log.d(TAG, "TRACK : " + selectedSessionTrack);
		sessionMngr.getNextSessionsBunch(selectedSessionTrack);
	}
	
	/**
	 * Results come back to handleResponse as a Vector while isInSearchMode is true.
	 */
	private void performSearch(String searchString) {
		showMessage("Searching...");
		sessionMngr.searchSessions(searchString,selectedSessionTrack);
	}
	
	private void showMessage(String message){
		lblEmpty.setVisibility(View.VISIBLE);
		lblEmpty.setText(message);
		
	}
	
	/**
	 * A non-null list from the manager is drawn at once. A null list leaves "Loading..." and the
	 * progress bar up until handleResponse delivers data.
	 */
	private void getSessions(){
		lblEmpty.setText("Loading...");
		showProgressBar(true);
		tracksBar.setVisibility(View.GONE);
		List<DataGroup> data = sessionMngr.getSessions(selectedSessionTrack);
		if (data != null) {
			sessions.clear();
			sessions.addAll(data);
			if (sessions.isEmpty()) {SessionsScreen.this.lblEmpty.setText("No results found.");}
			
			SessionsScreen.this.render();
		}
		
	}
	
	/**
	 * Called by SessionsTabGroupActivity when the filter was started through the parent. That
	 * caller has already checked the result code and data, so this method does not check them; it
	 * clears the lists before switching the track.
	 */
	public void onActivityResult(Intent data) {
		resetData();
		showProgressBar(true);
		selectedSessionTrack = data.getStringExtra("selectedTrack");
	
		SessionsDataItem.setSelectedTrack(selectedSessionTrack);
		
		sessionMngr.setTrackInPreferences(selectedSessionTrack);

		formatTrackLabel(selectedSessionTrack);
		showMessage("Loading...");
		tracksBar.setVisibility(View.GONE);
		
		if (!selectedSessionTrack.equalsIgnoreCase("View ALL Sessions")) {
			sessionMngr.filterSessionsByTrack(selectedSessionTrack);
		} else {
			sessionMngr.filterSessionsByTrack(null);
		}
	}
	private void resetState() {
		refreshInProgress = false;
		showMoreInProgress = false;
	}
}
