package com.zaldenex.poweredbydub.assoc.conference.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.model.StringModel;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.manager.LoginManager;
import com.zaldenex.poweredbydub.assoc.mm.conference.model.AttendeeResults;
import com.zaldenex.poweredbydub.assoc.mm.conference.model.AttendeesDataItem;
import com.zaldenex.poweredbydub.assoc.model.Module;
import com.zaldenex.poweredbydub.assoc.parsers.AttendeeParser;
import com.zaldenex.poweredbydub.listeners.IDubEventListener;

import java.util.Random;
import java.util.Vector;

/**
 * Conference module manager responsible for fetching and serving Attendees data
 * required by the Attendee module
 * 
 */
public class AttendeesManager
{
	private static final String DIRECTORY_PREFERENCES = "DIRECTORY_PREFERENCES";
	
	private static final String LATEST_SEARCH_STRING = "latest_search_string";
	
	private static final String LATEST_SEARCH_RESULT = "latest_search_result";
		
	// Tag Constant:
	public static final String TAG = "ATTENDEES MANAGER, ";

	private boolean loadingInProgress = false;
	private boolean searchInProgress = false;
	private boolean refreshInProgress = false;
	private int mTracker = 0;
	private PubSub mPubSub = null;
	private SharedPreferences attendee_preferences=null;
	
	private Vector<Object> attendees = new Vector<Object>();

	private AttendeeResults.Item[] conferenceAttendees = null;

	private LoginManager loginMgr = LoginManager.getInstance();

