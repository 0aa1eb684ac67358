/*
 * Lists notifications for either the app or a conference, chosen by the "data" extra
 * ("application" or "conference"), which also sets the green styling and back title for
 * conferences. init reuses notifications the matching manager singleton already holds, or starts a
 * spinner and asks that manager to load, passing this screen as the callback. handleResponse posts
 * its work to the handler, refills the shared objects list, and calls render to stop the spinner
 * and refresh the adapter. Tapping a row packs the item's fields and position into a bundle and
 * starts the activity registered for the notification-details intent action; the refresh menu item
 * clears the list and forces a reload.
 */
package com.zaldenex.poweredbydub.assoc.mm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldenex.framework11.model.Notifications;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.poweredbydub.assoc.activities.ActivityListScreen;
import com.zaldenex.poweredbydub.assoc.activities.adapters.SimpleListAdapter;
import com.zaldenex.poweredbydub.assoc.application.DubIntents;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.common.Utils;
import com.zaldenex.poweredbydub.assoc.conference.manager.ConferenceNotificationManager;
import com.zaldenex.poweredbydub.assoc.manager.NotificationsManager;
import com.zaldenex.poweredbydub.assoc.mm.conference.model.ConferenceNotificationDataItem;
import com.zaldenex.poweredbydub.assoc.mm.model.NotificationDataItem;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.DataItem;
import com.zaldenex.poweredbydub.assoc.widgets.ActionBar;
import com.zaldenex.poweredbydub.assoc.widgets.ViewHighlightController;

import java.text.DateFormat;
import java.util.Date;

public class NotificationsScreen extends ActivityListScreen implements AdapterView.OnItemClickListener {

    private static final String TAG = "NOTIFICATION SCREEN, ";

	private NotificationsManager notificationManager;
	private ConferenceNotificationManager conNotificationManager = null;
	private ActionBar actionBar = null;
	/**
	 * Number of listed rows as of the last render, used for the "N of M" title extra.
	 */
	private int size;

