/*
 * Runs paged directory searches through the shared search manager and shows the matches in a list.
 * init wires up the views and restores the manager's last query, page offset and results. It then
 * registers ways to start a fresh search (delayed text change, editor action, search menu item)
 * and a show-more item that asks for the next page. Each request resets or keeps the vector behind
 * the adapter, advances pageIndex by 25 and waits for handleResponse, which adds the rows and
 * calls render to refresh and scroll. Tapping a row opens a details URL built from the directory
 * module's configured url.
 */
package com.zaldenex.poweredbydub.assoc.mm.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaldenex.framework11.model.Response;
import com.zaldenex.poweredbydub.assoc.activities.ActivityListScreen;
import com.zaldenex.poweredbydub.assoc.activities.adapters.SimpleListAdapter;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.manager.DirectorySearchManager;
import com.zaldenex.poweredbydub.assoc.mm.model.DirectoryResultEntry;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.widgets.ActionBar;
import com.zaldenex.poweredbydub.assoc.widgets.CustomProgressDialog;
import com.zaldenex.poweredbydub.assoc.widgets.ThresholdEditText;
import com.zaldenex.poweredbydub.assoc.widgets.ThresholdTextChanged;
import com.zaldenex.poweredbydub.assoc.widgets.ViewHighlightController;

import java.util.Vector;

/**
 * This is Directory search screen. This screen gives a search box along with an
 * cancel button at the top. Once a text is entered in the search box the user
 * is presented with a list of people who matches the string.
 */
