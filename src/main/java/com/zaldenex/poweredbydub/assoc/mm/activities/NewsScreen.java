/*
 * Shows news in an expandable list from one of two sources chosen by the "data" extra:
 * conferenceNews reads the ConferenceNewsManager singleton and gets green bars, applicationNews
 * reads a new NewsManager. The adapter is created once in init around newsGroups, and that list is
 * then refilled in place. It is filled straight from the manager's non-empty groups when there are
 * some; otherwise handleResponse posts the reload to the handler. render sorts the list and
 * notifies the adapter. A tapped entry opens video or audio through an ACTION_VIEW intent, or
 * opens the in-app web view.
 */
package com.zaldenex.poweredbydub.assoc.mm.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldenex.framework11.model.News;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.poweredbydub.assoc.activities.ActivityExpandableListScreen;
import com.zaldenex.poweredbydub.assoc.activities.adapters.SimpleExpandableListAdapter;
import com.zaldenex.poweredbydub.assoc.application.DubIntents;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.conference.manager.ConferenceNewsManager;
import com.zaldenex.poweredbydub.assoc.manager.LoginManager;
import com.zaldenex.poweredbydub.assoc.manager.NewsManager;
import com.zaldenex.poweredbydub.assoc.manager.comparator.GroupComparator;
import com.zaldenex.poweredbydub.assoc.mm.conference.activities.ConferenceTabScreen;
import com.zaldenex.poweredbydub.assoc.mm.model.NewsDataItem;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.model.DataGroup;
import com.zaldenex.poweredbydub.assoc.model.DataItem;
import com.zaldenex.poweredbydub.assoc.widgets.ActionBar;
import com.zaldenex.poweredbydub.assoc.widgets.ViewHighlightController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewsScreen extends ActivityExpandableListScreen {

	private static final String TAG = "NEWS SCREEN, ";
	private NewsManager newsManager;
	/**
	 * Serves as the loading and the error message; handleResponse hides it only when groups were
	 * loaded.
	 */
	private TextView emptyView = null;
	private LoginManager loginManager = LoginManager.getInstance();
	/**
	 * Group of the last tapped child; -1 means none, so onResume expands nothing.
	 */
	private int mSelectedGroup = -1;
	private BaseExpandableListAdapter baseAdapter = null;
	private List<DataGroup> newsGroups = null;
	/**
	 * Top search bar, recolored together with the action bar for conference news.
	 */
	private LinearLayout changableLayout = null;
	/**
	 * Source key from the launching intent; any other value, or none, requests nothing, so the
	 * list stays empty.
	 */
	private String data = null;
	private int layoutEntryresID = 0;
	private int layoutGroupresID = 0;
	/**
	 * Created once and bound to newsGroups; every later change edits that list and then calls
	 * notifyDataSetChanged.
	 */
	private SimpleExpandableListAdapter adapter = null;
	/**
	 * Bound to the thread that runs init; handleResponse posts its work here so the views are
	 * changed on that thread.
	 */
	private Handler handler = null;
	private ConferenceNewsManager conNewsMng = null;
	private String mydata = null;

	public void init() {
		
		// news source: "conferenceNews" or "applicationNews"
		data = this.getIntent().getStringExtra("data");

		actionBar = (ActionBar) findViewById(R.id.topbar);
		emptyView = (TextView) findViewById(android.R.id.empty);
		emptyView.setText("Loading...");

		changableLayout = (LinearLayout)findViewById(R.id.top_search_bar);
		
		newsManager = new NewsManager();
		conNewsMng = ConferenceNewsManager.getInstance();
		handler = new Handler();
		newsGroups = new ArrayList<DataGroup>();

		// Progress starts before any branch, because a cached load calls render, which stops it.
		startProgress(true);

		// The layouts must be read before the adapter below is built; 0 is passed when metadata
		// names none.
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

		if(!AndroidUtils.isEmpty(data))
		{
			if(data.equals("conferenceNews"))
			{
				changableLayout.setBackgroundResource(R.drawable.green_linear_gradient_background);
				actionBar.setBackgroundResource(R.drawable.green_linear_gradient_background);
				mydata = "conferenceNews";
			}
			
		}
		
		adapter = new SimpleExpandableListAdapter(this,
				newsGroups, layoutEntryresID, layoutGroupresID);
		
		ExpandableListView expandableListView = getExpandableListView();
		expandableListView.setAdapter(adapter);
		
		// The static adapter in NewsDataItem is pointed at this list's adapter.
		NewsDataItem.setBaseAdapter(adapter);
		
		if(!AndroidUtils.isEmpty(data) && data.equalsIgnoreCase("conferenceNews")){
			actionBar.setBackTitle("More");
			// Cached groups are shown at once without a request; only an empty cache starts a
			// fetch.
			if(conNewsMng.getNonEmptyNewsGroup().isEmpty()) {
				conNewsMng.getNewsGroups(false, this);
			}else {
				newsGroups.clear();
				newsGroups.addAll(conNewsMng.getNonEmptyNewsGroup());
				render();
			}
		} else if(!AndroidUtils.isEmpty(data) && data.equalsIgnoreCase("applicationNews"))
		{
			if(newsManager.getNonEmptyNewsGroup().isEmpty()) {
				newsManager.getNewsGroups(false, "news", this);
			}else {
				newsGroups.clear();
				newsGroups.addAll(newsManager.getNonEmptyNewsGroup());
				render();
			}
		}
	}
	
	
	public void handleResponse(final Object object) {
		// The list is cleared first, so any response not loaded below, including an object that is
		// not a Response, still ends in render with an empty list and the progress stopped.
		Runnable r = new Runnable() {
			public void run() {
				newsGroups.clear();

				if (object instanceof Response) {
					Response response = (Response) object;
					// The groups are loaded only on a success with a null payload. An error or a
					// non-null payload leaves the list empty; an error says so.
					if (!(response.isError() || response.getErrorText() != null)) {
						Object payload = response.getPayload();
						if (payload == null) {
							emptyView.setVisibility(View.GONE);
							if (!AndroidUtils.isEmpty(data)
									&& data.equalsIgnoreCase("conferenceNews")) {
								newsGroups.addAll(conNewsMng
										.getNonEmptyNewsGroup());
							} else if (!AndroidUtils.isEmpty(data)
									&& data.equalsIgnoreCase("applicationNews")) {
								newsGroups.addAll(newsManager
										.getNonEmptyNewsGroup());
							}
						}
					} else {
						emptyView.setText("Unable to load news");
					}
				}
				// Runs for every response, so the progress indicator is always stopped.
				render();
			}
		};
		handler.post(r);
	}

	protected void render() {
		// Stops whichever indicator startProgress picks, and every path that shows data ends here.
		startProgress(false);

		// Sorting in place before notifying makes the adapter show the groups in comparator order.
		Collections.sort(newsGroups, new GroupComparator());
		adapter.notifyDataSetChanged();

		ExpandableListView expandableListView = getExpandableListView();

		ViewHighlightController.enableHighlightForExpandableList(
				expandableListView, R.id.item_entry_border);

	}

	@SuppressWarnings("static-access")
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		super.onChildClick(parent, v, groupPosition, childPosition, id);

		String newsDetailsIntent = DubIntents
				.getDubIntent("CustomWebViewRootVC");
		mSelectedGroup = groupPosition;
		if (!metaData.isEmpty() && metaData.containsKey("CustomWebViewRootVC")) {
			newsDetailsIntent = (String) metaData.get("CustomWebViewRootVC");
		}

		if (newsDetailsIntent != null && newsDetailsIntent.length() > 0) {

			@SuppressWarnings("unchecked")
			DataItem item = (DataItem) v.getTag();
			News.Item news = (News.Item) item.get();

			// Example: a link ending in ".HTM" counts as HTML after lowercasing; with a null link
			// the enclosure URL is tested instead.
			boolean isDestinationHTML = false;
			String enclosedType = "text/html";
			String aLink = news.getLink();
			String enclosedUrl = news.getEnclosureUrl();
			if (aLink == null) {
				aLink = enclosedUrl;
			}
			
			if(aLink != null && 
					(aLink.toLowerCase().endsWith(".html") || 
					aLink.toLowerCase().endsWith(".htm")) ) {
				isDestinationHTML = true;
			}
			
			// Without an enclosure type, the default text/html sends the item to the web view.
			if(news.getEnclosureType() != null) {
				enclosedType = news
						.getEnclosureType().toLowerCase();
			}
			
			if(enclosedType.startsWith("video")){
				if (aLink != null) {
					try {
						if (!isDestinationHTML) {
							Intent playVideo = new Intent(
									Intent.ACTION_VIEW);
							playVideo.setDataAndType(
									Uri.parse(aLink),
									"video/*");
							startActivity(playVideo);
						}else {
							Intent playVideoInBrowser = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse(aLink));
							startActivity(playVideoInBrowser);
						}
					}catch (Exception e) {
						Log.d("NewsScreens", e.getMessage());
						e.printStackTrace();
					}
				}
			}else if(enclosedType.startsWith("audio") && !isDestinationHTML) {
				if (aLink != null) {
					try {
						if (!isDestinationHTML) {
							Intent playAudio = new Intent(Intent.ACTION_VIEW);
							playAudio.setDataAndType(Uri.parse(aLink),"audio/*");
							startActivity(playAudio);
						}else {
							Intent playAudioInBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(aLink));
							startActivity(playAudioInBrowser);
						}
					} catch (Exception e) {
						Log.d("NewsScreens", e.getMessage());
						e.printStackTrace();
					}
				}
			}else {
				// The web view receives the link, which may be null, the button text, the header
				// and the stored credentials.
				Intent i = new Intent();
				i.setAction(newsDetailsIntent);
				i.setPackage(getPackageName());
				i.putExtra("url", aLink);
				
				// Only conference news adds the navigation extra.
				if(data.equalsIgnoreCase("conferenceNews"))
					i.putExtra("navigation", "fromConference");
				
				i.putExtra("buttonText", "News");
				i.putExtra("userID", loginManager.getCredentials().getUser());
				i.putExtra("password",loginManager.getCredentials().getPassword());
				i.putExtra("webViewHeader", "News Detail");
				
				startActivity(i);
			}
		}

		return true; // to not execute the default action
	}

	/**
	 * Expands again the group of the last tapped entry when the screen returns.
	 */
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
			
			// Refresh empties the list and shows Loading first, then asks the source named by data
			// again; the reply comes back through handleResponse.
			newsGroups.clear();
			adapter.notifyDataSetChanged();
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setText("Loading...");
			
			startProgress(true);
			
			// Comparing from the constant side works even when data is null.
			if ("applicationNews".equalsIgnoreCase(data)) {
				newsManager.getNewsGroups(true, "news", this);
			}else if ("conferenceNews".equalsIgnoreCase(data)) {
				conNewsMng.getNewsGroups(true, this);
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

	// uses the action bar spinner when the action bar is shown, otherwise the conference tab progress bar
	private void startProgress(boolean totalspinner) {
		// true starts and false stops; the action bar's visibility is checked on each call, so a
		// start and its stop use the same indicator only if that visibility has not changed in
		// between.
		if (totalspinner) {
			if (actionBar.getVisibility() == View.VISIBLE) {
				startSpinner();
			} else{

				ConferenceTabScreen.showProgressBar(true);
			}

		} else {
			if (actionBar.getVisibility() == View.VISIBLE) {
				stopSpinner();
			} else{
				ConferenceTabScreen.showProgressBar(false);
			}
		}
	}

}
