/*
 * Keeps one shared store of conference sessions and personal agenda items fetched through PubSub
 * requests, along with the screen listeners and the flags that pace those requests. The public
 * session calls fill the shared values map and pass it to the private getSessions. That method
 * builds a URL from each configured sessions module, tags the request with a random number and
 * raises ACTION_FETCH. Its anonymous handler accepts only the reply carrying the latest number.
 * Non-search replies are appended to confSessions and regrouped by start date into DataGroups,
 * while search replies go to filteredDataItems. The agenda path mirrors this with agendaPubSub and
 * agendaTracker, and the chosen track can also be kept in private SharedPreferences.
 */
package com.zaldenex.poweredbydub.assoc.conference.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.CustomFields;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.model.Sessions;
import com.zaldenex.framework11.model.Sessions.Item;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.manager.LoginManager;
import com.zaldenex.poweredbydub.assoc.mm.conference.model.MyAgendaDataItem;
import com.zaldenex.poweredbydub.assoc.mm.conference.model.SessionsDataGroup;
import com.zaldenex.poweredbydub.assoc.mm.conference.model.SessionsDataItem;
import com.zaldenex.poweredbydub.assoc.mm.conference.model.SessionsFilterDataItem;
import com.zaldenex.poweredbydub.assoc.model.DataGroup;
import com.zaldenex.poweredbydub.assoc.model.DataItem;
import com.zaldenex.poweredbydub.assoc.model.Module;
import com.zaldenex.poweredbydub.listeners.IDubEventListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

public class SessionsManager 
{
	private static final String TAG = "SESSIONS MANAGER, ";
	private static final String SESSIONS_PREFERENCES = "SESSIONS_PREFERENCES";
	private static final String SELECTED_TRACK = "SELECTED_TRACK";
	/**
	 * "View ALL Sessions" works as the no-filter value: it is compared case-insensitively
	 * everywhere, and a request carrying it gets no track parameter.
	 */
	private String selectedTrack = "View ALL Sessions";
	/**
	 * Replaced by a new anonymous PubSub on every sessions request; the previous one is
	 * unregistered first only while loadingInProgress is true.
	 */
	private PubSub mPubSub;
	private PubSub agendaPubSub;
	private PubSub attendeePubSub = null;
	/**
	 * Grouped view of every page loaded so far, rebuilt from confSessions after each successful
	 * non-search reply.
	 */
	private ArrayList<DataGroup> sessions = new ArrayList<DataGroup>();
	private Vector<Object> sessionCategories = new Vector<Object>();
	private Vector<Object> agendas = new Vector<Object>();
	private Vector<Object> filteredDataItems = new Vector<Object>();
	/**
	 * Shared request parameters that the public methods clear and refill before each request; the
	 * handler reads this same map when the reply arrives, so its contents at that moment decide
	 * selectedTrack.
	 */
	private Map<String, String> values = new Hashtable<String, String>();
	/**
	 * Full date style in the default locale; its formatted strings become the section titles and
	 * the keys for grouping.
	 */
	DateFormat df = DateFormat.getDateInstance (DateFormat.FULL);
	/**
	 * Raw items from all pages received so far; emptied before a request unless a show-more or a
	 * search is running.
	 */
	private Item[] confSessions = new Item[] {};
	private SharedPreferences sessions_preferences = null;
	private Object selectedSession = null;
	private Object selectedAgenda = null;
	private IDubEventListener listener = null;
	private IDubEventListener agendaScreenListener = null;
	private boolean refreshInProgress = false;
	private boolean loadingInProgress = false;
	private boolean isScreenVisible = false;
	private boolean isShowMoreInProgess = false;
	private boolean isInSearchMode = false;
	private boolean isAgendaLoadingInProgress = false;
	private boolean isAgendaRefreshInProgress = false;
	private int sessionsPageSize = 10;
	/**
	 * Next page number for show-more; it starts at 2 because page 1 is the first load, and it goes
	 * up only after a successful show-more reply with a payload.
	 */
	private int sessionsPageOffset = 2;
	private int totalResults = 0;
	/**
	 * Number of the latest sessions request; replies with any other number are ignored, and
	 * agendaTracker plays the same role for agendas.
	 */
	private int mTracker = 0;
	private int agendaTracker = 0;

