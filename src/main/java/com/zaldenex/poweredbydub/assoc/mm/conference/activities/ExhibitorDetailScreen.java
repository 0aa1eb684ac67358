/*
 * Shows one exhibitor's name, HTML description and booth numbers, and routes the map button. init
 * reads the selection from ExhibitorManager and builds the booth text from the booths' venue keys.
 * It also wires the map button, a two-child flipper that toggles the description, and the back
 * button. render then fills the views. With a single booth the map button opens the map directly;
 * otherwise it opens the booth-list screen, which reads the same manager selection. onDestroy
 * clears that selection.
 */
package com.zaldenex.poweredbydub.assoc.mm.conference.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldenex.framework11.model.Booths;
import com.zaldenex.framework11.model.Exhibitors;
import com.zaldenex.framework11.model.FloorPlan;
import com.zaldenex.poweredbydub.assoc.activities.ActivityScreen;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.conference.manager.ExhibitorManager;
import com.zaldenex.poweredbydub.assoc.mm.conference.model.ExhibitorDataItem;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.widgets.SafeViewFlipper;
import com.zaldenex.poweredbydub.assoc.widgets.ViewHighlightController;

import java.util.Hashtable;

public class ExhibitorDetailScreen extends ActivityScreen {

	private static final String TAG = "EXHIBITOR DETAIL SCREEN, ";
	private TextView titleTextView;	
	private TextView boothTextView;
	private TextView exhibitor_booth_label;
	private WebView description;
	private ExhibitorManager exhibitorManager;	
	private ExhibitorDataItem selectedDataItem;
	private ProgressBar progressBar = null;
	private LinearLayout descriptionContainer = null;	
	private SafeViewFlipper descriptionFlipper = null;
	private RelativeLayout viewOnMapButton = null;
	/**
	 * Filled in init and read by render, which shows it only when it is longer than one character.
	 */
	private String boothNumber = "";
	
	@Override
	public void init() {
		
		exhibitorManager = ExhibitorManager.getInstance();
		// ExhibitorScreen stores this selection before starting this screen, and both init and
		// render read it.
		selectedDataItem = exhibitorManager.getSelectedDataItem();
		
		description = (WebView) findViewById(R.id.description);		
		boothTextView = (TextView) findViewById(R.id.exhibitor_booth_text);
		exhibitor_booth_label = (TextView) findViewById(R.id.exhibitor_booth_label);		
		titleTextView = (TextView) findViewById(R.id.exhibitor_title);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);	
		viewOnMapButton = (RelativeLayout) findViewById(R.id.view_on_map_button);
		descriptionContainer = (LinearLayout) findViewById(R.id.exhibitor_description_container);
		
		ViewHighlightController.enableHighlight(viewOnMapButton);	
		
		Exhibitors.Item item = (Exhibitors.Item) selectedDataItem.get();	
		final Booths booths = item.getBooths(); 
		
		// The map button is made visible only here, when at least one booth exists.
		if(booths != null && booths.getChildren().length > 0) {
			
			Booths.Item[] items = booths.getChildren();
			
			int totalBooths = items.length;
			
			for(int i = 0; i < totalBooths; i++) {
				String boothNo = items[i].getVenueKey();
				
				if(!AndroidUtils.isEmpty(boothNo)) {
					// Keeps each venue key from index 5 onward as the displayed booth number, so
					// keys need at least five characters or substring throws.
					boothNo = boothNo.substring(5);
					// Each number is appended with a ", " prefix, and the leading comma is removed
					// below.
					boothNumber = new StringBuilder(boothNumber).append(", ").append(boothNo).toString();
				}
			}
			
			// With booths 12 and 14 the loop builds ", 12, 14". Deleting the first comma leaves "
			// 12, 14", which keeps a leading space. Booths without venue keys leave it empty.
			StringBuilder builder = new StringBuilder(boothNumber);
			if (builder.indexOf(",") >= 0) {
				builder.deleteCharAt(builder.indexOf(","));
			}
			boothNumber = builder.toString();
			
			viewOnMapButton.setVisibility(View.VISIBLE);
		}			
		
