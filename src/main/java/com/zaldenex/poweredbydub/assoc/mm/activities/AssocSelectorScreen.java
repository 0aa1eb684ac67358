/*
 * Shows a list of associations from a plist and lets the user pick one. init builds the list and
 * adapter, shows the progress spinner and raises the fetch under a random id. The matching reply
 * goes through handleResponse(Object), which hides the spinner and adds one row per dict to the
 * objects list shared with the adapter. onItemClick saves the chosen association, clears the held
 * config and opens the home screen in place of this one.
 */
package com.zaldenex.poweredbydub.assoc.mm.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.poweredbydub.assoc.activities.ActivityListScreen;
import com.zaldenex.poweredbydub.assoc.activities.adapters.SimpleListAdapter;
import com.zaldenex.poweredbydub.assoc.application.DubIntents;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.mm.model.SelectorDataItem;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.widgets.ViewHighlightController;

import java.util.Random;

/**
 * Lists the associations of the plist at the "url" extra (an array of dicts with "fullName",
 * "displayName", "url" and "id"), one SelectorDataItem row each. Choosing one stores it as the
 * preferred association (display name, config URL, id) and opens the home screen, which then
 * loads that association's config.
 */
public class AssocSelectorScreen extends ActivityListScreen implements AdapterView.OnItemClickListener {

	/** Id of the list request; only its reply is handled. */
	private int mTracker;

	@Override
	public void init() {
		Button backBtn = (Button) findViewById(R.id.cat_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button closes this screen and returns to the previous one.
				finish();
			}
		});

		// The value stays 0 when the screen's metadata has no "adapter-entry-resId".
		int layoutEntryresID = 0;
		if (!metaData.isEmpty() && metaData.containsKey("adapter-entry-resId")) {
			layoutEntryresID = (Integer) metaData.get("adapter-entry-resId");
		}
		// The adapter shows the inherited objects list, the same list handleResponse appends to,
		// so notifyDataSetChanged shows the new rows.
		SimpleListAdapter adapter = new SimpleListAdapter(this, objects, "", layoutEntryresID);
		getListView().setAdapter(adapter);
		getListView().setOnItemClickListener(this);
		ViewHighlightController.enableHighlightForList(getListView(), R.id.roster_entry_border);

		// The spinner and the "Loading..." text stay until the reply arrives.
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
		((TextView) getListView().getEmptyView()).setText("Loading...");

		// The reply reaches handleResponse(Object) on this screen's thread.
		PubSub pubSub = new PubSub() {
			@Override
			protected void handle(int action, int requestId, Response response) {
				// Only the reply carrying this screen's id is handled, and only once, because the
				// PubSub then unregisters.
				if (action == C.ACTION_FETCHED && requestId == mTracker) {
					unregister(C.ACTION_FETCHED);
					AssocSelectorScreen.this.handleResponse(action, response);
				}
			}
		};
		pubSub.register(C.ACTION_FETCHED);
		mTracker = new Random().nextInt();
		// The list URL comes from the intent's "url" extra.
		pubSub.raise(C.ACTION_FETCH, mTracker, new Request(getIntent().getStringExtra("url")));
	}

	/**
	 * Adds one row per dict of the list; a failed fetch or an empty list leaves "No results found".
	 */
	@Override
	public void handleResponse(Object object) {
		// The spinner is hidden and the empty text set before any check, so a failed or empty
		// fetch shows "No results found".
		findViewById(R.id.progress).setVisibility(View.INVISIBLE);
		((TextView) getListView().getEmptyView()).setText("No results found");
		Response response = (Response) object;
		if (response.isError() || response.getErrorText() != null) {
			return;
		}
		Dictionary list = Dictionary.cast(response.getPayload());
		// The rows are the dicts under the payload's "array" child; without that child nothing is
		// added.
		Dictionary[] institutions = list != null ? list.getChildArray("array") : null;
		if (institutions != null) {
			for (Dictionary institution : institutions) {
				objects.add(new SelectorDataItem(institution));
			}
			((SimpleListAdapter) getListView().getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * Stores the chosen association, drops the config held for the previous one and opens the
	 * home screen in place of this one. A row without a name carries no item and does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		SelectorDataItem item = (SelectorDataItem) v.getTag();
		if (item == null) {
			return;
		}
		ApplicationContextManager.getInstance().getAssocManager().setPreference(item.getString("displayName"),
				item.getString("url"), item.getString("id"));
		// The previous association's config is dropped so that the home screen loads the newly
		// chosen one.
		ApplicationContextManager.getInstance().clear();

		Intent intent = new Intent();
		intent.setAction(DubIntents.getDubIntent("HomeRootVC"));
		// FLAG_ACTIVITY_CLEAR_TOP closes the activities above the home screen if it is already in
		// the stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// Finishing this screen keeps Back from returning to the selector.
		finish();
	}
}