	/**
	 * The application context must already be set in ApplicationContextManager before the first
	 * getInstance call, because preferences are opened here.
	 */
	private SessionsManager(){
		sessions_preferences = ApplicationContextManager.getInstance().getApplicationContext().getSharedPreferences(SESSIONS_PREFERENCES, Context.MODE_PRIVATE);
	}
	
	private static class Holder {
		/**
		 * JVM class initialization creates this instance once, the first time getInstance reads
		 * Holder.
		 */
		private static SessionsManager instance = new SessionsManager();
	}

	public static SessionsManager getInstance() {
		return Holder.instance;
	}
	
	/**
	 * UI register listeners
	 * @param listener
	 * @param screen
	 */
	public void registerListener(IDubEventListener listener, String screen)
	{
		// Only the names "myagenda" and "sessions" are recognized, in any letter case; any other
		// name is ignored, and a new registration replaces the earlier listener.
		if (screen.equalsIgnoreCase("myagenda")) {
			agendaScreenListener = listener;
		} 
		else if (screen.equalsIgnoreCase("sessions")) {
			this.listener = listener;
		} 
	}
	
	/**
	 * unregisters the UI listeners of the corresponding screens
	 * @param screen
	 */
	public void unregisterListener(String screen)
	{
		// A listener captured by a request already in flight still receives that request's reply,
		// because the handler holds its own reference.
		if (screen.equalsIgnoreCase("myagenda")) {
			agendaScreenListener = null;
		} 
		else if (screen.equalsIgnoreCase("sessions")) {
			listener = null;
		} 
	}
	
	public void setSearchMode(boolean searchMode) {
		isInSearchMode = searchMode;
	}
	
	/**
	 *  Returns the sessions if it exists locally otherwise get from the server.
	 * @return
	 */
	public List<DataGroup> getSessions(String selectedSessionTrack)
	{
		// Returns the cached list only when no refresh is running, the track is non-empty and
		// equals selectedTrack, and the cache has entries; otherwise it starts a fetch and returns
		// null, and the result arrives through the sessions listener. During a refresh it returns
		// null without fetching. For example, if selectedTrack is "View ALL Sessions" and
		// "Keynotes" is passed, filterSessionsByTrack("Keynotes") runs and null is returned.
		ArrayList<DataGroup> sessions = null;
		if(!isRefreshInProgress()){
			if(!AndroidUtils.isEmpty(selectedSessionTrack) && selectedTrack.equalsIgnoreCase(selectedSessionTrack)){
				if(this.sessions.size() > 0){
					System.out.println("SESSION MANAGER, GETTING SESSION LOCALY");
					sessions = this.sessions;
				}else{
					System.out.println("SESSION MANAGER, GETTING SESSION FROM SERVER");
					// The no-filter value is mapped to null so that the request carries no track.
					if(!selectedSessionTrack.equalsIgnoreCase("View ALL Sessions")){
						this.filterSessionsByTrack(selectedSessionTrack);
					}else{
						this.filterSessionsByTrack(null);
					}
				}
			}else{
				if(!AndroidUtils.isEmpty(selectedSessionTrack) && !selectedSessionTrack.equalsIgnoreCase("View ALL Sessions")){
					this.filterSessionsByTrack(selectedSessionTrack);
				}else{
					this.filterSessionsByTrack(null);
				}
			}
		}
		return sessions;
	}
	
	public void refreshSessions(String track) {
		// A refresh always restarts at page 1 with a forced request, and the refresh flag makes
		// getSessions(String) return null until stopLoading runs. The track must be non-null,
		// because Hashtable rejects null values with a NullPointerException.
		sessionsPageOffset = 2;
		values.clear();
		values.put("pageOffset", String.valueOf(1));
		values.put("pageSize", String.valueOf(sessionsPageSize));
		values.put("track", track);
		setRefreshInProgress(true);
		getSessions(true, this.listener, values, null);
	}
	
	public void searchSessions(String searchString, String track) {
		// Search mode is set before the request so that confSessions keeps its items and the reply
		// goes to filteredDataItems. Only the track is put in values, so the URL carries search
		// and track but no paging.
		setSearchMode(true);
		values.clear();
		values.put("track", track);
		getSessions(true, this.listener, values ,searchString);
	}
	
	public boolean isInSearchMode() {
		return isInSearchMode;
	}
	
	public void setTotalResults(int totalResults) {
		this.totalResults = totalResults;
	}
	
	public int getTotalResults() {
		return totalResults;
	}
	
