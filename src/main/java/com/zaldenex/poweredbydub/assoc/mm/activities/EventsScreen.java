/*
 * Loads event groups through EventsManager and shows them in an expandable list, opening a detail
 * screen when an event is tapped. init starts the spinner and passes this screen to the manager
 * with false as the first argument; handleResponse then reads getNonEmptyEventGroup and calls
 * render. The refresh menu item clears the shown list and repeats the request with true. Tapping a
 * child copies the event's fields into intent extras under the keys EventDetailsScreen reads, and
 * the tapped group is expanded again when the screen resumes.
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

import com.zaldenex.framework11.model.Events;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.poweredbydub.assoc.activities.ActivityExpandableListScreen;
import com.zaldenex.poweredbydub.assoc.activities.adapters.SimpleExpandableListAdapter;
import com.zaldenex.poweredbydub.assoc.application.DubIntents;
import com.zaldenex.poweredbydub.assoc.manager.EventsManager;
import com.zaldenex.poweredbydub.assoc.manager.LoginManager;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.DataGroup;
import com.zaldenex.poweredbydub.assoc.model.DataItem;
import com.zaldenex.poweredbydub.assoc.widgets.ActionBar;
import com.zaldenex.poweredbydub.assoc.widgets.ViewHighlightController;

import java.util.List;

/**
 * Activity to render Events page, a List of grouped event data is rendered on
 * this page.
 * 
 */
public class EventsScreen extends ActivityExpandableListScreen {

	/** View reference for Empty Events */
	private View emptyView = null;

	/** EventsManager instance */
	private EventsManager eventManager;

	/** Loginmanager instance */
	private LoginManager loginManager = LoginManager.getInstance();

	/** int value for Expandable list for selected Group */
	private int mSelectedGroup = -1;

	/** BaseExpandableListAdapter instance */
	private BaseExpandableListAdapter baseAdapter = null;

	/** List of EventGroups for Expandable list */
	private List<DataGroup> eventsGroups = null;

	/**
	 * emptyView starts hidden so no empty message shows during the first request; handleResponse
	 * calls stopSpinner to end the spinner started here.
	 */
	@Override
	public void init() {
		actionBar = (ActionBar) findViewById(R.id.topbar);
		emptyView = findViewById(android.R.id.empty);
		emptyView.setVisibility(View.GONE);

		eventManager = new EventsManager();
		startSpinner();
		eventManager.getEventsGroups(false, this);
	}

	@Override
	public void handleResponse(Object object) {
		stopSpinner();
		// Only a Response with no error flag, no error text and a null payload leads to render.
		// Any other object, or a clean Response that carries a payload, changes nothing beyond
		// stopping the spinner.
		if (object instanceof Response) {
			Response response = (Response) object;
			if (!response.isError() && response.getErrorText() == null) {

				if (response.getPayload() == null) {
					eventsGroups = eventManager.getNonEmptyEventGroup();
					render();
				}
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	protected void render() {
		if (eventsGroups != null && eventsGroups.size() > 0) {
			findViewById(android.R.id.empty).setVisibility(View.GONE);
			// Both ids default to 0 when metaData lacks the key and are passed to the adapter as
			// entry then group, the reverse of the order they are read here.
			int layoutGroupresID = 0;
			int layoutEntryresID = 0;
			if (!metaData.isEmpty()) {
				if (metaData.containsKey("adapter-group-resId")) {
					layoutGroupresID = (Integer) metaData
							.get("adapter-group-resId");
				}
				if (metaData.containsKey("adapter-entry-resId")) {
					layoutEntryresID = (Integer) metaData
							.get("adapter-entry-resId");
				}
			}
			SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(
					this, eventsGroups, layoutEntryresID, layoutGroupresID);
			ExpandableListView expandableListView = getExpandableListView();
			ViewHighlightController.enableHighlightForExpandableList(
					expandableListView, R.id.item_entry_border);
			// Kept so the refresh action can notify the adapter after clearing eventsGroups.
			baseAdapter = adapter;
			expandableListView.setAdapter(adapter);
		} else {
			findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		super.onChildClick(parent, v, groupPosition, childPosition, id);

		String eventDetailsIntent = DubIntents.getDubIntent("EventDetailsRootVC");

		// Remembered so onResume can expand this group again when the user returns from the
		// details screen.
		mSelectedGroup = groupPosition;

		if (!metaData.isEmpty() && metaData.containsKey("EventDetailsRootVC")) {
			eventDetailsIntent = (String) metaData.get("EventDetailsRootVC");

		}

		// metaData may override the action; with a null or empty action the tap opens nothing, yet
		// the method still returns true and so consumes the click.
		if ((eventDetailsIntent != null) && (eventDetailsIntent.length() > 0)) {
			// Each child view's tag must be a DataItem wrapping an Events.Item, or these casts
			// throw ClassCastException.
			DataItem item = (DataItem) v.getTag();

			Events.Item event = (Events.Item) item.get();
			Intent navigationIntent = new Intent();
			navigationIntent.setAction(eventDetailsIntent);
			navigationIntent.putExtra("event_title", event.getSummary());

			// Dates are put only when above 0, and EventDetailsScreen reads an absent date as 0,
			// meaning no date.
			if (event.getStartDate() > 0) {
				navigationIntent.putExtra("event_start_date", event
						.getStartDate());
			}
			navigationIntent.putExtra("event_location", event.getLocation());

			if (event.getEndDate() > 0) {
				navigationIntent.putExtra("event_end_date", event.getEndDate());
			}
			navigationIntent.putExtra("event_description", event
					.getDescription());

			navigationIntent.putExtra("event_timezone", event.getTimeZone());

			startActivity(navigationIntent);

		}

		return true;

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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		int menuResId = R.menu.common_menu;

		// A home-menu-resId entry in metaData replaces the default common menu.
		if (metaData.containsKey("home-menu-resId"))
			menuResId = (Integer) metaData.get("home-menu-resId");

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(menuResId, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			if (eventManager != null) {
				// This block runs only after render has seen a non-empty list, which is also when
				// baseAdapter is set, so the notify call has an adapter. Clearing and notifying
				// empties the screen at once, before the new request returns.
				if (eventsGroups != null && eventsGroups.size() > 0) {
					eventsGroups.clear();
					baseAdapter.notifyDataSetChanged();
					emptyView.setVisibility(View.GONE);
				}
				startSpinner();
				eventManager.getEventsGroups(true, this);
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Detach the adapter from the list
		ExpandableListView listView = getExpandableListView();
		// The cast selects setAdapter(ExpandableListAdapter); a bare null would be ambiguous with
		// the ListAdapter overload, which throws on an ExpandableListView.
		listView.setAdapter((ExpandableListAdapter) null);
	}

}
