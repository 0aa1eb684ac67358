/*
 * Fetches the user's notifications and keeps them in one Vector for the life of the app. load
 * reads the URL from the config, registers a one-shot PubSub, and then raises the fetch under a
 * fresh id in mTracker. A successful reply clears and refills the Vector, which getNotifications,
 * latestNotificationTitle and clearNotifications all share.
 */
package com.zaldenex.poweredbydub.assoc.manager;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Notifications;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.poweredbydub.assoc.mm.model.NotificationDataItem;
import com.zaldenex.poweredbydub.assoc.model.Module;
import com.zaldenex.poweredbydub.listeners.IDubEventListener;

import java.util.Random;
import java.util.Vector;

/**
 * The logged-in user's notifications from the "url" of the "notificationsmodule" config, held as
 * NotificationDataItems in the server's order.
 */
public class NotificationsManager {

	private int mTracker = 0;
	private LoginManager mLoginManager = null;
	/**
	 * The same Vector object is kept throughout and is only cleared and refilled, so holders of
	 * getNotifications see every change.
	 */
	private Vector<Object> mNotifications = new Vector<Object>();

	private static class Holder {
		private static NotificationsManager instance = new NotificationsManager();
	}

	private NotificationsManager() {
		mLoginManager = LoginManager.getInstance();
	}

	public static NotificationsManager getInstance() {
		return Holder.instance;
	}

	/**
	 * Fetches the notifications with the user's credentials; forceUpdate skips the cache while
	 * online. The listener gets Response("notifications", 0) when notifications are now held, a
	 * Response without payload when the user has none (or no URL is configured), or the error
	 * Response of a failed fetch, which leaves the held notifications as they were.
	 */
	public void load(boolean forceUpdate, final IDubEventListener listener) {
		Module module = ApplicationContextManager.getInstance().getConfig("notificationsmodule");
		String url = module != null ? module.getString("url", null) : null;
		// An empty URL counts as missing, and the listener is answered at once without a request.
		if (url == null || url.length() == 0) {
			listener.handleResponse(C.ACTION_FETCHED, new Response(null));
			return;
		}
		PubSub pubSub = new PubSub() {
			@Override
			protected void handle(int action, int requestId, Response response) {
				// The tracker is overwritten on each call, so only the latest request's reply is
				// handled.
				if (requestId == mTracker && action == C.ACTION_FETCHED) {
					unregister(C.ACTION_FETCHED);
					if (response.isError() || response.getErrorText() != null) {
						listener.handleResponse(action, response);
						return;
					}
					// The Vector is cleared only after a successful reply.
					mNotifications.clear();
					Notifications results = Notifications.cast(response.getPayload());
					// A payload that is not Notifications counts as no notifications, so the
					// listener gets a Response without payload.
					Notifications.Item[] items = results != null ? results.getChildren() : new Notifications.Item[0];
					for (int i = 0; i < items.length; i++) {
						mNotifications.add(new NotificationDataItem(items[i]));
					}
					if (mNotifications.isEmpty()) {
						listener.handleResponse(action, new Response(null));
					} else {
						listener.handleResponse(action, new Response("notifications", 0));
					}
				}
			}
		};
		// Listening starts before the request is raised, so the reply cannot arrive unheard.
		pubSub.register(C.ACTION_FETCHED);
		Request request = new Request(url, mLoginManager.getCredentials());
		if (forceUpdate) {
			request.setCacheFlag(3);
		}
		// The id is set after registering and before raising, so handle always compares against
		// this load's id.
		mTracker = new Random().nextInt();
		pubSub.raise(C.ACTION_FETCH, mTracker, request);
	}

	/**
	 * The live vector of NotificationDataItems (empty before the first load); a successful load
	 * clears and refills it.
	 */
	public Vector<Object> getNotifications() {
		return mNotifications;
	}

	/**
	 * The description of the notification with the latest start date, or null when none is held.
	 */
	public String latestNotificationTitle() {
		Notifications.Item latest = null;
		for (Object o : mNotifications) {
			// This relies on every held entry being a NotificationDataItem that wraps a
			// Notifications.Item.
			Notifications.Item item = (Notifications.Item) ((NotificationDataItem) o).get();
			// The strict > keeps the earliest of equal dates; for start dates 5, 9 and 9, the
			// first 9 wins.
			if (latest == null || item.getStartDate() > latest.getStartDate()) {
				latest = item;
			}
		}
		return latest != null ? latest.getDescription() : null;
	}

	/**
	 * This empties the shared Vector, so any screen holding it sees no notifications.
	 */
	public void clearNotifications() {
		mNotifications.clear();
	}
}
