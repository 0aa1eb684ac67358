/*
 * Exhibitor list with search, paging and refresh, all driven by the shared ExhibitorManager. init
 * registers the screen as the manager's listener and builds the list with a show-more footer. It
 * then either loads local exhibitors or restores the last stored search with its results. Manager
 * results arrive in handleResponse, which posts to the UI thread and replaces the objects list
 * with a Vector, shows error text for a Response, or clears the list on null. render then hides
 * the footer once every result is listed. UI updates are started in init and onStart and stopped
 * in onStop.
 */
package com.zaldenex.poweredbydub.assoc.mm.conference.activities;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldenex.framework11.model.Response;
import com.zaldenex.poweredbydub.assoc.activities.ActivityListScreen;
import com.zaldenex.poweredbydub.assoc.activities.adapters.SimpleListAdapter;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.conference.manager.ExhibitorManager;
import com.zaldenex.poweredbydub.assoc.mm.conference.model.ExhibitorDataItem;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.widgets.ShowMoreWidget;
import com.zaldenex.poweredbydub.assoc.widgets.ThresholdEditText;
import com.zaldenex.poweredbydub.assoc.widgets.ThresholdTextChanged;
import com.zaldenex.poweredbydub.assoc.widgets.ViewHighlightController;

import java.util.Vector;

public class ExhibitorScreen extends ActivityListScreen {

	private static final String TAG = "EXHIBITOR SCREEN, ";
	private ThresholdEditText searchBox = null;
	private ImageButton cancel_search_button = null;
	private ExhibitorManager exhibitorManager = null;
	private boolean isScreenInSearchMode = false;
	/**
	 * Set when a search is cancelled. The next Vector response, which belongs to the cancelled
	 * search, is then dropped once. A new search, show-more or refresh clears it.
	 */
	private boolean isSearchCancelled = false;
	/**
	 * Set after a stored search is restored, so the text callback caused by that restore does not
	 * start a new search. The first non-empty callback clears it.
	 */
	private boolean isListSet = false;
	private InputMethodManager mgr = null;
	private Handler mHandler;
	private LayoutInflater layoutInflater;
	private ListView listView;
	private ShowMoreWidget showmoreFooter;	
	private int entryResourceId;
	private int menuResId;	
	private TextView emptyText;
	private RelativeLayout topbar = null;
	private SimpleListAdapter simpleListAdapter;