	/**
	 * Gets the sessions from the server.
	 */
 	private void getSessions(final boolean forceUpdate, final IDubEventListener sessionListener, final Map<String, String> values, final String searchKeyword)
	{
		// Random tag for this request; the handler compares it with mTracker so that replies to
		// older requests are dropped.
		int requestNumber = (new Random()).nextInt();
		try
		{
			// Only a fresh list load empties the accumulated items: show-more appends to them, and
			// a search leaves them untouched.
			if(!isShowMoreInProgess && !isInSearchMode) {
				confSessions = new Item[]{};
			}
			
			if(sessionListener == null) {
				// Caught below, where stopLoading clears the flags; no request is sent.
				throw new Exception("No Listener Registered Exception");
			}
					
			// ACTION_FETCHED is the response event, ACTION_FETCH the request event
			if(loadingInProgress && mPubSub != null)
				mPubSub.unregister(C.ACTION_FETCHED);
			
			Map<String, Module> sessionsModule = getModuleConfig("sessions");
			if(sessionsModule != null){
				// A new handler is made per request. It captures sessionListener and values, but
				// reads isInSearchMode and isShowMoreInProgess at the time of the reply.
				mPubSub = new PubSub() 
				{
				    @Override
				    protected void handle(int action, int requestNumber, Response resp) 
				    {
				        if(action == C.ACTION_FETCHED && requestNumber == mTracker)
				        {
				        	// Unregistering on the first matching reply means later replies with
				        	// the same number are not handled.
				        	unregister(C.ACTION_FETCHED);
				        	if(isInSearchMode) {
				        		filteredDataItems.clear();
				        	}
				        	// Success needs both a false error flag and no error text; anything
				        	// else goes to the error branch.
				        	if(!resp.isError() && resp.getErrorText() == null)
				        	{
				        		if(resp.getPayload() == null){
				        			Log.d(TAG, "NO SESSION FOUND............................");
				        			if(sessionListener != null) {
										sessionListener.handleResponse(action, null);
									}
				        		} else{
				        			if(isShowMoreInProgess){
				        				sessionsPageOffset += 1;
				        			}
				        			// selectedTrack changes only on a successful reply whose
				        			// request named a track, or asked for all sessions without
				        			// values. getSessions(String) compares against it to decide
				        			// whether the cached list can be reused.
				        			if(values != null && !values.isEmpty() && values.containsKey("track")){
				        				selectedTrack = values.get("track");
				        				Log.d(TAG, "RESULT OF TRACK : " + selectedTrack);
				        			} else if(values == null) {
				        				selectedTrack = "View ALL Sessions";
				        			}
				        			Log.d(TAG, "GOT THE SESSION DATA............................");
				        			Sessions allSessions = Sessions.cast(resp.getPayload());
				        			Item[] items = allSessions.getChildren();
				        			// Total results come from the payload as text. Search replies
				        			// never change totalResults, so it keeps the count of the full
				        			// list.
				        			String sessionsCount = allSessions.getString("totalResults");
				        			Log.d(TAG, "TOTAL RESULTS : "+sessionsCount);
									if(!AndroidUtils.isEmpty(sessionsCount)){
										if(!isInSearchMode) {
											setTotalResults(Integer.parseInt(sessionsCount));
										}
									}else{
										if(!isInSearchMode) {
											setTotalResults(0);
										}
									}
				        			if(items != null) {
										if(!isInSearchMode) {
											// Old items come first and new ones after: 10 cached
											// plus 10 received gives an array of 20 in page order.
											int totalLength = items.length + confSessions.length;
											int confSessionsLength = confSessions.length;
											int newSessionsLenth = items.length;
											Item[] allItems = new Item[totalLength];
				
											int index = 0;
											for(int i = 0;i < confSessionsLength; i++) {
												allItems[index] = confSessions[i];
												index++;
											}
				
											for(int i = 0;i < newSessionsLenth; i++) {
												allItems[index] = items[i];
												index++;
											}
				
											confSessions = allItems;
											
											Vector<Item> listOfSessions = new Vector<Item>(Arrays.asList(confSessions));
			        						sessions.clear();
			        						// The whole grouping is rebuilt from every accumulated
			        						// item, not only from the new page.
			        						sessions = getSessionsBySection(listOfSessions);
										} else if(isInSearchMode) {
											int searchedResults =  items.length;
											Log.d(TAG, "SEARCHED RESULTS : " + searchedResults);
											for(int i = 0;i < searchedResults; i++){
												filteredDataItems.add(new SessionsDataItem(items[i]));
											}
										}
										//Adding Categories i.e Tracks
				        				String[] categories = allSessions.getSessionCategories();
				        				sessionCategories.clear();
				        				if(categories != null && categories.length>0){
					        				for (String cat : categories){
												sessionCategories.add(new SessionsFilterDataItem(cat));
					        				}
				        				}
				        				if(sessionListener != null) {
											if(!isInSearchMode){
												if(!sessions.isEmpty()) {
													sessionListener.handleResponse(action, sessions);
												} else {
													sessionListener.handleResponse(action, null);
												}
										} else if(isInSearchMode){
												// Search mode ends here, after a successful reply
												// with items, so the next request fetches the normal
												// list again.
												isInSearchMode = false;
												if(!filteredDataItems.isEmpty()) {
													sessionListener.handleResponse(action, filteredDataItems);
												} else {
													sessionListener.handleResponse(action, null);
												}
										}
			        					}
				        			}
				        		}
				        	}else{
				        		// On error the listener receives the Response object itself rather
				        		// than a list, so listeners must tell the two apart by type.
				        		Log.d(TAG, "GOT THE ERROR WHILE GETTING SESSIONS............................");
				        		if(sessionListener != null){
								sessionListener.handleResponse(action, resp);
				        			}
				        		}
				        	// Runs for every accepted reply, even one whose payload has no
				        	// children and so reaches no listener, which clears the loading,
				        	// show-more and refresh flags.
				        	stopLoading();
				        }
				    }
				};
					
						// Each module entry with a non-empty url raises its own request under the
						// same number; the handler accepts only the first reply that matches.
						for (Map.Entry<String, Module> entries : sessionsModule.entrySet())
						{
							String url = entries.getValue().getString("url", null);
							if(!AndroidUtils.isEmpty(url))
							{
								//Adding Search String if any.
								if(!AndroidUtils.isEmpty(searchKeyword) && !values.isEmpty()){
									if("View ALL Sessions".equalsIgnoreCase(values.get("track"))){
										// For a base URL without '?' and the keyword "a b", this
										// gives "?search=a%20b".
										if(url.indexOf('?') > 0){
											url = url + "&search=" + Uri.encode(searchKeyword);
										}else {
											url = url + "?search=" + Uri.encode(searchKeyword);
										}
									}else{
										if(url.indexOf('?') > 0){
											url = url + "&search=" + Uri.encode(searchKeyword) + "&track=" + Uri.encode(values.get("track"));
										}else {
											url = url + "?search=" + Uri.encode(searchKeyword) + "&track=" + Uri.encode(values.get("track"));
										}
									}
								}else if(values != null && !values.isEmpty()){
									if(values.containsKey("track")){
										if("View ALL Sessions".equalsIgnoreCase(values.get("track"))){									
											if(url.indexOf('?') > 0){
												url = url + "&pgn=" + values.get("pageOffset") + "&pgs=" + values.get("pageSize");
											}else {
												url = url + "?pgn=" + values.get("pageOffset") + "&pgs=" + values.get("pageSize");
											}
											
										}else{
											if(url.indexOf('?') > 0){
												// With values pageOffset "3", pageSize "10" and
												// track "Keynotes", a base URL without '?' gets
												// "?track=Keynotes&pgn=3&pgs=10". The page numbers
												// are not encoded.
												url = url + "&track=" + Uri.encode(values.get("track")) + "&pgn=" + values.get("pageOffset") + "&pgs=" + values.get("pageSize");
											}else {
												url = url + "?track=" + Uri.encode(values.get("track")) + "&pgn=" + values.get("pageOffset") + "&pgs=" + values.get("pageSize");
											}
										}
									}else{
										if(url.indexOf('?') > 0){
											url = url + "&pgn=" + values.get("pageOffset") + "&pgs=" + values.get("pageSize");
										}else {
											url = url + "?pgn=" + values.get("pageOffset") + "&pgs=" + values.get("pageSize");
										}
									}
								}else{
									if(url.indexOf('?') > 0){
										// These literal paging values do not follow
										// sessionsPageSize.
										url = url + "&pgn=" + 1 + "&pgs=" + 10;
									}else {
										url = url + "?pgn=" + 1 + "&pgs=" + 10 ;
									}
								}
								//Passing request to get the sessions from server.
								mPubSub.register(C.ACTION_FETCHED);
								Request r = new Request(url);
								// Only refreshSessions and searchSessions pass true, so only those
								// requests get this cache flag.
								if(forceUpdate){
									r.setCacheFlag(3);
								}
								
								// The loading flag and mTracker are set before raise, so a reply
								// delivered while raise is still running matches.
								startLoading();
								mTracker = requestNumber;
								mPubSub.raise(C.ACTION_FETCH, mTracker, r);
							}
						}
					}
		}catch(Exception e)
		{
			e.printStackTrace();
			// Clearing the flags here keeps a failed setup from leaving refresh or show-more stuck
			// as running.
			stopLoading();
		}
	}

