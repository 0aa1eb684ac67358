/*
 * Holds the user's credentials, a validity flag and the profile in one shared instance, and sends
 * the requests that use those credentials. login reads the URL from the "loginmodule" config and
 * tracks its reply through the shared mTracker. updateProfile and getContactProfile go through
 * send, which keeps its own local tracker, so those calls do not replace one another.
 * setCredentials must come before login. The caller decides from the reply whether to set the
 * validity flag and the profile. cleanUserCache clears only the profile and the cache; credentials
 * and the flag stay.
 */
package com.zaldenex.poweredbydub.assoc.manager;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.Credentials;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.framework11.util.ObjectArray;
import com.zaldenex.poweredbydub.assoc.model.Module;
import com.zaldenex.poweredbydub.listeners.IDubEventListener;

import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

/**
 * The user's login: the user name and password typed on the login screen, which every
 * credentialed request sends as HTTP Basic authorization (type-2 Credentials); whether the server
 * accepted them; and the profile the login returned.
 */
public class LoginManager {

	/** Never null; its user and password are null until set. */
	private Credentials mCredentials = new Credentials(null, null);

	/**
	 * This flag is only changed through setValidCredentials; neither setCredentials nor
	 * cleanUserCache touches it.
	 */
	private boolean mValidCredentials = false;

	/**
	 * The profile is null until setProfile runs, and cleanUserCache sets it back to null.
	 */
	private Contacts.Item mProfile;

	/** Id of the outstanding login request; only its reply is handed on. */
	private int mTracker;

	private static class Holder {
		private static final LoginManager instance = new LoginManager();
	}

	private LoginManager() {
	}

	public static LoginManager getInstance() {
		return Holder.instance;
	}

	/**
	 * Replaces the credentials; (null, null) forgets them. The validity flag is left as it is.
	 */
	public void setCredentials(String user, String password) {
		mCredentials = new Credentials(user, password);
	}

	/**
	 * The credentials to send, never null (user and password null when none are set).
	 */
	public Credentials getCredentials() {
		return mCredentials;
	}

	/**
	 * True once a login with the current credentials has succeeded and until logout.
	 */
	public boolean isValidCredentials() {
		return mValidCredentials;
	}

	public void setValidCredentials(boolean valid) {
		mValidCredentials = valid;
	}

	/**
	 * Sends the credentials to the "url" of the "loginmodule" config. A login always goes to the
	 * server and is never cached, so forceUpdate changes nothing. The listener gets the reply as it
	 * came: on success a Response whose payload is the user's Contacts (one entry), on failure an
	 * error Response (code 401 when the server refuses the credentials). Without a login URL it
	 * gets an error Response at once. The caller marks the credentials valid and stores the
	 * profile.
	 */
	public void login(boolean forceUpdate, final IDubEventListener listener) {
		// With no "loginmodule" config, the URL is null and the early error below is taken.
		Module module = ApplicationContextManager.getInstance().getConfig("loginmodule");
		String url = module != null ? module.getString("url", null) : null;
		// An empty URL counts as missing; the listener is then called at once on the caller's
		// thread, and no request is sent.
		if (url == null || url.length() == 0) {
			listener.handleResponse(C.ACTION_FETCHED, new Response("No login URL in the config", C.ERROR_SERVICE));
			return;
		}
		PubSub pubSub = new PubSub() {
			@Override
			protected void handle(int action, int requestId, Response response) {
				// A second login overwrites mTracker, so only the latest login's reply reaches a
				// listener.
				if (action == C.ACTION_FETCHED && requestId == mTracker) {
					unregister(C.ACTION_FETCHED);
					listener.handleResponse(action, response);
				}
			}
		};
		Request request = new Request(url, mCredentials);
		// Flag 2 is the one updateProfile also sets.
		request.setCacheFlag(2);
		// Listening starts before the request is raised, so the reply cannot arrive unheard.
		pubSub.register(C.ACTION_FETCHED);
		// The id is set after registering and before raising, so the reply is always compared
		// against this login's id.
		mTracker = new Random().nextInt();
		pubSub.raise(C.ACTION_FETCH, mTracker, request);
	}

	/**
	 * Stores the logged-in user's profile.
	 */
	public void setProfile(Contacts.Item profile) {
		mProfile = profile;
	}

