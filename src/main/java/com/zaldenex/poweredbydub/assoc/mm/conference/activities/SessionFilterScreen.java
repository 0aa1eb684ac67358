/*
 * Shows the session tracks from SessionsManager as a pick list headed by a "View ALL Sessions"
 * entry, and hands the tapped track back to the screen that opened it. init builds the adapter
 * over the inherited objects collection, fills that collection with a sorted copy of the
 * categories, then calls render to refresh the list. onItemClick stores the choice in
 * SessionsFilterDataItem's static selection and finishes with result code 100 and a
 * "selectedTrack" extra.
 */
package com.zaldenex.poweredbydub.assoc.mm.conference.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.zaldenex.poweredbydub.assoc.activities.ActivityListScreen;
import com.zaldenex.poweredbydub.assoc.activities.adapters.SimpleListAdapter;
import com.zaldenex.poweredbydub.assoc.conference.manager.SessionsManager;
import com.zaldenex.poweredbydub.assoc.manager.comparator.SessionTrackListComparator;
import com.zaldenex.poweredbydub.assoc.mm.conference.model.SessionsFilterDataItem;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.widgets.ViewHighlightController;

import java.util.Collections;
import java.util.Vector;

public class SessionFilterScreen extends ActivityListScreen implements AdapterView.OnItemClickListener {
	
	private Button btnBack = null;
	
	private SimpleListAdapter listAdapter = null;
	
	private SessionsManager sessionMgr = SessionsManager.getInstance();
	
	@Override
	public void init() {
		btnBack = (Button) findViewById(R.id.btnBack);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Stays zero unless the activity metadata supplies "adapter-entry-resId"; the value
		// becomes the adapter's row layout.
		int adapterEntryResId = 0;
		
		if (!this.metaData.isEmpty() && this.metaData.containsKey("adapter-entry-resId")) {
			adapterEntryResId = (Integer)this.metaData.get("adapter-entry-resId");
		}
		
		// The adapter wraps this.objects itself, so the list shows the refill below once render
		// notifies it.
		this.listAdapter = new SimpleListAdapter(this,this.objects,"",adapterEntryResId);
		
		this.getListView().setAdapter(this.listAdapter);
		this.getListView().setOnItemClickListener(this);
		
		this.objects.clear();
		// With no categories the list stays empty, without even the "View ALL Sessions" entry.
		if (!this.sessionMgr.getCatetories().isEmpty()) {
			// Sorting a copy leaves the manager's own category collection in its original order.
			Vector<Object> tempObj = new Vector<Object>();
			tempObj.addAll(this.sessionMgr.getCatetories());
			Collections.sort(tempObj,new SessionTrackListComparator());
			this.objects.add(new SessionsFilterDataItem("View ALL Sessions"));
			objects.addAll(tempObj);
		}
		
		render();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Rows whose tag is not a SessionsFilterDataItem are ignored, and the screen stays open.
		if (view.getTag() instanceof SessionsFilterDataItem) {
			SessionsFilterDataItem mSessionListDataItem = (SessionsFilterDataItem)view.getTag();
			
			SessionsFilterDataItem.setSelectedSessionTrack(mSessionListDataItem.get().toString());

			((BaseAdapter)this.getListView().getAdapter()).notifyDataSetChanged();
			 
			// Return the selected track to the caller
			Intent intentData = new Intent();
			intentData.putExtra("selectedTrack", SessionsFilterDataItem.getSelectedSessionTrack());
			// Result code 100 is the value both SessionsScreen and SessionsTabGroupActivity test
			// for before they read "selectedTrack".
			this.setResult(100, intentData);
			SessionFilterScreen.this.finish();
		}
	}

	private void render() {
		listAdapter.notifyDataSetChanged();
		
		ViewHighlightController.enableHighlightForList(this.getListView(),R.id.roster_entry_border);
	}
}