	/**
	 * Private Constructor for AttendeesManager.
	 * 
	 */
	private AttendeesManager()
	{
		// This runs on the first getInstance(), so the application context must already be
		// available.
		attendee_preferences=ApplicationContextManager.getInstance().getApplicationContext().getSharedPreferences(DIRECTORY_PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * The only way to get an instance of this class...
	 * 
	 * @return the singleton instance.
	 */
	public static AttendeesManager getInstance()
	{
		return Holder.instance;
	}

	/**
	 * Inner class using lazy initialization to instantiate the Attendees
	 * Manager.
	 */
	private static class Holder
	{
		/**
		 * Holder is initialised on the first getInstance(), which gives lazy, thread-safe
		 * creation.
		 */
		private static AttendeesManager instance = new AttendeesManager();
	}

	/**
	 * returns a Vector of AttendeesDataItems, or starts loading them and
	 * returns null if none are loaded yet
	 * 
	 * @return Vector of AttendeesDataItems
	 */
	public Vector<Object> getAttendees(IDubEventListener listener)
	{
		Vector<Object> retVal = null;
		// This returns the shared vector, which later loads clear and refill in place. When it is
		// empty, a non-forced load starts, null is returned, and the data arrives through the
		// listener.
		if (!attendees.isEmpty())
		{
			retVal = attendees;
		}
		else
		{
			getAttendees(false, listener, null);
		}
		return retVal;
	}
	
	/**
	 * Tells if the attendees information is being gathered from the net
	 * 
	 * @return a boolean value for whether attendees are being gathered from the net
	 */
	public boolean isLoadingInProgress()
	{
		return loadingInProgress;
	}
	
	/**
	 * 
	 * @return a boolean value for whether attendees are being refreshed
	 */
	public boolean isRefreshInProgress(){
		return refreshInProgress;
	}
	
	/**
	 * 
	 * @return a boolean value for whether attendee search is in progress
	 */
	public boolean isSearchInProgress(){
		return searchInProgress;
	}

	/**
	 * Marks the attendees request as started.
	 */
	private void startLoading()
	{
		loadingInProgress = true;
	}

	/**
	 * Marks the attendees request as finished and clears the refresh and
	 * search flags.
	 */
	private void stopLoading()
	{
		loadingInProgress = false;
		refreshInProgress = false;
		searchInProgress = false;
	}

	/**
	 * Make a call to the Dub server to get the attendee list
	 * 
	 * @param forceUpdate
	 *            whether the cached response should be refreshed
	 */
	public void getAttendees(boolean forceUpdate, final IDubEventListener listener, final String searchText)
	{
		final int requestNumber = new Random().nextInt();
		try
		{
			// A null listener aborts before any flag changes; the exception is only printed.
			if(listener==null){
				throw new Exception("No Listener Registered Exception");
			}
			else
			{
				// A newer call removes the previous handler's registration while its request is
				// still pending.
				if(loadingInProgress && mPubSub!=null)
				{
					mPubSub.unregister(C.ACTION_FETCHED);
					
				}
				Module module = ApplicationContextManager.getInstance().getConfig(
						"AttendeesModule");
				if (module != null)
				{
					mPubSub = new PubSub() {

						// ///////////////////////////////////////////////////////////
						// // AttendeesManager INBOUND MESSAGES /////////////////////
						// ////////////////////////////////////////////////////////
						@Override
						protected void handle(int eventId, int progress, Response resp) {
							if (eventId == C.ACTION_FETCHED
									&& progress == mTracker) {
								
								// The flags are cleared and the cached list emptied before the
								// payload is examined, so an error reply also leaves the list
								// empty.
								unregister(C.ACTION_FETCHED);
								stopLoading();
								attendees.clear();
								if (!resp.isError() && resp.getErrorText() == null) {
									if (resp.getPayload() == null) {
										Log.d(TAG,
												"NO ATTENDEES DATA FOUND............................");
										if (listener != null) {
											listener.handleResponse(eventId,
													null);
										}
									} else {
										Log.d(TAG,
												"GOT THE ATENDEES DATA............................");
										
										IModel payload = resp.getPayload();
										
										if(payload instanceof JsonModel){
										AttendeeResults resultDatset = AttendeeResults.cast(resp
												.getPayload());
										AttendeeResults.Item[] children = resultDatset.getChildren();
										int totalItems = children.length;
										Log.d(TAG, "TOTAL RECORDS FETCHED : " + totalItems);
										
										if (children != null && children.length > 0) {
											Log.d(TAG, "PROCESSING RESPONSE...");
											for (int i = 0; i < totalItems; i++) {
												
												attendees
														.add(new AttendeesDataItem(
																children[i]));
											}

											// The listener receives the shared attendees vector,
											// not a copy.
											if (listener != null)
												listener.handleResponse(eventId,
														attendees);

										} else {
											Log.d(TAG, "RESPONSE IS NULL...");
											if (listener != null)
												listener.handleResponse(eventId,
														null);
										}
									} else if(payload instanceof StringModel){
										AttendeeParser parser = new AttendeeParser();
										String result = ((StringModel)payload).toString();
										if(searchText!=null){
											setLatestSearchResults(result);
										}
										Object newPayload = parser.parse(result);
										listener.handleResponse(eventId, newPayload);
									}
									}
								} else {
									Log.d(TAG,
											"GOT THE ERROR WHILE GETTING ATTENDEES............................");
									// On error the listener receives the Response itself rather
									// than null.
									if (listener != null)
										listener.handleResponse(eventId, resp);
								}
							}
						}
					};					
					String url = module.getString("url", null);
					if(!AndroidUtils.isEmpty(url)){
						if(url.indexOf('?')<0){
							url+="?";
						}
						// A search replaces the configured URL with the search endpoint and
						// URL-encodes the text, but it still runs only when the module URL is
						// non-empty.
						if(searchText!=null){
							url = C.PEOPLE_SEARCH_ENDPOINT+Uri.encode(searchText);
						}
						// The handler is registered before the request is raised, so it is in
						// place when the reply comes.
						mPubSub.register(C.ACTION_FETCHED);
						Request r = null;
						if(searchText!=null){
							setSearchString(searchText);
							r = new Request(url, loginMgr.getCredentials());
							r.setRequestType(1);
							r.setParserType(C.TYPE_STRING);	
						}
						else{
							 r = new Request(url);
							r.setParserType(C.TYPE_JSON);
						}
						if (forceUpdate)
						{
							r.setCacheFlag(3);
						}
						// mTracker is set just before raising, and the handler compares the
						// reply's progress with it. A reply to an earlier request that is still
						// pending is therefore ignored.
						mTracker = requestNumber;
						startLoading();
						mPubSub.raise(C.ACTION_FETCH, mTracker, r);	
					}
				}				
					}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}	

	}
	
	/**
	 * Filters the loaded attendees by matching the start of the first name, last name,
	 * preferred name or full name and returns the filtered list of attendees.
	 * @param text : string to filter
	 * @return Vector<Object> filtered attendees
	 */
	public Vector<Object> filterAttendees(String text)
	{
	Vector<Object> filteredAttendees = new Vector<Object>();		
		for (Object obj : attendees)
		{			
			// Every element must be an AttendeesDataItem wrapping an AttendeeResults.Item, or the
			// cast throws.
			AttendeesDataItem item = (AttendeesDataItem)obj;
			AttendeeResults.Item attendee = (AttendeeResults.Item)item.get();
			// Matching is a case-insensitive prefix test on trimmed names, and each attendee is
			// added at most once. Empty or blank text matches every attendee with a non-empty
			// name.
			String searchString = text.toLowerCase().trim();
			String firstName = attendee.getFirstName();
			String lastName = attendee.getLastName();
			String prefferedName = attendee.getPreferredName();
			boolean isFound=false;
			if(!AndroidUtils.isEmpty(firstName) && firstName.toLowerCase().trim().startsWith(searchString))
			{
				filteredAttendees.add(item);
				isFound=true;
			}
			else if(!AndroidUtils.isEmpty(lastName) && lastName.toLowerCase().trim().startsWith(searchString))
			{
				filteredAttendees.add(item);
				isFound=true;
			}
			else if(!AndroidUtils.isEmpty(prefferedName) && prefferedName.toLowerCase().trim().startsWith(searchString))
			{
				filteredAttendees.add(item);
				isFound=true;
			}
			
			if(!isFound)
			{
				if(!AndroidUtils.isEmpty(firstName))
					firstName = firstName.trim();
				if(!AndroidUtils.isEmpty(lastName))
					lastName = lastName.trim();
				// Falls back to "first last", so "jo sm" matches a first name "John" with a last
				// name "Smith".
				prefferedName = firstName+" "+lastName;
				if(!AndroidUtils.isEmpty(prefferedName) && prefferedName.toLowerCase().trim().startsWith(searchString))
				{
					filteredAttendees.add(item);
				}
			}
		}		
		return filteredAttendees;
	}
	
	/**
	 * Searches the attendee on the basis of search string passed and loads the attendees list
	 * with the matched attendees
	 * @param searchText : string to search
	 * @param listener : IDubEventListener 
	 */
	public void searchAttendees(String searchText,IDubEventListener listener)
	{
		// Set before the request and cleared with the other flags when the reply arrives.
		searchInProgress = true;
		getAttendees(true, listener, searchText);
	}
	
	/**
	 * Refreshes the attendee list by fetching the fresh list of attendees 
	 * @param listener IDubEventListener
	 */
	public void refreshAttendees(IDubEventListener listener)
	{
		refreshInProgress  = true;
		getAttendees(true, listener, null);
	}
	
	/**
	 * Resets Attendees Manager 
	 */
	public void resetManager()
	{
		if(mPubSub!=null){
			mPubSub.unregister(C.ACTION_FETCHED);
			mPubSub = null;
		}
		// Also clears the stored search text and result.
		attendees.clear();
		conferenceAttendees = null;
		resetPreferences();
	}
	
	/**
	 * Stores the latest performed search
	 * 
	 * @param searchString
	 *            the search text to store
	 */
	private void setSearchString(String searchString)
	{
		SharedPreferences.Editor editor = attendee_preferences.edit();
		editor.putString(LATEST_SEARCH_STRING, searchString);
		editor.commit();
	}
	
	/**
	 * Returns the latest searched string
	 * @return the stored search string, or null
	 */
	public String getLatestSearchString()
	{
		return attendee_preferences.getString(LATEST_SEARCH_STRING, null);
	}
	
	public Object getLatestSearchedResult()
	{
		AttendeeParser parser = new AttendeeParser();
		// Null when no search result has been stored or after a reset; the raw text is parsed
		// again on each call.
		String latestResult = attendee_preferences.getString(LATEST_SEARCH_RESULT, null);
		return parser.parse(latestResult);
	}
	
	/**
	 * stores the latest search result
	 * @param result
	 *            the raw search response to store
	 */
	private void setLatestSearchResults(String result)
	{
		SharedPreferences.Editor editor = attendee_preferences.edit();
		editor.putString(LATEST_SEARCH_RESULT, result);
		editor.commit();
	}
	
	/**
	 * Reset attendees preferences
	 */
	private void resetPreferences()
	{
		SharedPreferences.Editor editor = attendee_preferences.edit();
		// A null value removes the key, so getLatestSearchString returns null afterwards.
		editor.putString(LATEST_SEARCH_STRING, null);
		editor.putString(LATEST_SEARCH_RESULT, null);
		editor.commit();
	}
	
	/**
	 * Cancels the Attendees Search
	 */
	public void cancelSearching() {
		if (mPubSub != null) {
			// Unregistering drops any pending reply, so the listener is not called for it.
			mPubSub.unregister(C.ACTION_FETCHED);
		}
		// No reply will end the search now, so its flags are cleared here.
		stopLoading();
		resetPreferences();
	}
}