		// booths is final so the listener can use it, and each click re-reads its children.
		viewOnMapButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Booths.Item[] boothArray = booths.getChildren();
				
				// Exactly one booth opens the map directly. Any other count, including zero, opens
				// the booth list screen instead.
				if(boothArray.length == 1) {
				
					Hashtable boothInfo = exhibitorManager.getBoothDetail(boothArray[0].getVenueKey());
					
					if(boothInfo != null) {
						
						FloorPlan obj = new FloorPlan(boothInfo);
					 	
						String[] boothCoords = obj.getCoords();
						
						// Takes x and y from the first two coordinate entries.
						String coord_x = boothCoords[0];
						String coord_y = boothCoords[1];						
						
						// Uses the same keys and values that ExhibitorBoothList sends for a booth.
						Bundle data = new Bundle();
						data.putString("image", obj.getImage());
						data.putString("data", "conferenceNews");
						data.putString("coord_x", coord_x);
						data.putString("coord_y", coord_y);
						data.putString("buttonText", "Back");
						data.putString("webViewHeader","Map");
						
						viewOnMap(data);
						
					} else {
						Toast.makeText(ExhibitorDetailScreen.this, "Map data for this booth is not available right now..", Toast.LENGTH_SHORT).show();
					}			
				} else {
					
					Intent navigatateToBoothList = new Intent();
					navigatateToBoothList.setAction("com.zaldenex.poweredbydub.assoc.intent.action.ExhibitorBoothListRootVC");
					startActivity(navigatateToBoothList);		
				}
			}
		});
		
		// The description starts expanded: showNext moves the flipper from child 0 to child 1 and
		// the WebView is shown. Tapping child 0 repeats this, and tapping child 1 goes back and
		// hides the WebView.
		descriptionFlipper = (SafeViewFlipper) findViewById(R.id.descriptionFlipper);
		descriptionFlipper.showNext();	
		description.setVisibility(View.VISIBLE);
		
		descriptionFlipper.getChildAt(0).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				descriptionFlipper.showNext();
				description.setVisibility(View.VISIBLE);					
			}
		});
		
		descriptionFlipper.getChildAt(1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				descriptionFlipper.showPrevious();	
				description.setVisibility(View.GONE);					
			}
		});	
		Button backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();				
			}
		});
		
		// Everything shown is already loaded locally, so the progress bar is hidden before render.
		showLoading(false);

		render();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared selection when this screen is destroyed. ExhibitorScreen also clears
		// it in its own onDestroy.
		exhibitorManager.setSelectedDataItem(null);
	}

	private void render() {
		
		if(selectedDataItem != null) {
			Exhibitors.Item exhibitor = (Exhibitors.Item) selectedDataItem.getModel();									
			
			titleTextView.setText(exhibitor.getName());			
			
			if(!AndroidUtils.isEmpty(exhibitor.getDescription())) {
				// Loads the description as UTF-8 HTML. An empty description hides the whole
				// container instead.
				description.loadDataWithBaseURL("fake://notused", exhibitor.getDescription(), "text/html", "utf-8", null);
			} else {
				descriptionContainer.setVisibility(View.GONE);
			}
			
			// Any booth makes the text at least two characters long, for example " 12" has length
			// 3 and is shown. An empty string hides the label.
			if(boothNumber.length() > 1) {				
				boothTextView.setText(boothNumber);
				boothTextView.setVisibility(View.VISIBLE);
			} else {
				// Only the label is hidden here, and the booth text view keeps whatever visibility
				// the layout gives it.
				exhibitor_booth_label.setVisibility(View.GONE);
			}
			
		} else {
			Log.e("ExhibitorDetailScreen ", "SelectedDataItem cannot be bull");
		}
	}
	
	private void showLoading(boolean show) {
		if(!show) {
			progressBar.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	private void viewOnMap(Bundle data) {
		
		Intent intent_navigation = new Intent();
		intent_navigation.setAction("com.zaldenex.poweredbydub.assoc.intent.action.CustomStaticWebViewRootVC");			
		intent_navigation.putExtras(data);
		startActivity(intent_navigation);
	}
}
