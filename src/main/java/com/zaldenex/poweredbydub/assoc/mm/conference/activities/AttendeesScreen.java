/*
 * Shows a searchable attendee list in one of two modes, picked by the AttendeesModule "isCache"
 * setting. In cached mode the whole list is loaded through AttendeesManager and each search
 * filters it locally. Otherwise each search goes to the manager, and results come back through
 * handleResponse, which posts to the UI thread. Every path fills the inherited objects list and
 * ends in render. The cache, listSet and refreshInProgress flags are shared by the text, menu and
 * response callbacks, and tapping a row opens a details screen built from the module's configured
 * URL.
 */
package com.zaldenex.poweredbydub.assoc.mm.conference.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldenex.framework11.model.Response;
import com.zaldenex.poweredbydub.assoc.activities.ActivityListScreen;
import com.zaldenex.poweredbydub.assoc.activities.adapters.SimpleListAdapter;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.conference.manager.AttendeesManager;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.manager.comparator.AttendeesComparator;
import com.zaldenex.poweredbydub.assoc.mm.conference.model.AttendeeResults;
import com.zaldenex.poweredbydub.assoc.mm.conference.model.AttendeesDataItem;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.widgets.ThresholdEditText;
import com.zaldenex.poweredbydub.assoc.widgets.ThresholdTextChanged;
import com.zaldenex.poweredbydub.assoc.widgets.ViewHighlightController;

import java.util.Collections;
import java.util.Vector;

public class AttendeesScreen extends ActivityListScreen implements AdapterView.OnItemClickListener
{
	public static final String TAG = "ATTENDEES SCREEN, ";

	private AttendeesManager manager = null;
	private SimpleListAdapter mListAdapter = null;	
	private ThresholdEditText search_box = null;
	private TextView emptyText = null;
	
	private Handler handler = null;
	private ImageButton btnCancel = null;
	private RelativeLayout topbar = null;
	
	/**
	 * Fixed in init from the module config; it picks local filtering or manager searches, the
	 * detail URL key, and whether the refresh menu is shown.
	 */
	private boolean cache = false;
	/**
	 * Set by the menu refresh and cleared only in render via resetState, so clearing the search
	 * text during a refresh does not also start getAttendees.
	 */
	private boolean refreshInProgress = false;
	/**
	 * Set when a previous search is restored in init; the setText that follows fires the text
	 * listener, which clears this flag instead of searching again.
	 */
	private boolean listSet = false;
	private String attendeesUrl = null;
	private InputMethodManager mgr = null;
	