 	/**
 	 * This method categorize list of sessionItems into DataGroups by their start date
 	 * @param listOfSessions
 	 * @return
 	 */
 	private ArrayList<DataGroup> getSessionsBySection(Vector<Item> listOfSessions) 
 	{
		// Groups keep the order in which their dates first appear and are not sorted. Each group's
		// id is the index of its first item in the input, so items on Monday, Monday, Tuesday give
		// groups 0 and 2.
		ArrayList<DataGroup> sessionsBySection = new ArrayList<DataGroup>();
		int totalSessions = listOfSessions.size();
		for(int i=0 ; i<totalSessions ; i++) {
			Item item = listOfSessions.get(i);
			long date = item.getDate("startDate");
			Date d = new Date(date);
			String sectionHeading = df.format(d);
			// The list returned is the group's own item list, so adding to it fills that group
			// directly.
			ArrayList<DataItem> sessions = getParticularSectionSessions(sessionsBySection, sectionHeading);
			if(sessions == null) {
				SessionsDataItem sessionDataItem = new SessionsDataItem(item);
				SessionsDataGroup sessionDataGroup = new SessionsDataGroup(i, sectionHeading);
				sessionDataGroup.setItem(sessionDataItem);
				sessionsBySection.add(sessionDataGroup);
			}else{
				sessions.add(new SessionsDataItem(item));
			}
		}
		return sessionsBySection;
	}