    private String data = null;
    /**
     * Row layout resource from metaData; stays 0 when "adapter-entry-resId" is not configured.
     */
    private int layoutEntryresID = 0;
    private SimpleListAdapter adapter = null;
    /**
     * Created in init, so it posts to that thread's looper; handleResponse relies on it to touch
     * views.
     */
    private Handler handler = null;
    private LinearLayout changableLayout = null;
    private TextView emptyView = null;
	@Override
	public void init() {
		this.data = getIntent().getStringExtra("data");
		this.actionBar = (ActionBar)findViewById(R.id.topbar);
		this.changableLayout = (LinearLayout)findViewById(R.id.layout_notification);
		
		this.emptyView = (TextView)findViewById(android.R.id.empty);
		this.emptyView.setText("Loading...");
		this.handler = new Handler(); 
	    if(!this.metaData.isEmpty() && this.metaData.containsKey("adapter-entry-resId")){
            this.layoutEntryresID = (Integer)this.metaData.get("adapter-entry-resId");
        }
	    
	    if(!AndroidUtils.isEmpty(this.data)){
	    	if(this.data.equals("conference")){
	    		this.changableLayout.setBackgroundResource(R.drawable.green_linear_gradient_background);	
	    		this.actionBar.setBackgroundResource(R.drawable.green_linear_gradient_background);
	    	}
	    }
		this.notificationManager = NotificationsManager.getInstance();
		this.conNotificationManager = ConferenceNotificationManager.getInstance();
	    // The adapter shares this.objects, so every change to objects must be followed by
	    // notifyDataSetChanged, which render does.
	    this.adapter = new SimpleListAdapter(this,this.objects,null,this.layoutEntryresID);
        
		getListView().setAdapter(this.adapter); 
		getListView().setOnItemClickListener(this);
		
		if(!AndroidUtils.isEmpty(this.data) && this.data.equalsIgnoreCase("conference")){
			this.actionBar.setBackTitle("More");
			// Notifications the manager already holds are shown at once; otherwise a load starts
			// and its result arrives through handleResponse. The flag passed is false here and
			// true from refresh.
			if(this.conNotificationManager.getNotifications().size() == 0){
				this.startSpinner();
				this.conNotificationManager.getNotifications(false,this);
			} else {
				this.objects.addAll(this.conNotificationManager.getNotifications());
				render();
			}
		} else if(!AndroidUtils.isEmpty(this.data) && this.data.equalsIgnoreCase("application")){
			if(this.notificationManager.getNotifications() == null || this.notificationManager.getNotifications().size() == 0){
				this.startSpinner();
				this.notificationManager.load(false,this);
			} else {
				this.objects.addAll(this.notificationManager.getNotifications());
				render();
			}
		}
	}
	@Override
	public void handleResponse(final Object response) {
		// Clears objects first, so repeated responses do not duplicate rows. An error response
		// whose error text is "notifications" copies the matching manager's list; any other error
		// text shows the empty view; a non-error response with a null payload also shows it.
		Runnable r = new Runnable(){
			@Override
			public void run(){
		    	NotificationsScreen.this.emptyView.setText("No results found.");
		    	NotificationsScreen.this.objects.clear();
		    	Log.d(TAG, "HANDLING RESPOSING.");
		    	if(response != null){
			    	if(((Response)response).isError() || ((Response)response).getErrorText() != null){
				    	if("notifications".equalsIgnoreCase(((Response)response).getErrorText())){
				    		Log.d(TAG, "HAS NOTIFICATION.");
				    		NotificationsScreen.this.emptyView.setVisibility(View.GONE);
				    		if(!AndroidUtils.isEmpty(NotificationsScreen.this.data) && 
						    		NotificationsScreen.this.data.equalsIgnoreCase("application"))
				    			NotificationsScreen.this.objects.addAll(NotificationsScreen.this.notificationManager.getNotifications());
				    		else if(!AndroidUtils.isEmpty(NotificationsScreen.this.data) &&
				    			NotificationsScreen.this.data.equalsIgnoreCase("conference"))
				    			NotificationsScreen.this.objects.addAll(NotificationsScreen.this.conNotificationManager.getNotifications());	
				    	} else {
				    		Log.d(TAG, "NO NOTIFICATION.");
				    		NotificationsScreen.this.emptyView.setVisibility(View.VISIBLE);
				    	}
			    	} else {
			    		if(((Response)response).getPayload() == null)
			    			NotificationsScreen.this.emptyView.setVisibility(View.VISIBLE);
			    	}
		    	} else {
		    		Log.d(TAG, "RESPONSE IS NULL.");
		    		NotificationsScreen.this.emptyView.setVisibility(View.VISIBLE);
		    	}
		    	// Runs on every path, so the spinner stops even after a failure or a null
		    	// response.
		    	NotificationsScreen.this.render();
			}
		};
		this.handler.post(r);
	}
	private void render(){
		this.size = this.objects.size();
		this.stopSpinner();
        this.adapter.notifyDataSetChanged();
        ViewHighlightController.enableHighlightForList(getListView(), R.id.roster_entry_border);
        ViewHighlightController.enableFocusHighlightForList(getListView(), R.id.roster_entry_border);
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The selected DataItem comes from the tapped row's view tag, not from objects.
		DataItem selectedObject = (DataItem) view.getTag();
        Intent navigationIntent = new Intent();
        Notifications.Item item = null;

		String notificationsIntent = DubIntents.getDubIntent("NotificationDetailsRootVC");
		if(this.data.equalsIgnoreCase("conference")){
			ConferenceNotificationDataItem nDataItem = (ConferenceNotificationDataItem)selectedObject;
			item = (Notifications.Item)nDataItem.get();
		} else if(this.data.equalsIgnoreCase("application")){
			NotificationDataItem nDataItem = (NotificationDataItem)selectedObject;
            item = (Notifications.Item)nDataItem.get();
		}
		
		Bundle bundle = new Bundle();

		if (item.getDescription()!=null)
			bundle.putString("description", item.getDescription());
		// A start date of 0 counts as unset, so the "date" and "since" extras are left out.
		if (0L != item.getStartDate()) {
			bundle.putString("date", DateFormat.getInstance()
				.format(new Date(item.getStartDate())));
			bundle.putString("since", Utils.getSince(System.currentTimeMillis(),
					item.getStartDate()));
		}
		if (item.getDescriptionDetails()!=null)
			bundle.putString("details", item.getDescriptionDetails());
		if (item.getHyperlink()!=null) {
			bundle.putString("url", item.getHyperlink());
			if (item.getLinkLabel()!=null)
				bundle.putString("label", item.getLinkLabel());
		}
		// Uses the zero-based position, so the first of 5 rows gives "0 of 5".
		bundle.putString("title", new StringBuilder(
				String.valueOf(position)).append(" of ")
				.append(size).toString());
		// Row position matches the manager's list order because objects was filled by addAll from
		// that list.
		bundle.putInt("index", position);
		
		if(!AndroidUtils.isEmpty(this.data) && this.data.equalsIgnoreCase("conference"))
			bundle.putString("navigation", "fromConference");
				
		navigationIntent.putExtras(bundle);
		navigationIntent.setAction(notificationsIntent);
		startActivity(navigationIntent);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {  
    	// Falls back to the common menu unless metaData supplies "home-menu-resId".
    	int menuResId = R.menu.common_menu;
    	if(this.metaData.containsKey("home-menu-resId")){
    		menuResId = (Integer)this.metaData.get("home-menu-resId");
    	}
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(menuResId, menu);
	    return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	        // Handle item selection
	        switch (item.getItemId()) {
	        // Refresh empties the list, shows "Loading..." and forces a reload from the matching
	        // manager; the reply comes back through handleResponse.
	        case R.id.refresh:
	        	this.startSpinner();
	            this.objects.clear();
	    		this.emptyView.setVisibility(View.VISIBLE);
	            this.emptyView.setText("Loading...");
	            this.adapter.notifyDataSetChanged();
	            if(!AndroidUtils.isEmpty(NotificationsScreen.this.data) && 
			    		NotificationsScreen.this.data.equalsIgnoreCase("conference")){
	            	if(this.conNotificationManager != null)
	            		this.conNotificationManager.getNotifications(true,this);
	            } else if(!AndroidUtils.isEmpty(NotificationsScreen.this.data) && 
			    		NotificationsScreen.this.data.equalsIgnoreCase("application")){
	            	if(this.notificationManager != null)
	            		this.notificationManager.load(true,this);
	            }
	            break;
	        default:
	            break;
	        }
	        // Every item, refresh included, also goes to the superclass handler, whose result is
	        // returned.
	        return super.onOptionsItemSelected(item);
	}
	private void startSpinner() {
		this.actionBar.startProgress();		
	}
	private void stopSpinner() {
		this.actionBar.stopProgress();		
	}
	
}
