/*
 * Fetches each visible news group listed in the ConferenceNewsModule config and gathers the sorted
 * replies into data groups. getNewsGroups builds a NewsDataGroup for each module with a url,
 * raises a fetch with a random tracker for each visible one, and installs a single PubSub handler
 * that matches ACTION_FETCHED replies to groups by tracker. Each matched reply moves its group to
 * stage 1 and, on success, fills it with items. When no group is left at stage 0, the round's list
 * becomes objectGroups, which getNonEmptyNewsGroup reads and emptyNewsData clears.
 */
package com.zaldenex.poweredbydub.assoc.conference.manager;

import android.util.Log;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.News;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.manager.LoginManager;
import com.zaldenex.poweredbydub.assoc.manager.comparator.NewsComparator;
import com.zaldenex.poweredbydub.assoc.mm.model.NewsDataGroup;
import com.zaldenex.poweredbydub.assoc.mm.model.NewsDataItem;
import com.zaldenex.poweredbydub.assoc.model.DataGroup;
import com.zaldenex.poweredbydub.assoc.model.Module;
import com.zaldenex.poweredbydub.listeners.IDubEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ConferenceNewsManager {
	/**
	 * Groups of the last round whose replies all arrived; isRequestProcessed replaces it with that
	 * round's list, so it can be the very list object a handler was given.
	 */
	private List <DataGroup> objectGroups = new ArrayList<DataGroup>();
	private final static String TAG = "CONFERENCE NEWS MANAGER, ";
	/**
	 * Static, so the next call can find the previous round's handler and unregister it before
	 * installing its own.
	 */
	private static PubSub mPubSub = null;
	private LoginManager loginManager = null;
	private static int mTracker;

	private static class Holder { 
		private static ConferenceNewsManager instance = new ConferenceNewsManager();
	}
	
	private ConferenceNewsManager() {
		loginManager = LoginManager.getInstance();
	}

	public static ConferenceNewsManager getInstance() {
		return Holder.instance;
	}

	/**
	 * Each call builds its own newsGroups list that only its own handler sees. The listener is
	 * called once for each error reply, and once more with an empty Response when the round
	 * completes.
	 */
	public synchronized void getNewsGroups(boolean forceUpdate, final IDubEventListener listener) {
		List<DataGroup> newsGroups = new ArrayList<DataGroup>();
		Request pRequest = null;

		/* Register for responses only once, on the first visible group */
		boolean pubNeedRegister = true;

		int index = 0;
		Module module;
		String url, title;
		int tracker;

		// Null when the config has no news module; see the early return below.
		Map<String, com.zaldenex.poweredbydub.assoc.model.Module> newsItems = getNewsVector();

		// A round still waiting for replies stops listening; only the newest one is handled.
		if (mPubSub != null) {
			mPubSub.unregister(C.ACTION_FETCHED);
		}
		/* Handles responses for all news group requests */
		mPubSub = new PubSub() {
			protected void handle(int action, int requestId, Response resp) {
				// Every ACTION_FETCHED event reaches this handler, but only one whose request id matches a
				// group's request tracker updates the groups, once getNewsGroups has added them all.
				if (action == C.ACTION_FETCHED) synchronized (ConferenceNewsManager.this) {
					if (isNewsGroupResponse(newsGroups, requestId)) {
						objectGroups.clear();
						if (!resp.isError() && resp.getErrorText() == null) {
							if (resp.getPayload() == null) {					
								Log.d(TAG, "NO DATA FOUND, WHILE ACCESSING NEWS.");
								listener.handleResponse(action, null);
							}
							else {						
								Log.d(TAG, "DATA FOUND..");
								News allNews = News.cast(resp.getPayload());

								Log.d(TAG, "RESPONSE OBJECT : " + allNews);

								if (allNews != null) {
									News.Item[] items = allNews.getChildren();
									if (items != null) {
										// Arrays.asList wraps the payload's array, so sorting with
										// NewsComparator reorders that item array itself before
										// the items are copied into the group.
										List<News.Item> temp = Arrays.asList(items);

										Collections.sort(temp, new NewsComparator());
										setNewsGroupResponse(newsGroups, requestId, temp);
									}
								}
							}
						} else {
							Log.d(TAG, "PROBLEM OCCURED WHILE ACCESSING NEWS : " + resp.getErrorText()); 
							listener.handleResponse(action, resp);	
						}
					}

					// Checked on every ACTION_FETCHED event; once no group is left at stage 0, the
					// handler stops listening and the listener gets an empty Response.
					if (isRequestProcessed(newsGroups)) {
						unregister(C.ACTION_FETCHED);

						Response pResponse = new Response(null);
						listener.handleResponse(action, pResponse);
					}
				}
			}
		};
		// With no news module the method returns with the new handler installed but never
		// registered, so it gets no events and the listener is not called.
		if (newsItems == null) {
			return;
		}
		Iterator<Entry<String, Module>> itr = newsItems.entrySet().iterator(); 
		while (itr.hasNext()) {
			Entry<String, Module> entry = itr.next();
			module = entry.getValue();
			url = module.getString("url", null);
			title = module.getString("title", null);
			Log.d(TAG, "TITLE : " + title);
			if (url != null) {
				// index counts every module with a url, visible or not. With modules ordered (no
				// url, hidden, visible), the visible group gets index 1.
				DataGroup objectGroup = new NewsDataGroup(index++, module); 

				boolean isVisible = module.getBoolean("visible", false);
				boolean isPrivate = module.getBoolean("private", false);

				/* Get News items if it is allowed to read */
				if (isVisible) {
					// Only groups that are requested are listed, so none waits for a reply that
					// never comes.
					newsGroups.add(objectGroup);
					if (pubNeedRegister) {
						mPubSub.register(C.ACTION_FETCHED);
						pubNeedRegister = false;
					}

					if (!isPrivate) {
						pRequest = new Request(url);
					} else {
						// Private groups send the login credentials with the request; public ones
						// send none.
						pRequest = new Request(url, loginManager.getCredentials());
					}

					pRequest.addProperty("User-Agent", "Mozilla/4.7");
					
					if(forceUpdate) {
						// forceUpdate sets cache flag 3; otherwise the request keeps its default
						// flag.
						pRequest.setCacheFlag(3);
					}

					/* Raise Request for self */
					objectGroup.setRequestEvent(tracker = new java.util.Random().nextInt());
					mPubSub.raise(C.ACTION_FETCH, tracker, pRequest);
				}
			}
		}
	}

	private Map<String, com.zaldenex.poweredbydub.assoc.model.Module> getNewsVector() {		
		com.zaldenex.poweredbydub.assoc.model.Module newsModule;
		ApplicationContextManager applicationManager = ApplicationContextManager.getInstance();
		newsModule = applicationManager.getConfig("ConferenceNewsModule");
		return newsModule != null ? newsModule.getModules() : null;
	}

	/**
	 * Marks the first group whose tracker equals the reply's id as stage 1 and returns true. A
	 * reply for some other request leaves every stage unchanged. Error replies are marked too, so
	 * a failed group still lets the round finish.
	 */
	protected boolean isNewsGroupResponse(List<DataGroup> origional, int tracker) {
		for (DataGroup object : origional) {
			if ( object.getRequestEvent() == tracker) {
				object.setStage(1);
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds each item as a NewsDataItem, in sorted order, to the first group whose tracker matches.
	 * It always returns false, and the handler ignores the result.
	 */
	protected boolean setNewsGroupResponse(List<DataGroup> newsGroups, int tracker, List<News.Item> items) {
		for(DataGroup object : newsGroups) {
			if ( object.getRequestEvent() != tracker) { continue; }
			for (int i = 0; i < items.size(); i++) {
				object.setItem(new NewsDataItem(items.get(i)));	
			}
			break;
		}
		return false;
	}

	/* Check, request has done it's job */
	protected boolean isRequestProcessed(List<DataGroup> origional) {
		DataGroup retrievedObject = null;
		boolean isCompletelyProcessed = true;
		for (int i = 0; i < origional.size(); i++) {
			retrievedObject = origional.get(i);
			if (retrievedObject.getStage() == 0) {
				isCompletelyProcessed = false;
			}
		}

		if (isCompletelyProcessed) {
			objectGroups = origional;
		}

		return isCompletelyProcessed;
	}

	/**
	 * Returns a new list holding every group of the last completed round, so a caller adding or
	 * removing entries leaves objectGroups unchanged.
	 */
	public List <DataGroup> getNonEmptyNewsGroup() {
		List <DataGroup> nonEmptyNewsGroups = new ArrayList<DataGroup>();
		for (DataGroup group : objectGroups) {
			nonEmptyNewsGroups.add(group);
		}

		return nonEmptyNewsGroups;
	}

	/**
	 * objectGroups can be the same list a finished round filled, so this empties that list as
	 * well.
	 */
	public void emptyNewsData() {
		if( objectGroups != null) {
			objectGroups.clear();
		}
	}
}
