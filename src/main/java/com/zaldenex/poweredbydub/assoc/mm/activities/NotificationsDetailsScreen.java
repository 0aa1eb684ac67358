/*
 * Shows one notification at a time from a shared feed and lets the user step back and forth with
 * previous and next arrows. The "navigation" extra picks the feed: "fromConference" selects the
 * conference notification manager and a green background, anything else the general manager. init
 * wires the views and reads the starting index; onResume and the arrow handler both call render,
 * which reads the feed entry and fills the title, date, relative time and HTML summary, and sets
 * up an optional action link. The link opens in a browser, using a URL-decoded "destination" query
 * parameter in place of the link when the link's query has one.
 */
package com.zaldenex.poweredbydub.assoc.mm.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaldenex.framework11.model.Notifications;
import com.zaldenex.poweredbydub.assoc.activities.ActivityScreen;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.common.Text;
import com.zaldenex.poweredbydub.assoc.common.Utils;
import com.zaldenex.poweredbydub.assoc.conference.manager.ConferenceNotificationManager;
import com.zaldenex.poweredbydub.assoc.manager.NotificationsManager;
import com.zaldenex.poweredbydub.assoc.mm.conference.model.ConferenceNotificationDataItem;
import com.zaldenex.poweredbydub.assoc.mm.model.NotificationDataItem;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.widgets.ViewHighlightController;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class NotificationsDetailsScreen extends ActivityScreen implements AdapterView.OnItemClickListener, View.OnClickListener{

    /**
     * Zero-based position in feed of the notification on screen; size is the feed's length as read
     * once in init and is not refreshed afterwards.
     */
    private int index = 0;
    private int size = 0;
    private String assignmentDetailsURL;
    /**
     * Query parameters parsed lazily from assignmentDetailsURL; an empty map means "not parsed
     * yet", so getQueryValue parses again, and render clears it whenever a new link is shown.
     */
    private Map<String,String> queryParmMap = new HashMap<String,String>();
	private TextView indexView;
	private WebView summaryView;
	private TextView notificationView;
	private TextView dateView;
	private TextView sinceView;
	private Button navButton;
	private ImageView prevNotification;
	private ImageView nextNotification;
    private NotificationsManager dncNotificationManager;
    private ConferenceNotificationManager confNotificationManager;
    private Vector<Object> feed;
    /**
     * Null or any value other than "fromConference" means the general notification feed.
     */
    private String navigation = null;
    private LinearLayout changableLayout = null;
    private RelativeLayout topbar = null;
    
	@Override
	public void init() {
		this.topbar = (RelativeLayout)findViewById(R.id.topbar);
		this.changableLayout = (LinearLayout)findViewById(R.id.layout_notDetail);
		this.notificationView = (TextView) findViewById(R.id.text1);
		this.dateView = (TextView) findViewById(R.id.text2);
		this.sinceView = (TextView) findViewById(R.id.text3);
		this.summaryView = (WebView) findViewById(R.id.text4);
		this.indexView = (TextView) findViewById(R.id.index_title);
		this.navButton = (Button) findViewById(R.id.backButton);
		this.prevNotification = (ImageView) findViewById(R.id.buttonPrev);
		this.nextNotification = (ImageView) findViewById(R.id.buttonNext);
		ScrollView sView = (ScrollView)findViewById(R.id.scrollview);
		sView.setVerticalScrollBarEnabled(false);
		sView.setHorizontalScrollBarEnabled(false);
		this.indexView.setPadding(20, 0, 10, 0);
		this.navButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		this.prevNotification.setOnClickListener(this);
		this.nextNotification.setOnClickListener(this);

		// get extra data from the intent
		Bundle bundle = getIntent().getExtras();
		this.navigation = bundle.getString("navigation");
		if(!AndroidUtils.isEmpty(this.navigation)){
			if(this.navigation.equals("fromConference")){
				this.changableLayout.setBackgroundResource(R.drawable.green_linear_gradient_background);
				this.topbar.setBackgroundResource(R.drawable.green_linear_gradient_background);
			}
		}
		dncNotificationManager = NotificationsManager.getInstance();
		confNotificationManager = ConferenceNotificationManager.getInstance();
		if(!AndroidUtils.isEmpty(navigation) && navigation.equalsIgnoreCase("fromConference"))
			feed = confNotificationManager.getNotifications();
		else
		    feed = dncNotificationManager.getNotifications();

		// Bundle.getInt yields 0 when the extra is absent, so the first notification is shown by
		// default.
		this.index = bundle.getInt("index");
		this.size = feed.size();

		// Arrow state for the start position: with size 5, index 4 disables next and index 0
		// disables prev; with size 1 both are disabled and also hidden below.
		if (this.index == this.size - 1)
			this.nextNotification.setEnabled(false);
		if (this.index == 0)
			this.prevNotification.setEnabled(false);
		if (this.size<=1) { // it might be possible, that we only have
							// one update info -- in this case we
							// don't need the navigation buttons
			this.prevNotification.setVisibility(View.GONE);
			this.nextNotification.setVisibility(View.GONE);
		} else {
			this.prevNotification.setVisibility(View.VISIBLE);
			this.nextNotification.setVisibility(View.VISIBLE);
		}
		
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rendering on every resume recomputes the relative "since" text against the current time.
		render(this.index);
	}
	
	private void render(int position) {

		// Positions outside 0..size-1 are ignored and leave the previous content in place; an
		// empty feed renders nothing.
		if (position >= 0 && position < size) {
			String title, summary, since, link = null;
			Date date;
			
			Notifications.Item item = null;
			if(!AndroidUtils.isEmpty(this.navigation) && 
					this.navigation.equalsIgnoreCase("fromConference")){
				// Feed entries are cast according to the mode, so the feed chosen in init and this
				// branch must agree, or the cast throws ClassCastException.
				ConferenceNotificationDataItem confDataItem = (ConferenceNotificationDataItem)feed.get(position);
				item = (Notifications.Item)confDataItem.get();
			}else{
				NotificationDataItem notiDataItem = (NotificationDataItem)feed.get(position);
				item = (Notifications.Item)notiDataItem.get();
			}
		
			title = item.getDescription();
			if (title == null)
				title = "";
			boolean isHTML = false;
			summary = item.getDescriptionDetails();
			// The start date is used as epoch milliseconds.
			date = new Date(item.getStartDate());
			since = Utils.getSince(System.currentTimeMillis(), date.getTime());

			link = item.getHyperlink();
			
			TextView textLink = (TextView) findViewById(R.id.textlink);
			View viewAssignmentView = findViewById(R.id.linklayout);

			viewAssignmentView.setVisibility(View.VISIBLE);
			textLink.setVisibility(View.VISIBLE);

			// A null link or one of length 0 or 1 counts as no link; the link area is then made
			// INVISIBLE, which keeps its space in the layout.
			if (link != null && link.length() > 1){
				this.assignmentDetailsURL = link;
				// the cached query parameters belong to the previous link
				this.queryParmMap.clear();

				String linkLabel = item.getLinkLabel();
				if (linkLabel==null || linkLabel.length()<1)
					linkLabel = "Take Action"; //TO DO: internationalize ...
				textLink.setText(linkLabel);
				textLink.setVisibility(View.VISIBLE);

				ViewHighlightController.enableHighlight(viewAssignmentView);
				
				// the details screen contains a link to some new assignment. Launch this
				// assignment in a browser.
				viewAssignmentView
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent navigationIntent = new Intent();
								navigationIntent.setAction(Intent.ACTION_VIEW);
								navigationIntent
										.addCategory(Intent.CATEGORY_BROWSABLE);
								
								// Example: a link whose query is "destination=a%2Fb&id=7" opens
								// "a/b"; without a destination key the link itself is opened.
								String destination = getQueryValue("destination");
								if(destination != null)
									navigationIntent.setData(Uri
											.parse(URLDecoder.decode(destination)));
								else
									navigationIntent.setData(Uri
										.parse(assignmentDetailsURL));
								startActivity(navigationIntent);
							}
						});
			} else {
				viewAssignmentView.setVisibility(View.INVISIBLE);
				textLink.setVisibility(View.INVISIBLE);
			}

			this.notificationView.setText(Text.escapeText(title));
			this.dateView.setText(AndroidUtils.getDateLong(getBaseContext(), date));
			this.sinceView.setText(since);
			// Either branch loads the summary as text/html in UTF-8; only the base URL differs.
			if (isHTML)
				summaryView.loadDataWithBaseURL("fake://notused", summary,
					"text/html", "utf-8", null);
			else
				summaryView.loadDataWithBaseURL(null, summary,
						"text/html", "utf-8", null);
			// Shown one-based, e.g. position 2 of a 7-item feed reads "3 of 7".
			this.indexView.setText(String.format("%d of %d", position+1, size));
		}
	}

	@Override
	public void onClick(View v) {
		// Next moves only while not at the end, re-enables prev, and disables itself on reaching
		// the last item; prev mirrors this, and the order of render and the button updates does
		// not change what is shown.
		if(v == this.nextNotification && this.index < this.size - 1){
			this.index++;
			if(this.prevNotification.isEnabled() == false)
				this.prevNotification.setEnabled(true);
			if(this.index == this.size -1)
				this.nextNotification.setEnabled(false);
			render(this.index);
		} else if (v == this.prevNotification && this.index > 0){
			this.index--;
			render(this.index);
			if(this.nextNotification.isEnabled() == false)
				this.nextNotification.setEnabled(true);
			if(this.index == 0)
				this.prevNotification.setEnabled(false);
		}
		
	}
	/**
	 * Parses the current link's query on the first call after a clear; if the URL is malformed the
	 * map stays empty, null is returned, and parsing is retried on the next call.
	 */
	private String getQueryValue(String key)
	{
	  if(queryParmMap.size() == 0)
	  {
	   try
	   {
	      URL url = new URL(assignmentDetailsURL);
	      populateQueryMap(url.getQuery());
	   } catch (MalformedURLException e)
	   {
	      //There is a problem with the URL so return null (TODO: Log error or otherwise inform user).
	      e.printStackTrace();
	   }
	  }
	  return queryParmMap.get(key);
	}

	/**
	 * Splits on "&" then "="; a parameter with no value ("a" or "a=") is skipped, only the text
	 * before a second "=" is kept ("a=b=c" gives a to b), a later duplicate name overwrites an
	 * earlier one, and values are stored still encoded. A query of length 0 or 1 adds nothing.
	 */
	private  void populateQueryMap(String query)
	{
		if(query != null && query.length() > 1)
		{
			  String[] params = query.split("&");
			  for(String param : params)
			  {
			      String name=null;
			      String value=null;
			      String[] lparam = param.split("=");
			      
		    	  name = lparam[0];
		    	  if(lparam.length > 1)
		    		  value = lparam[1];
		    	  
			      if(name != null && value != null)
				  queryParmMap.put(name, value);
			  }
		}
	}
}
