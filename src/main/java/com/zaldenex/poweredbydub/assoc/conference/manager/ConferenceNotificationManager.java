/*
 * Fetches the conference notifications from the url in the ConferenceNotificationsModule config
 * and keeps them in a shared Vector. getNotifications(boolean, listener) registers a one-shot
 * PubSub handler and raises a fetch with credentials, tagged with a random id. The handler turns
 * the reply's items into ConferenceNotificationDataItem entries, which getNotifications() returns
 * and clearNotifications empties.
 */
package com.zaldenex.poweredbydub.assoc.conference.manager;

import android.util.Log;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Notifications;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.manager.LoginManager;
import com.zaldenex.poweredbydub.assoc.mm.conference.model.ConferenceNotificationDataItem;
import com.zaldenex.poweredbydub.assoc.model.Module;
import com.zaldenex.poweredbydub.listeners.IDubEventListener;

import java.util.Random;
import java.util.Vector;

public class ConferenceNotificationManager {
	private static PubSub pubSub = null;
	private static String TAG = "CONFERENCE NOTIFICATION MANAGER, ";
	/**
	 * Id of the latest raised request; the handler compares each reply's request id with this
	 * field's current value, not a copy taken when the handler was built.
	 */
	private int tracker = 0;
	private LoginManager loginManager = null;
	private Vector <Object> notifications = new Vector<Object>();

	private static class Holder { 
		private static ConferenceNotificationManager instance = new ConferenceNotificationManager();
	}

	private ConferenceNotificationManager() {
		loginManager = LoginManager.getInstance();
	}

	public static ConferenceNotificationManager getInstance() {
		return Holder.instance;
	}

	/**
	 * Does nothing when the module is missing or its url is null or empty, so the listener is not
	 * called in that case.
	 */
	public void getNotifications(boolean forceUpdate, final IDubEventListener listener) {
		Request request = null;

		/* Random number used to track this request's response */
		int requestNumber = new Random().nextInt();

		ApplicationContextManager manager = ApplicationContextManager.getInstance();
		Module module = manager.getConfig("ConferenceNotificationsModule");
		if( module != null){
			String url = module.getString("url", null);

			if(url != null && url.length() > 0) {
				pubSub = new PubSub() {
					@Override
					protected void handle(int action, int requestId, Response response) {
						// The handler unregisters first, so it acts on one matching reply only. An
						// error passes the response to the listener; a null payload or no items
						// passes null; items produce a new Response built from "notifications" and
						// 0.
						if(requestId == tracker && action == C.ACTION_FETCHED) {
							/* Unregister listening response event */
							unregister(C.ACTION_FETCHED);

							if(!response.isError() && response.getErrorText() == null) {
								if(response.getPayload() == null) {
									listener.handleResponse(action, null);
									return;
								}
								else {
									// The old entries are cleared only once a payload arrives, so
									// an error or null payload keeps the previous notifications.
									notifications.clear();
									Notifications results = Notifications.cast(response.getPayload());
									Notifications.Item[] items = results.getChildren();

									int total = items != null ? items.length : 0;
									Log.d(TAG,"TOTAL NOTIFICATIONS : " + total);
									if(items != null) {
										if(total > 0) {
											for(int i = 0; i < total; i++) {
												notifications.add(new ConferenceNotificationDataItem(items[i]));
											}										
										} else {
											listener.handleResponse(action, null);
											return;
										}
									} else {
										listener.handleResponse(action, null);
										return;
									}
								}
							} else {
								listener.handleResponse(action, response);
								return;
							}

							if(!notifications.isEmpty()) {
								Response pResponse = new Response("notifications", 0);
								listener.handleResponse(action, pResponse);
							}

						}
					}
				};
				pubSub.register(C.ACTION_FETCHED);
				// Credentials are always sent here, unlike news groups, which send them only when
				// marked private.
				request = new Request(url, loginManager.getCredentials());
				
				if(forceUpdate) {
					// forceUpdate sets cache flag 3, the same value the news fetch uses.
					request.setCacheFlag(3);
				}
				
				// Set before raising so the handler can match the response's request id against it.
				tracker = requestNumber;
				pubSub.raise(C.ACTION_FETCH, tracker, request);
			}
		}
	}

	/**
	 * Returns the field itself, so later fetches and clearNotifications change what the caller
	 * holds.
	 */
	public Vector <Object> getNotifications(){
		return notifications;
	}

	public void clearNotifications(){
		if( notifications != null)
			notifications.clear();
	}
}