	/**
	 * Returns the sessions of particular section as an ArrayList object 
	 * @param sessionsBySection
	 * @param startDate
	 * @return
	 */
	private ArrayList<DataItem> getParticularSectionSessions(List<DataGroup> sessionsBySection, String startDate)
	{
		// A linear scan that returns null when no title matches. A title matches when the
		// formatted date starts with the trimmed title. Every group must be a SessionsDataGroup
		// whose items are an ArrayList, otherwise the casts throw ClassCastException.
		ArrayList<DataItem> sectionSessions = null;
		if(sessionsBySection != null){
			int totalItems = sessionsBySection.size();
			for(int i = 0;i<totalItems; i++){
				SessionsDataGroup group = (SessionsDataGroup) sessionsBySection.get(i);
				if(startDate.startsWith(group.getString("title").trim())){
					sectionSessions = (ArrayList<DataItem>)group.getItems();
					break;
				}
			}
		}
		return sectionSessions;
	}

	/**
	 * Returns the Agenda Sessions
	 * @return
	 */
	public Vector<Object> getAgendas(){
		// Returns the cached agenda when it has entries; otherwise it starts an unforced fetch and
		// returns null, and it also returns null while a refresh is running.
		if(!isAgendaRefreshInProgress){
			if(agendas.size() > 0){
				return agendas;
			}else{
				getAgendas(false, agendaScreenListener);
			}
		}
		return null;
	}
	
	public void refreshAgendas() {
		// This flag makes getAgendas() return null until the matching reply calls
		// stopAgendaLoading.
		isAgendaRefreshInProgress = true;
		getAgendas(true, agendaScreenListener);
	}
	
	public void startAgendaLoading(){
		isAgendaLoadingInProgress = true;
	}
	
	public void stopAgendaLoading(){
		isAgendaLoadingInProgress = false;
		isAgendaRefreshInProgress = false;
	}
	
