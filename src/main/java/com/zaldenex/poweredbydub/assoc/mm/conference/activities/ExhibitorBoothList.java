/*
 * Lists the booths of the exhibitor currently selected in the shared ExhibitorManager and opens a
 * floor-plan map for a tapped booth. init reads that selection and wraps each booth in a list data
 * item in the inherited objects list. It then binds the adapter. A tap looks up the booth's detail
 * by venue key through the same manager. When coordinates exist, it sends the map image and x/y
 * values in a Bundle with an implicit intent. The selection must already be set when the screen
 * starts, because init dereferences it directly.
 */
package com.zaldenex.poweredbydub.assoc.mm.conference.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zaldenex.framework11.model.Booths;
import com.zaldenex.framework11.model.Exhibitors;
import com.zaldenex.framework11.model.FloorPlan;
import com.zaldenex.poweredbydub.assoc.activities.ActivityListScreen;
import com.zaldenex.poweredbydub.assoc.activities.adapters.SimpleListAdapter;
import com.zaldenex.poweredbydub.assoc.conference.manager.ExhibitorManager;
import com.zaldenex.poweredbydub.assoc.mm.conference.model.ExhibitorBoothListDataItem;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.DataItem;
import com.zaldenex.poweredbydub.assoc.widgets.ViewHighlightController;

import java.util.Hashtable;

public class ExhibitorBoothList extends ActivityListScreen {
	
	private static final String TAG = "EXHIBITOR BOOTH LIST, ";	
	private SimpleListAdapter mListAdapter = null;
	private ExhibitorManager manager = null;
	private ProgressBar progressBar = null;
	
	@Override
	public void init() {
		
		manager = ExhibitorManager.getInstance();
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		Button btnBack = (Button) findViewById(R.id.backButton);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		int adapterlayoutResId = R.layout.list_item_entry;
		
		// The screen's metaData can replace the default row layout with a value stored under
		// adapter-entry-resId, and the cast requires that value to be an Integer.
		if(!metaData.isEmpty() && metaData.containsKey("adapter-entry-resId")) {
			adapterlayoutResId = (Integer) metaData.get("adapter-entry-resId");
		}		
			
		// The manager's selected item is read, and its model is cast to Exhibitors.Item.
		Exhibitors.Item item = (Exhibitors.Item) manager.getSelectedDataItem().get();				
			
		Booths boothList = item.getBooths();
		
		// An exhibitor with no booths still gets an adapter, just over an empty list.
		if(boothList != null) {
			Booths.Item[] items = boothList.getChildren();
			
			int totalBooth = items.length;
			
			for(int i = 0; i < totalBooth; i++) {
				
				// The rows go into the inherited objects list before the adapter is built on it.
				objects.add(new ExhibitorBoothListDataItem(items[i]));								
			}
		}			
		
		mListAdapter = new SimpleListAdapter(this, objects, "", adapterlayoutResId);
		
		getListView().setAdapter(mListAdapter);
		ViewHighlightController.enableHighlightForList(getListView(), R.id.roster_entry_border);
		
		// The whole list is built synchronously from local data, so the progress bar is hidden as
		// soon as the list is bound.
		progressBar.setVisibility(View.GONE);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		// The row view's tag is read as that row's DataItem, and its model is treated as a
		// Booths.Item.
		DataItem item = (DataItem) v.getTag();
		
		Booths.Item booth = (Booths.Item) item.get();
		
		// A null detail for the venue key means no map data, which shows a toast instead of the
		// map.
		Hashtable boothInfo = manager.getBoothDetail(booth.getVenueKey());
		
		if(boothInfo != null) {
			
			FloorPlan obj = new FloorPlan(boothInfo);
				
			String[] boothCoords = obj.getCoords();
			
			// The first two coordinate entries are used as x and y.
			if(boothCoords != null && boothCoords.length > 0) {
				
				String coord_x = boothCoords[0];
				String coord_y = boothCoords[1];
								
				Bundle data = new Bundle();
				data.putString("image", obj.getImage());
				data.putString("coord_x", coord_x);
				data.putString("coord_y", coord_y);
				data.putString("buttonText", "Back");
				data.putString("webViewHeader","Map");
				data.putString("data", "conferenceNews");
								
				viewOnMap(data);											
				
			} else {
				Toast.makeText(this, "No Coords to point on map..", Toast.LENGTH_SHORT).show();
			}			
		} else {
			Toast.makeText(this, "Map data for this booth is not available right now..", Toast.LENGTH_SHORT).show();
		}	
		// The superclass handler runs after the booth handling, whichever branch was taken.
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * The intent names only an action string, so the activity that opens is whichever one the
	 * manifest resolves for it.
	 */
	private void viewOnMap(Bundle data) {
		
		Intent intent_navigation = new Intent();
		intent_navigation.setAction("com.zaldenex.poweredbydub.assoc.intent.action.CustomStaticWebViewRootVC");			
		intent_navigation.putExtras(data);
		startActivity(intent_navigation);
	}
}