    @Override
    public void init()
    {
        String backButtonText = getIntent().getStringExtra("backButtonTitle");

        manager = AttendeesManager.getInstance();
        
        mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // Get the handler which will be used to update the component from a non-UI thread
        handler = new Handler();
        
        // configure search box widget
        search_box = (ThresholdEditText)findViewById(R.id.search_box);
        
        // set emptyText view
        emptyText = (TextView)getListView().getEmptyView();
        // Stays blank until a load, search or response sets a message.
        emptyText.setText("");
        
        btnCancel = (ImageButton)findViewById(R.id.cancel_search_button);
        topbar = (RelativeLayout) findViewById(R.id.topbar);
        
        // Must come after topbar is looked up, because showProgress reads its visibility.
        showProgress(false);
       	
        // Enabled by the text listener once there is non-blank text, and disabled again when the
        // text is cleared.
        btnCancel.setEnabled(false);
        
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// Clearing the text runs the listener's empty branch, which empties the list and
				// either reloads the cache or cancels a running search.
				search_box.setText("");
			}
		});
        
        // Get the data to build the UI dynamically 
        int listAdapterItemResId = R.layout.list_text_only_item_entry;
        if (!metaData.isEmpty() && metaData.containsKey("adapter-entry-resId"))
        {
            listAdapterItemResId = (Integer)metaData.get("adapter-entry-resId");
        }
        
        // whether the attendee list is cached locally
        cache = ApplicationContextManager.getInstance().getConfig("AttendeesModule")
				.getBoolean("isCache", false);
        
        // The adapter is backed by the inherited objects list, so every change to objects shows
        // only after notifyDataSetChanged.
        mListAdapter = new SimpleListAdapter(this, objects, "", listAdapterItemResId);
        getListView().setAdapter(mListAdapter);
        
        getListView().setOnItemClickListener(this);
        
        // configure a back button
        Button backButton = (Button)findViewById(R.id.backButton);
        if (!AndroidUtils.isEmpty(backButtonText))
        {
            backButton.setText(backButtonText);
        }

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        if (cache)
        {
        	getAttendees();
        }
        else
        {
        	// Without a cache, the last search and its result are restored from the manager, so
        	// the screen returns with the same list.
        	String latestSearchString = manager.getLatestSearchString();
        	if (!AndroidUtils.isEmpty(latestSearchString)){
        		listSet = true;
        		search_box.setText(latestSearchString);
        		resetData();
        		if (manager.getLatestSearchedResult() != null){
        			objects.addAll(((Vector<?>) manager.getLatestSearchedResult()));
        		}
        		emptyText.setText("No results found.");
    			render();
        	}
        }
        
        mgr.hideSoftInputFromWindow(search_box.getWindowToken(), 0);
        
        //add a text watcher for search
    	search_box.setThreshold(1000);
        search_box.setOnThresholdTextChanged(new ThresholdTextChanged()	
		{
			@Override
			public void onThersholdTextChanged(Editable text)
			{
				// The text is trimmed, so text made only of spaces takes the empty branch.
				String searchText = text.toString().trim();
				
				if (!AndroidUtils.isEmpty(searchText))
				{
					btnCancel.setEnabled(true);
					showProgress(true);
					mgr.hideSoftInputFromWindow(search_box.getWindowToken(), 0);
					if(cache)
					{
						// The local filter is synchronous, so the list is refilled and rendered
						// right away.
						resetData();
						objects.addAll((manager.filterAttendees(searchText)));
						emptyText.setText("No results found.");
						render();
					}
					else
					{
						// When listSet is true, the text change came from the restore in init; the
						// list is already shown, so only the spinner is stopped.
						if (!listSet)
						{
							resetData();
							startSearch(searchText);
						}
						else
						{
							listSet = false;
							showProgress(false);
						}
					}					
				}
				else
				{
					resetData();
					btnCancel.setEnabled(false);					
					// If a refresh is under way, this skips getAttendees and falls through to
					// cancel any running search.
					if (cache && !refreshInProgress)
					{
						getAttendees();
					}
					else if (manager.isSearchInProgress())
					{
						manager.cancelSearching();
						showProgress(false);
					}
				}
			}			
		});
        
        search_box.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        	@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					mgr.hideSoftInputFromWindow(search_box.getWindowToken(), 0);
				}				
			}
		});
    }

	@Override
	public void handleResponse(final Object response)
	{
		// Can be called from a non-UI thread, so all list and view work is posted to the handler
		// made in init. The list is always cleared first. A Response shows its error code, for
		// example 404 gives "Unable to process request at this time : 404", and code 999 shows a
		// host message. Null shows "No results found." A Vector replaces the list. Any other type
		// leaves the list empty and keeps the previous empty-text message.
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				objects.clear();

				if (response instanceof Response)
				{
					String s = "Unable to process request at this time : " + ((Response)response).getErrorCode();
					if(((Response)response).getErrorCode() == 999){
						s = "Host is unresolved";
					}
					emptyText.setText(s);
				}
				else if (response == null)
				{
					emptyText.setText("No results found.");
				}
				else if (response instanceof Vector<?>)
				{
					Log.d(TAG, "ADDING DATA");
					objects.addAll(((Vector<?>) response));
					if(objects.isEmpty()){
						emptyText.setText("No results found.");
					}
				}
				render();
			}
		};
		handler.post(r);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Each row view's tag must be an AttendeesDataItem that wraps an AttendeeResults.Item; any
		// other tag makes these casts throw.
		AttendeesDataItem dataItem = (AttendeesDataItem)view.getTag();

        AttendeeResults.Item item = (AttendeeResults.Item)dataItem.get();
        String keyIdentifier;
        // Cached mode takes the AttendeesModule URL with key "&id=", and the other mode takes the
        // DirectoryModule URL with key "&k=".
        if(cache)
        {
        	attendeesUrl = ApplicationContextManager.getInstance().getConfig("AttendeesModule")
        			.getString("url", null);
        	keyIdentifier = "&id=";
        }
        else
        {
        	attendeesUrl = ApplicationContextManager.getInstance().getConfig("DirectoryModule")
        			.getString("url", null);
        	keyIdentifier = "&k=";
        }
        String attendeeUsername = item.getUserName();
        // With an empty URL or an empty username, nothing is opened. As an example, URL "base" and
        // username "u1" in cached mode give "base?&id=u1". A URL "base?x=1" in the other mode
        // gives "base?x=1&k=u1".
        if (!AndroidUtils.isEmpty(attendeesUrl))
        {
        	if(!attendeesUrl.contains("?")){
        		attendeesUrl = new StringBuilder(attendeesUrl).append("?").toString();
        	}
        	if(!AndroidUtils.isEmpty(attendeeUsername)){
        		attendeesUrl = new StringBuilder(attendeesUrl).append(keyIdentifier).append(attendeeUsername).toString();
        		Intent navigate = new Intent();
                navigate.setAction("com.zaldenex.poweredbydub.assoc.intent.action.DirectoryDetailsRootVC");
                navigate.putExtra("back_button_name", "Attendees");
                navigate.putExtra("url", attendeesUrl);
                navigate.putExtra("module", "fromConference");
                startActivity(navigate);
        	}
        }
    }
    
	 /**
     * Inflate a menu to be displayed in response to a menu key being pressed.
     *
     * @param menu the menu
     * @return boolean Returns true if the menu should be shown.
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	int menuResId = R.menu.common_menu;
    	
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(menuResId, menu);
    	
        // Returning cache means the menu is shown only in cached mode.
        return cache;        
    }
    
    /**
     * Called when a menu item is selected; any item refreshes the attendee list.
     *
     * @param item The MenuItem that was selected.
     *
     * @return boolean True if the menu item was processed.
     */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The flag is set before clearing the text, so the text listener does not start its own
        // reload; render clears it again.
        refreshInProgress = true;
		search_box.setText("");
		emptyText.setText("Loading...");
		showProgress(true);
		manager.refreshAttendees(this);
        return true;
    }
    
    
    /**
     * Show/ Hide progress bar
     * @param show
     */
	public void showProgress(boolean show)
	{
		// Uses the top bar's own spinner when the bar is visible, and otherwise asks
		// ConferenceTabScreen to show or hide its spinner.
		if (show)
		{
			if (topbar.getVisibility() == View.VISIBLE)
			{
				topbar.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			}
			else
			{
				ConferenceTabScreen.showProgressBar(show);
			}
		}
		else 
		{
			if (topbar.getVisibility() == View.VISIBLE)
			{
				topbar.findViewById(R.id.progressBar).setVisibility(View.GONE);
			}
			else
			{
				ConferenceTabScreen.showProgressBar(show);
			}
		}
	}
	
	private void render()
	{
		showProgress(false);
		mListAdapter.notifyDataSetChanged();
		// The objects list is sorted with AttendeesComparator.
		Collections.sort(objects, new AttendeesComparator());
		/*
		 * Activated focus highlighting for the list items.
		 */
		ViewHighlightController.enableFocusHighlightForList(getListView(), R.id.roster_entry_border);
		// Every path that ends in render also ends a pending refresh.
		resetState();
	}
	
	private void getAttendees()
	{
		showProgress(true);
		emptyText.setText("Loading...");
		
		// The screen passes itself as the listener. A non-null result is shown at once; when it is
		// null, the "Loading..." state and spinner stay up.
		Vector<?> data = manager.getAttendees(this);
		if (data != null)
		{
			objects.clear();
			objects.addAll(data);
			emptyText.setText("No results found.");
			render();
		}
	}
	
	private void startSearch(String searchText)
	{
		emptyText.setText("Searching...");
		String latestSearchString = manager.getLatestSearchString();
		// The match ignores case, so searching "smith" after "Smith" reuses the stored result and
		// calls the manager again only for a different string.
		if (!AndroidUtils.isEmpty(latestSearchString)
				&& latestSearchString
						.equalsIgnoreCase(searchText))
		{
			if (manager.getLatestSearchedResult() != null)
			{
				objects.addAll(((Vector<?>) manager.getLatestSearchedResult()));
			}
			emptyText.setText("No results found.");
			render();
		}
		else
		{
			manager.searchAttendees(searchText, this);
		}
	}
	
	private void resetData(){
		objects.clear();
		mListAdapter.notifyDataSetChanged();
		emptyText.setText("");
	}
	private void resetState() {
		refreshInProgress = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards against init not having run, which leaves these fields null.
		if(mgr != null && search_box != null)
		mgr.hideSoftInputFromWindow(search_box.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
