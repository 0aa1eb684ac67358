/*
 * Lists the "messages" news groups in an expandable list and opens a tapped entry in a web view
 * screen. init asks a new NewsManager for the groups with this screen as the callback.
 * handleResponse stops the spinner and, on a success with no payload, takes the manager's
 * non-empty groups; render then sorts them and builds the adapter. The refresh menu item empties
 * the current list and asks again. The group last tapped is expanded again on resume, and the
 * adapter is detached on destroy.
 */
package com.zaldenex.poweredbydub.assoc.mm.activities;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.zaldenex.framework11.model.News;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.poweredbydub.assoc.activities.ActivityExpandableListScreen;
import com.zaldenex.poweredbydub.assoc.activities.adapters.SimpleExpandableListAdapter;
import com.zaldenex.poweredbydub.assoc.application.DubIntents;
import com.zaldenex.poweredbydub.assoc.manager.LoginManager;
import com.zaldenex.poweredbydub.assoc.manager.NewsManager;
import com.zaldenex.poweredbydub.assoc.manager.comparator.GroupComparator;
import com.zaldenex.poweredbydub.assoc.mm.model.NewsDataItem;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.DataGroup;
import com.zaldenex.poweredbydub.assoc.model.DataItem;
import com.zaldenex.poweredbydub.assoc.widgets.ActionBar;
import com.zaldenex.poweredbydub.assoc.widgets.ViewHighlightController;

import java.util.Collections;
import java.util.List;

public class MessagesScreen extends ActivityExpandableListScreen {

	/**
	 * Created in init; before init it is null, which onOptionsItemSelected checks.
	 */
	private NewsManager newsManager;
	private View emptyView = null;
	private LoginManager loginManager = LoginManager.getInstance();
	/**
	 * Group of the last tapped child; -1 means none, so onResume expands nothing.
	 */
	private int mSelectedGroup = -1;
	/**
	 * Set by render; refresh calls it only after finding messagesGroups non-empty, which happens
	 * only once render has built an adapter.
	 */
	private BaseExpandableListAdapter baseAdapter = null;
	private List<DataGroup> messagesGroups = null;

	@Override
	public void init() {

		actionBar = (ActionBar) findViewById(R.id.topbar);
		emptyView = findViewById(android.R.id.empty);
		emptyView.setVisibility(View.GONE);

		newsManager = new NewsManager();
		startSpinner();

		// get the news groups, whether or not they are previously filled.
		newsManager.getNewsGroups(false, "messages", this);

	}

	@Override
	public void handleResponse(Object object) {

		this.stopSpinner();

		if (object instanceof Response) {

			Response response = (Response) object;
			// On error the empty view is shown and any list already built stays on screen.
			if (response.isError() || response.getErrorText() != null) {

				// display the empty view
				emptyView.setVisibility(View.VISIBLE);

				return;

			} else {

				Object payload = response.getPayload();

				// A success with a non-null payload changes nothing here.
				if (payload == null) {
					messagesGroups = newsManager.getNonEmptyNewsGroup();
					render();
				}
				

			}
		}
	}

	protected void render() {
		// A null or empty group list shows the empty view and keeps whatever adapter was set
		// before.
		if (messagesGroups == null || messagesGroups.size() <= 0) {

			View v = findViewById(android.R.id.empty);
			v.setVisibility(View.VISIBLE);
		} else {
			View v = findViewById(android.R.id.empty);
			v.setVisibility(View.GONE);

			// GroupComparator fixes the group order before the adapter is built over the list.
			Collections.sort(messagesGroups, new GroupComparator());

			// 0 is passed to the adapter when metadata names no layout.
			int layoutEntryresID = 0;
			int layoutGroupresID = 0;
			if (!metaData.isEmpty()) {
				if (metaData.containsKey("adapter-group-resId")) {
					Integer integerValue = (Integer) metaData
							.get("adapter-group-resId");
					layoutGroupresID = integerValue.intValue();
				}
				if (metaData.containsKey("adapter-entry-resId")) {
					Integer integerValue = (Integer) metaData
							.get("adapter-entry-resId");
					layoutEntryresID = integerValue.intValue();
				}
			}

			final SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(
					this, messagesGroups, layoutEntryresID, layoutGroupresID);
			
			ExpandableListView expandableListView = getExpandableListView();
			
			ViewHighlightController.enableHighlightForExpandableList(expandableListView, R.id.item_entry_border);
			
			
			expandableListView.setAdapter(adapter);
			// save the base adapter for later use, to refresh the list
			baseAdapter = adapter;

			// The static adapter in NewsDataItem points to this list's adapter and is replaced on
			// each render.
			NewsDataItem.setBaseAdapter(adapter);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		super.onChildClick(parent, v, groupPosition, childPosition, id);

		String newsDetailsIntent = DubIntents
				.getDubIntent("CustomWebViewRootVC");
		// Remembered so onResume can expand this group again after the detail screen closes.
		mSelectedGroup = groupPosition;
		// Metadata may name another action; an empty one makes the click do nothing but still
		// return true.
		if (!metaData.isEmpty() && metaData.containsKey("CustomWebViewRootVC")) {
			newsDetailsIntent = (String) metaData.get("CustomWebViewRootVC");
		}

		if (newsDetailsIntent != null && newsDetailsIntent.length() > 0) {

			@SuppressWarnings("unchecked")
			DataItem item = (DataItem) v.getTag();
			News.Item news = (News.Item) item.get();

			Intent i = new Intent();
			i.setAction(newsDetailsIntent);
			// setPackage limits the action to components of this app.
			i.setPackage(getPackageName());
			i.putExtra("url", news.getLink());
			i.putExtra("buttonText", "Messages");
			i.putExtra("userID", loginManager.getCredentials().getUser());
			i.putExtra("password", loginManager.getCredentials().getPassword());
			i.putExtra("webViewHeader", "Detail");
			
			startActivity(i);
		}

		return true; // to not execute the default action
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mSelectedGroup >= 0) {
			ExpandableListView v = getExpandableListView();
			if (v != null) {
				v.expandGroup(mSelectedGroup);
			}
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {

		int menuResId = R.menu.common_menu;
		// Metadata can swap in another menu resource; its refresh item must keep the R.id.refresh
		// id to be handled below.
		if (metaData.containsKey("home-menu-resId")) {
			Integer integerValue = (Integer) metaData.get("home-menu-resId");
			menuResId = integerValue;
		}
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(menuResId, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.refresh:
			if (newsManager != null) {
				// Clearing before the reload hides stale groups while the spinner runs.
				if (messagesGroups != null && messagesGroups.size() > 0) {
					messagesGroups.clear();
					baseAdapter.notifyDataSetChanged();
					
					View v = findViewById(android.R.id.empty);
					v.setVisibility(View.GONE);
				}

				startSpinner();
				// Passes true where init passed false; the reply comes back through
				// handleResponse, which stops the spinner.
				newsManager.getNewsGroups(true, "messages", this);
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// clear the list adapter
		getExpandableListView().setAdapter((ExpandableListAdapter) null);
	}
	
}