public class DirectorySearchScreen extends ActivityListScreen implements
		AdapterView.OnItemClickListener
{

	/**
	 * Id that onCreateDialog maps to the custom progress dialog.
	 */
	private static final int INT_PROGRESS_DIALOG = 1;

	private DirectorySearchManager searchMgr;
	/**
	 * Backing list shared with the adapter; it is changed in place, then notifyDataSetChanged
	 * makes the list redraw.
	 */
	private Vector<Object> adapterObjects;
	private SimpleListAdapter adapter;

	/**
	 * searchText follows the box, while showMoreText keeps the query of the last started search,
	 * so show more pages that query even if the box has changed since.
	 */
	private String searchText = null, showMoreText = null;

	/**
	 * Offset of the next page to request; each request here adds 25 after it is sent, so a fresh
	 * search asks for 0 and the first show more asks for 25.
	 */
	public int pageIndex = 0;
	/**
	 * True while the pending request is a show-more page, so handleResponse appends instead of
	 * replacing and render scrolls to the new page.
	 */
	private Boolean isShowMoreCalled = false;

	private TextView emptyTextView;
	private ThresholdEditText searchBox;
	private ActionBar actionBar;
	/**
	 * Set when a previous search is restored, so the next delayed text change skips one request
	 * and clears the flag.
	 */
	private boolean isListSet = false;

	@Override
	public void init()
	{
		actionBar = (ActionBar) findViewById(R.id.topbar);
		emptyTextView = (TextView) findViewById(R.id.empty);
		showEmptyText(false);
		searchBox = (ThresholdEditText) findViewById(R.id.search_box);

		Button backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),HomeScreen.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		final ImageButton cancelSearchButton = (ImageButton) findViewById(R.id.cancel_search_button);
		cancelSearchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resetSearch();
				cancelSearchButton.setEnabled(false);
			}
		});
		cancelSearchButton.setEnabled(false);
		showLoading(false);

		// Stays 0 when the activity metadata has no adapter-entry-resId.
		int resId = 0;
		if (!metaData.isEmpty()) {
			Integer integerResId = null;
			if (metaData.containsKey("adapter-entry-resId")) {
				integerResId = (Integer) metaData.get("adapter-entry-resId");
				resId = integerResId;
			}
		}
		adapterObjects = new Vector<Object>();
		adapter = new SimpleListAdapter(this, adapterObjects, "", resId);
		getListView().setAdapter(adapter);

		searchMgr = DirectorySearchManager.getInstance();

		searchText = searchMgr.getLatestSearchString();
		if (!AndroidUtils.isEmpty(searchText)) {
			searchBox.setText(searchText);
			showMoreText = searchText;
			isListSet = true;
			// Adds 25 to the manager's saved index, matching the step taken after each request on
			// this screen.
			pageIndex = searchMgr.getLatestPageIndex();
			pageIndex += 25;
			Object o = searchMgr.getLatestSearchedResult();
			// A null result also fails instanceof, so a missing result shows the empty text.
			if (o != null && o instanceof Vector<?>) {
				adapterObjects.addAll((Vector<?>) o);
				if (adapterObjects.size() == 0) {
					showEmptyText(true);
				}
				render();
			} else {
				showEmptyText(true);
			}
		} 
		final Double delay = new Double(1000);

		searchBox.setThreshold(delay.intValue());
		searchBox.setOnThresholdTextChanged(new ThresholdTextChanged() {

			public void onThersholdTextChanged(Editable s) {
				searchText = s.toString();
				if (!AndroidUtils.isEmpty(searchText)) {
					cancelSearchButton.setEnabled(true);
					if (0.0 != delay) {
						// When restoring, this change is ignored once and the flag is cleared.
						if (!isListSet) {
							showEmptyText(false);
							showLoading(true);
							isShowMoreCalled = false;
							pageIndex = 0;
							showMoreText = searchText;
							// Old rows are cleared and the adapter notified before the request, so
							// stale results do not stay visible while loading.
							adapterObjects.clear();
							if (getListView().getAdapter() != null) {
								((BaseAdapter) getListView().getAdapter())
										.notifyDataSetChanged();
							}
							searchMgr.getSearchResult(searchText, pageIndex,
									DirectorySearchScreen.this);
							pageIndex += 25;
						}else {
							isListSet = false;
						}
					}
				} else {
					// Emptying the box clears the list and disables cancel.
					resetSearch();
					cancelSearchButton.setEnabled(false);
				}
			}
		});

		searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(final View v, final boolean hasFocus) {
				final InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (hasFocus) {
					// Keyboard is shown on focus and hidden on loss, so clearing focus elsewhere
					// also hides it.
					mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				} else {
					mgr.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
				}
			}
		});

		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				searchText = searchBox.getText().toString();
				if (!AndroidUtils.isEmpty(searchText)) {
					showEmptyText(false);
					showLoading(true);
					// Starts the same fresh search at once, without the threshold delay; the
					// action is consumed even when the box is empty.
					pageIndex = 0;
					adapterObjects.clear();
					isShowMoreCalled = false;
					if (getListView().getAdapter() != null) {
						((BaseAdapter) getListView().getAdapter())
								.notifyDataSetChanged();
					}
					searchMgr.getSearchResult(searchText, pageIndex,
							DirectorySearchScreen.this);
					showMoreText = searchText;
					pageIndex += 25;
					// Dropping focus hides the keyboard through the focus listener.
					if (searchBox != null && searchBox.hasFocus()) {
						searchBox.clearFocus();
					}
				}
				return true;
			}
		});

		getListView().setOnItemClickListener(this);
	}

	/**
	 * This method is overided to handle the tap on the hardware back button.
	 */
	@Override
	public void onBackPressed() {
		// The default handling runs first, then the home root action starts with clear top.
		super.onBackPressed();
		Intent intent = new Intent();
		intent.setAction("com.zaldenex.poweredbydub.assoc.intent.action.HomeRootVC");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Resets the offset, empties the box and the list; isShowMoreCalled keeps its value.
	 */
	private void resetSearch() {
		pageIndex = 0;
		searchBox.getText().clear();
		showLoading(false);
		adapterObjects.clear();
		render();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids other than the progress dialog yield null.
		Dialog dialog = null;
		switch (id) {
		case INT_PROGRESS_DIALOG:
			CustomProgressDialog.Builder builder;
			builder = new CustomProgressDialog.Builder(this);
			builder.setTitle(R.string.please_wait);
			builder.setMessage(R.string.loading_contactdetails);
			dialog = builder.create();
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A long press of the search key is consumed here, and other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getFlags() == KeyEvent.FLAG_LONG_PRESS) { 
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Override so as to avoid getting the default search on pressing of long
	 * menu
	 */
	@Override
	public boolean onSearchRequested() {
		// Returning false suppresses the system search UI.
		return false;
	}

	@Override
	protected void onPause() {
		// Clearing focus here hides the keyboard before the screen pauses.
		if (searchBox != null && searchBox.hasFocus()) {
			searchBox.clearFocus();
		}
		super.onPause();
	}

	/**
	 * This method does the re-drawing of the list items
	 */
	protected void render() {
		// An empty query always leaves an empty list.
		if (AndroidUtils.isEmpty(searchText))
			adapterObjects.clear();
		if (getListView().getAdapter() != null) {
			((BaseAdapter) getListView().getAdapter()).notifyDataSetChanged();
		}
		ViewHighlightController.enableHighlightForList(getListView(),
				R.id.roster_entry_border);
		// Only a show-more page scrolls, to the start of the last block of 25.
		if (isShowMoreCalled) {
			int firstItemIndexInList = calculateFirstItemIndex(adapterObjects
					.size());
			if (-1 != firstItemIndexInList) {
				getListView().setSelectionFromTop(firstItemIndexInList, 0);
			}

		}
	}

	/**
	 * Returns the start of the last block of 25 rows, or -1 when empty: 60 gives quotient 2,
	 * remainder 10, so 50; 50 gives 2 and 0, so 25; 25 and below give 0; 0 gives -1.
	 */
	private int calculateFirstItemIndex(int dataListsize) {
		int firstItemPosition = 0;
		if (dataListsize > 25) {
			int quotient = dataListsize / 25;
			int mod = dataListsize % 25;
			if (quotient != 0) {
				if (mod == 0) {
					firstItemPosition = (quotient - 1) * 25;
				} else {
					firstItemPosition = quotient * 25;
				}
			}
		} else {
			if (dataListsize == 0) { 
				firstItemPosition = -1;
			} else {
				firstItemPosition = 0;
			}
		}
		return firstItemPosition;
	}

	/**
	 * The empty view is attached only when shown, so an empty list otherwise displays nothing.
	 */
	private void showEmptyText(boolean show) {
		if (show) {
			emptyTextView.setVisibility(View.VISIBLE);
			getListView().setEmptyView(emptyTextView);
		} else {
			emptyTextView.setVisibility(View.GONE);
			getListView().setEmptyView(null);
		}
	}

	private void showLoading(boolean show) {
		if (show) {
			actionBar.startProgress();
		}else {
			actionBar.stopProgress();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Depends on each row view's tag holding a DirectoryResultEntry whose username becomes the
		// contact id.
		DirectoryResultEntry resultEntry = (DirectoryResultEntry) view.getTag();
		String contactId = resultEntry.getString("username");

		final Intent intent = new Intent();
		intent.setAction("com.zaldenex.poweredbydub.assoc.intent.action.DirectoryDetailsRootVC");
		intent.putExtra("back_button_name", getString(R.string.directory));
		String whichModuleUrl = "directorymodule"; 

		com.zaldenex.poweredbydub.assoc.model.Module module = ApplicationContextManager
				.getInstance().getConfig().get(whichModuleUrl);
		// The id is added as the k parameter, with & when the url already has a query, so a url of
		// base?a=1 with id abc becomes base?a=1&k=abc, and one with no query string becomes
		// base?k=abc.
		String url = module.getString("url", "");
		if (url != null) {
			String modifiedUrl = "";
			if (url.contains("?")) {
				modifiedUrl = url + "&k=" + contactId;
			} else {
				modifiedUrl = url + "?k=" + contactId;
			}
			intent.putExtra("url", modifiedUrl); 

			startActivity(intent);
		}
	}

	@Override
	public void handleResponse(Object o) {
		// A Response marks an error or empty payload; in that case only the dialog is dismissed
		// and the rows are left as they are.
		showLoading(false);
		if (o instanceof Response) {
			Response response = (Response) o;

			if (response.isError() || response.getErrorText() != null) {
				showProgressDialog(false, 0, 0);
			} else if (response.getPayload() == null) {
				showProgressDialog(false, 0, 0);
			}
		} else {
			if (o instanceof Vector<?>) {
				// A fresh search replaces the rows, while a show-more page is appended to them.
				if (!isShowMoreCalled) {
					adapterObjects.clear();
				}
				adapterObjects.addAll((Vector<?>) o);
				showProgressDialog(false, 0, 0);
				render();
				
			}
		}
		// The empty text appears only after a fresh search, so a show-more page with no new rows
		// keeps the current list.
		if (!isShowMoreCalled) {
			if (adapterObjects.size() == 0) {
				showEmptyText(true);
			}
		}
	}

	/**
	 * Initializing the options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.directory_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.search:
			// Search from the menu runs the same fresh search as the editor action; an empty box
			// resets instead.
			searchText = searchBox.getText().toString();
			if (!AndroidUtils.isEmpty(searchText)) {
				pageIndex = 0;
				showLoading(true);
				showEmptyText(false);
				adapterObjects.clear();
				isShowMoreCalled = false;
				if (getListView().getAdapter() != null) {
					((BaseAdapter) getListView().getAdapter()).notifyDataSetChanged();
				}
				searchMgr.getSearchResult(searchText, pageIndex,DirectorySearchScreen.this);
				showMoreText = searchText;
				pageIndex += 25;
				if (searchBox != null && searchBox.hasFocus()) {
					searchBox.clearFocus();
				}
			} else {
				resetSearch();
			}
			break;
		case R.id.showmore:
			// Show more needs both current box text and a query from a started search; otherwise
			// the screen is reset.
			if (!AndroidUtils.isEmpty(searchText) && showMoreText != null) {
				isShowMoreCalled = true;
				showEmptyText(false);
				showLoading(true);
				searchMgr.getSearchResult(showMoreText, pageIndex,DirectorySearchScreen.this);
				// The offset moves ahead by 25 as soon as the request is sent, before any response
				// arrives.
				pageIndex += 25;
				if (searchBox != null && searchBox.hasFocus()) {
					searchBox.clearFocus();
				}
			} else {
				resetSearch();
			}
			break;
		default:
			break;
		}
		// The item is still passed to the default handling, and its result is returned.
		return super.onOptionsItemSelected(item);
	}
}