	/**
	 * The logged-in user's profile, or null when there is none. The screens show it and must not
	 * change it.
	 */
	public Contacts.Item getProfile() {
		return mProfile;
	}

	/**
	 * A deep copy of the profile for the profile editor to change (its lists and address entries
	 * included), so getProfile() keeps the profile as it was until an update stores a new one;
	 * null when there is no profile. Each call makes a new copy.
	 */
	public Contacts.Item getEditableProfile() {
		if (mProfile == null || mProfile.getData() == null) {
			return null;
		}
		// The new Contacts.Item wraps the copied Hashtable, so edits to it never reach mProfile's
		// data.
		return new Contacts.Item((Hashtable) copy(mProfile.getData()));
	}

	/**
	 * Sends the edited profile to url (the "updateUrl" of the "mycardmodule" config): a POST of the
	 * contact's JSON with the credentials, never cached. The listener gets the reply as it came: on
	 * success a Response whose payload is the profile the server stored, as Contacts (one entry);
	 * on failure an error Response. The caller stores the returned profile.
	 */
	public void updateProfile(String url, Contacts.Item profile, IDubEventListener listener) {
		Request request = new Request(url, mCredentials);
		// The body is the contact's JSON encoded as UTF-8 bytes.
		request.setPayload(profile.toJson().getBytes(StandardCharsets.UTF_8));
		request.addProperty("Content-Type", C.CONTENT_TYPE_JSON);
		request.setCacheFlag(2);
		send(request, listener);
	}

	/**
	 * Fetches another person's profile from url (a "directorymodule" or "friendsmodule" url with
	 * that person's "k") with the credentials; forceUpdate skips the cache while online. The
	 * listener gets the reply as it came: on success a Response whose payload is the person's
	 * Contacts (one entry), on failure an error Response.
	 */
	public void getContactProfile(String url, boolean forceUpdate, IDubEventListener listener) {
		Request request = new Request(url, mCredentials);
		// Without forceUpdate, the request keeps its default cache flag.
		if (forceUpdate) {
			request.setCacheFlag(3);
		}
		send(request, listener);
	}

	/**
	 * Raises the request under a tracker of its own; the listener gets the reply as it came.
	 */
	private static void send(Request request, final IDubEventListener listener) {
		// Because the tracker is local, several sends can be in flight and each listener receives
		// only its own reply.
		final int tracker = new Random().nextInt();
		PubSub pubSub = new PubSub() {
			@Override
			protected void handle(int action, int requestId, Response response) {
				if (action == C.ACTION_FETCHED && requestId == tracker) {
					unregister(C.ACTION_FETCHED);
					listener.handleResponse(action, response);
				}
			}
		};
		// Registering before raising means the reply cannot arrive unheard.
		pubSub.register(C.ACTION_FETCHED);
		pubSub.raise(C.ACTION_FETCH, tracker, request);
	}

	/**
	 * Forgets the user's data: the profile, and the framework's cache of replies (raising
	 * C.ACTION_CLEAR_CACHE), which holds this user's notifications.
	 */
	public void cleanUserCache() {
		mProfile = null;
		// This PubSub only raises an event and waits for no reply, so it registers nothing.
		new PubSub().raise(C.ACTION_CLEAR_CACHE);
	}

	/**
	 * A copy of a JSON value in which every Hashtable and ObjectArray is new; the scalars (Strings,
	 * Booleans, numbers) are shared, as they cannot change.
	 */
	private static Object copy(Object value) {
		// The copy recurses through nested values. For example, {"a": [{"b": "x"}]} yields a new
		// Hashtable, a new ObjectArray and a new inner Hashtable, while "x" is shared. Any other
		// object, including other collection types, is returned as is.
		if (value instanceof Hashtable) {
			Hashtable from = (Hashtable) value;
			Hashtable to = new Hashtable();
			for (Enumeration e = from.keys(); e.hasMoreElements();) {
				Object key = e.nextElement();
				to.put(key, copy(from.get(key)));
			}
			return to;
		}
		if (value instanceof ObjectArray) {
			Object[] from = ((ObjectArray) value).array();
			ObjectArray to = new ObjectArray();
			for (int i = 0; i < from.length; i++) {
				to.add(copy(from[i]));
			}
			return to;
		}
		return value;
	}
}