	@Override
	public void init() {
		mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		String backButtonTitle = getIntent().getStringExtra("backButtonTitle");
		
		// Create handler to update screen from the pub-sub thread
		mHandler = new Handler();
	    
		exhibitorManager = ExhibitorManager.getInstance();	    
		// Pairs with unregisterListener in onDestroy, and manager results reach this screen
		// through handleResponse.
		exhibitorManager.registerListener(this);
		
		listView = getListView();
		layoutInflater = getLayoutInflater();
		searchBox = (ThresholdEditText) findViewById(R.id.search_box);
		cancel_search_button = (ImageButton) findViewById(R.id.cancel_search_button);
		// The list's empty view is used for all status text: loading, searching, no results and
		// errors.
		emptyText = (TextView) listView.getEmptyView();
		topbar = (RelativeLayout) findViewById(R.id.topbar);
		
		showmoreFooter = new ShowMoreWidget(this);
		showmoreFooter.setClickable(false);
		showmoreFooter.setOnShowMoreClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				performShowMore();
			}
		});
		
		Button backButton = (Button) findViewById(R.id.backButton);
		if(!AndroidUtils.isEmpty(backButtonTitle)) {
			backButton.setText(backButtonTitle);
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		cancel_search_button.setEnabled(false);
		cancel_search_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reloads local exhibitors and clears the box. If the manager is still searching,
				// it also unsubscribes, marks the search cancelled so its late Vector is dropped,
				// and clears the stored search preferences so it is not restored later.
				cancelSearch(false);
				searchBox.setText("");
				if(exhibitorManager.isInSearchMode()) {
					Log.d(TAG, "CANCELLING SEARCH...");
					exhibitorManager.unregisterPubSub();
					isSearchCancelled = true;
					exhibitorManager.setSearchMode(false);
					exhibitorManager.resetExhibitorPreferences();
				}
			}
		});
		
		// The footer is added before setAdapter, as older ListView versions require, and it is not
		// selectable.
		listView.addFooterView(showmoreFooter, null, false);
		
		if(metaData != null) {
			// The cast requires an Integer, and entryResourceId stays 0 when metaData is null.
			entryResourceId = (Integer) metaData.get("adapter-entry-resId");
		}
		
		simpleListAdapter = new SimpleListAdapter(this, objects, null, entryResourceId);
		listView.setAdapter(simpleListAdapter);
		ViewHighlightController.enableHighlightForList(listView, R.id.roster_entry_border);
		
		exhibitorManager.startUiUpdates();
		
		if(AndroidUtils.isEmpty(exhibitorManager.getLatestSearchStringFromPreferences())) {
			getLocalExhibitors();
			// If the manager still has a show-more running, it is re-triggered through the footer.
			// Otherwise the footer is shown as done.
			if(exhibitorManager.isShowMoreInProgess()) {
				showmoreFooter.performClick();
			} else {
				showmoreFooter.setShowMoreDone();
			}
		} else {
			// Restore the last search and its results
			String storedSearchString = exhibitorManager.getLatestSearchStringFromPreferences();
			searchBox.setText(storedSearchString);
			Object dataItems = exhibitorManager.getLatestSearchResultsFromPreferences();
			// Restored results hide the footer and set isListSet, so the setText above does not
			// start a fresh search.
			if(dataItems != null && dataItems instanceof Vector) {
				reFillAdapterObjects((Vector<ExhibitorDataItem>) dataItems);
				showmoreFooter.setVisibility(View.GONE);
				simpleListAdapter.notifyDataSetChanged();
				showLoading(false);
				isListSet = true;
			}
		}
		
		exhibitorManager.getFloorMapsData();
		
		mgr.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
		
		searchBox.setThreshold(1000);
		searchBox.setOnThresholdTextChanged(new ThresholdTextChanged() {
			
			@Override
			public void onThersholdTextChanged(Editable text) {
				String searchText = text.toString().trim();
				// The text is trimmed, so whitespace-only input counts as empty and cancels the
				// search.
				if(!AndroidUtils.isEmpty(searchText)) {
					cancel_search_button.setEnabled(true);
					if(!isListSet) {
						// A search starts only while no refresh or show-more is running. Otherwise
						// the box is cleared and a toast explains why.
						if(!exhibitorManager.isRefreshInProgress() && !exhibitorManager.isShowMoreInProgess()) {
							cancel_search_button.setEnabled(true);
							mgr.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
							performSearch(searchText);
						} else {
							searchBox.setText("");
							Toast toast = Toast.makeText(ExhibitorScreen.this, "Cannot perform auto search as loading is in progress ...", Toast.LENGTH_SHORT);
							toast.show();
						}
					} else {
						// Text was set while restoring the stored search
						isListSet = false;
						// If the restored search is still pending in the manager, it is dropped
						// the same way the cancel button drops one.
						if(exhibitorManager.isInSearchMode()) {
							exhibitorManager.unregisterPubSub();
							isSearchCancelled = true;
							exhibitorManager.setSearchMode(false);
							exhibitorManager.resetExhibitorPreferences();
						}
					}
				} else {
					// Empty text leaves search and reloads the local list.
					cancelSearch(false);
				}
			}
		});
		
		searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					mgr.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
				}
			}
		});
		
		if(metaData != null) {
			menuResId = (Integer) metaData.get("menu-resId");
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "IN ON START......");
		// onStop stopped them, for instance while an exhibitor's details were shown.
		exhibitorManager.startUiUpdates();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		exhibitorManager.unregisterListener();
		exhibitorManager.setSelectedDataItem(null);
		if(mgr != null && searchBox != null) {
			mgr.hideSoftInputFromWindow(searchBox.getWindowToken(), 3);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with startUiUpdates in onStart.
		exhibitorManager.stopUiUpdates();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The row's tag becomes the manager's selection, and the detail screen reads it in its
		// init.
		exhibitorManager.setSelectedDataItem((ExhibitorDataItem) v.getTag());
		Intent intent = new Intent("com.zaldenex.poweredbydub.assoc.intent.action.ExhibitorDetailRootVC");
		startActivity(intent);
	}
	
	@Override
	public void handleResponse(final Object response) {
		// The Handler was created on the UI thread in init, so every view change below runs there.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// The no-results text is set first, and the error branch overwrites it.
				emptyText.setText("No results found");
				showLoading(false);
				if(showmoreFooter.isLoading()) {
					showmoreFooter.setShowMoreDone();
				}
				if(response != null) {
					if(response instanceof Vector) {
						Log.d(TAG, "SEARCHED CANCELLED : " + isSearchCancelled);
						// Only one Vector is discarded after a cancel, because the flag is reset
						// as that response is dropped.
						if(!isSearchCancelled) {
							Log.d(TAG, "GOT THE DATA, RENDERING RESPONSE...");
							Vector<ExhibitorDataItem> dataItems = (Vector<ExhibitorDataItem>) response;
							emptyText.setVisibility(View.GONE);
							reFillAdapterObjects(dataItems);
						} else {
							isSearchCancelled = false;
						}
					} else if(response instanceof Response) {
						// Code 999 gives "Host is unresolved". Any other code, for example 500,
						// gives "Unable to process request at this time : 500".
						String s = ((Response) response).getErrorCode() == 999 ? "Host is unresolved"
								: "Unable to process request at this time : " + ((Response) response).getErrorCode();
						emptyText.setText(s);
					}
				} else {
					reFillAdapterObjects(null);
				}
				render();
			}
		});
	}
	
	/**
	 * Replaces the list contents, and null leaves it empty. It does not notify the adapter, so
	 * callers follow it with render or notifyDataSetChanged.
	 */
	private void reFillAdapterObjects(Vector<ExhibitorDataItem> dataItems) {
		objects.clear();
		if(dataItems != null) {
			objects.addAll(dataItems);
		}
	}
	
	private void render() {
		// Hide the footer once all results are listed
		if(objects.size() >= exhibitorManager.getTotalResults()) {
			showmoreFooter.setVisibility(View.GONE);
		}
		simpleListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Uses the top bar's own progress bar while the top bar is visible, and otherwise delegates to
	 * ConferenceTabScreen.showProgressBar.
	 */
	public void showLoading(boolean show) {
		if(show) {
			if(topbar.getVisibility() == View.VISIBLE) {
				topbar.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			} else {
				ConferenceTabScreen.showProgressBar(show);
			}
		} else if(topbar.getVisibility() == View.VISIBLE) {
			topbar.findViewById(R.id.progressBar).setVisibility(View.GONE);
		} else {
			ConferenceTabScreen.showProgressBar(show);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// menuResId comes from metaData in init.
		getMenuInflater().inflate(menuResId, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item triggers a refresh.
		performRefresh();
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Empties the list and hides the footer before asking the manager, and the results arrive in
	 * handleResponse.
	 */
	private void performSearch(String searchString) {
		showLoading(true);
		emptyText.setText("Searching ...");
		objects.clear();
		simpleListAdapter.notifyDataSetChanged();
		isSearchCancelled = false;
		showmoreFooter.setVisibility(View.GONE);
		setScreenInSearchMode(true);
		exhibitorManager.searchExhibitors(searchString);
	}
	
	/**
	 * resetScreen shows loading and empties the list. cancelSearch(true) then leaves the list
	 * empty instead of reloading local data, so only the refresh fills it.
	 */
	private void performRefresh() {
		emptyText.setText("Refreshing ...");
		isSearchCancelled = false;
		resetScreen();
		searchBox.setText("");
		cancelSearch(true);
		exhibitorManager.refreshExhibitors();
	}
	
	// Show More Button has been clicked
	private void performShowMore() {
		// Ask model to fetch the next batch of results
		isSearchCancelled = false;
		// The next batch is delivered through handleResponse, which replaces the whole list.
		exhibitorManager.getNextExhibitorbunch();
	}
	
	// Reset content and UI
	private void resetScreen() {
		showLoading(true);		
		// Clear current entries from the adapter
		reFillAdapterObjects(null);

		// Update UI
		render();
	}
	
	private void setScreenInSearchMode(boolean isScreenInSearchMode) {
		this.isScreenInSearchMode = isScreenInSearchMode;
	}
	
	private boolean isScreenInSearchMode() {
		return isScreenInSearchMode;
	}
	
	
	/**
	 * With false the local list is reloaded, and with true the list stays empty for a pending
	 * refresh. Either way the footer is shown again.
	 */
	private void cancelSearch(boolean isRefreshCanceledSearch) {
		cancel_search_button.setEnabled(false);
		
		setScreenInSearchMode(false);		
		objects.clear();
		simpleListAdapter.notifyDataSetChanged();
		showmoreFooter.setVisibility(View.VISIBLE);
		if(!isRefreshCanceledSearch){
			getLocalExhibitors();
		}
	}
	
	private void getLocalExhibitors() {
		emptyText.setText("Loading ...");
		showLoading(true);
		Vector<ExhibitorDataItem> dataItems = exhibitorManager
		.getLocalExhibitors();

		// A null result leaves the loading indicator and "Loading ..." text in place until
		// handleResponse clears them.
		if (dataItems != null) {
			reFillAdapterObjects(dataItems);
			render();
			showLoading(false);
		}
	}
}