	/**
	 * Gets the agendas from the server.
	 */
 	private void getAgendas(final boolean forceUpdate, final IDubEventListener localListener)
	{
		// Matched against agendaTracker so that only the latest agenda reply is handled.
		int requestNumber = (new Random()).nextInt();
		try
		{
			if(localListener == null){
				throw new Exception("No Listener Registered Exception");
			}
					
			if(isAgendaLoadingInProgress && agendaPubSub != null)
				agendaPubSub.unregister(C.ACTION_FETCHED);
			
			// The agenda uses one configured module directly, unlike sessions, which loop over
			// submodules.
			Module agendaModule = ApplicationContextManager.getInstance().getConfig("MyAgendaModule");
			if(agendaModule != null){
				agendaPubSub = new PubSub() 
				{
				    @Override
				    protected void handle(int action, int requestNumber, Response resp) 
				    {
				        if(action == C.ACTION_FETCHED && requestNumber == agendaTracker)
				        {
				        	unregister(C.ACTION_FETCHED);
				        	// The flags are cleared and the agenda emptied before the outcome is
				        	// checked, so after an error the earlier agenda is gone.
				        	stopAgendaLoading();
				        	agendas.clear();
				        	if(!resp.isError() && resp.getErrorText() == null)
				        	{
				        		if(resp.getPayload() == null){
				        			Log.d(TAG, "NO AGENDA DATA FOUND............................");
				        			if(localListener != null){
										localListener.handleResponse(action, null);
									}
				        		} else{
				        			Log.d(TAG, "GOT THE AGENDA DATA............................");
				        			Sessions allSessions = Sessions.cast(resp.getPayload());
				        			Item[] items = allSessions.getChildren();
				        			Log.d(TAG, "TOTAL RESULTS : "+items.length);
									if(items !=null && items.length > 0){
					        			for(int i = 0;i < items.length; i++){
					        				agendas.add(new MyAgendaDataItem(items[i]));
					        			}
					        			
					        			if(localListener != null){
					        				localListener.handleResponse(action, agendas);
					        			}
									}else{
										// No items, just like no payload, gives the listener null.
										localListener.handleResponse(action, null);
									}
				        		}
				        	}else{
				        			Log.d(TAG, "GOT THE ERROR WHILE GETTING AGENDA............................");
				        			if(localListener != null){
										localListener.handleResponse(action, resp);
				        			}
				        		}
				        }
				    }
				};
					
							String url = agendaModule.getString("url", null);
							if(!AndroidUtils.isEmpty(url))
							{
								//Passing request to get the agenda from server.
								if(url.indexOf('?') < 0){
									url = url+"?";
								}
								
								String modifiedUrl = appendMemberId(url);
								// If the appended URL comes back empty, the URL with only '?'
								// ensured is used.
								if(!AndroidUtils.isEmpty(modifiedUrl)){
									url = modifiedUrl;
								}
								
								agendaPubSub.register(C.ACTION_FETCHED);
								Request r = new Request(url);
								if(forceUpdate){
									r.setCacheFlag(3);
								}
								
								startAgendaLoading();
								agendaTracker = requestNumber;
								agendaPubSub.raise(C.ACTION_FETCH, agendaTracker, r);
							}
					}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the hasttable where keys are module names as string and values are Module objects.
	 * @return
	 */
	private Map<String, Module> getModuleConfig(String moduleName){
		// Only "sessions" is recognized; it maps to the ConfSessionModule config, and any other
		// name yields null. The result is that module's submodules, keyed by name.
		Module module = null;
		
		if(moduleName.equalsIgnoreCase("sessions")){
			module = ApplicationContextManager.getInstance().getConfig("ConfSessionModule");
		}
		return module != null ? module.getModules() : null;
	}
	
	/**
	 * Sets the selected Session as an Object.
	 * @param selectedSession
	 */
	public void setSelectedSession(Object selectedSession) {
		this.selectedSession = selectedSession;
	}

	/**
	 * Returns the selectedSession as an Object.
	 * @return
	 */
	public Object getSelectedSession() {
		return selectedSession;
	}
	
	/**
	 * Sets the selected Agenda as an Object.
	 * @param agendaSelection
	 */
	public void setSelectedAgenda(Object agendaSelection) {
		this.selectedAgenda = agendaSelection;
	}

	/**
	 * Returns the selectedAgenda as an Object.
	 * @return
	 */
	public Object getSelectedAgenda() {
		return selectedAgenda;
	}

	public boolean isRefreshInProgress() {
		return refreshInProgress;
	}

	public void setRefreshInProgress(boolean isRefreshInProgress) {
		this.refreshInProgress = isRefreshInProgress;
	}

	/**
	 * Makes the loadingInProgress flag as true, which means service call is in progress.
	 */	
	public void startLoading(){
		loadingInProgress = true;
	}

	/**
	 * Makes the loadingInProgress flag as false, which means service call gets finished.
	 */	
	public void stopLoading(){
		// Besides the setters, this is the only place the show-more and refresh flags are cleared;
		// it runs after every accepted reply and every setup failure.
		setLoading(false);
		setShowMoreInProgress(false);
		setRefreshInProgress(false);
	}
	
	public void startUiUpdates(){
		isScreenVisible = true;
	}
	
	public void stopUiUpdates(){
		isScreenVisible = false;
	}

	public boolean isLoadingInProgress() {
		return loadingInProgress;
	}

	public void setLoading(boolean value){
		this.loadingInProgress = value;
	}

	public boolean isShowMoreInProgess() {
		return isShowMoreInProgess;
	}

	public void setShowMoreInProgress(boolean isShowMoreInProgess) {
		this.isShowMoreInProgess = isShowMoreInProgess;
	}
	
	public Vector<Object> getCatetories() {
		return sessionCategories;
	}
	
	public void filterSessionsByTrack(String track){
		// Either way the list restarts at page 1, so the next show-more asks for page 2.
		sessionsPageOffset = 2;
		if(!AndroidUtils.isEmpty(track)){
			values.clear();
			values.put("pageOffset", String.valueOf(1));
			values.put("pageSize", String.valueOf(sessionsPageSize));
			values.put("track", track);
			// With no track, values is null and the request falls back to page 1 of size 10.
			getSessions(false, listener, values, null);
		}else{
			getSessions(false, listener, null, null);
		}
	}
	
	public void resetManager(){
		// Clears the cached sessions, agendas, search results and request parameters, then the
		// saved track; the flags, categories, confSessions and selectedTrack keep their values.
		if(sessions != null && agendas != null && filteredDataItems != null && values != null){
			sessions.clear();
			agendas.clear();
			values.clear();
			filteredDataItems.clear();
		}
		
		resetPreferences();
	}

	public void getNextSessionsBunch(String track) {
		// Asks for page sessionsPageOffset. Right after the first load that is 2, giving
		// "pgn=2&pgs=10"; the reply is appended to confSessions and the offset becomes 3. The
		// track must be non-null for the Hashtable.
		setShowMoreInProgress(true);
		values.clear();
		values.put("pageOffset", String.valueOf(sessionsPageOffset));
		values.put("pageSize", String.valueOf(sessionsPageSize));
		values.put("track", track);
		getSessions(false, listener, values, null);
	}

	private String appendMemberId(String url) {
		LoginManager loginManager = LoginManager.getInstance();
		// The profile must be a Contacts.Item, or the cast throws ClassCastException.
		CustomFields custField = ((Contacts.Item)loginManager.getProfile()).getCustomFields();
		if(custField != null && custField.getChildren().length >0){
			CustomFields.Item[] item = custField.getChildren();
			int totalFields = item.length;
			// Each custom field with a non-empty value adds "&id=<value>" without encoding, so two
			// fields A and B give "?&id=A&id=B".
			for(int i=0;i<totalFields;i++){
				String name = "id";
				final String value = item[i].getValue();
				if(!AndroidUtils.isEmpty(name) && !AndroidUtils.isEmpty(value)){
					url += "&"+name+"="+value;
				}
			}
		}else {
			Log.d(TAG, "UNABLE TO APPEND THE MEMBER ID IN AGENDA URL.");
		}
		return url;
	}

	public void cancelSearching() {
		// Drops any pending sessions reply. At least one sessions request must have been made
		// first, since mPubSub is null until then.
		mPubSub.unregister(C.ACTION_FETCHED);
		this.stopLoading();
		setSearchMode(false);
	}
	
	public void setTrackInPreferences(String track){
		SharedPreferences.Editor edit = sessions_preferences.edit();
		edit.putString(SELECTED_TRACK, track);
		// commit writes synchronously, and its boolean result is ignored.
		edit.commit();
	}
	
	public String getTrackFromPreferences(){
		// Returns null when no track was saved or after resetPreferences.
		return sessions_preferences.getString(SELECTED_TRACK, null);
	}
	
	private void resetPreferences(){
		SharedPreferences.Editor edit = sessions_preferences.edit();
		// Putting null under this key removes it, so later reads fall back to the null default.
		edit.putString(SELECTED_TRACK, null);
		edit.commit();
	}
}
