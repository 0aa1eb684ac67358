/*
 * Persists the chosen association in private SharedPreferences reached through
 * ApplicationContextManager's context, so ApplicationContextManager.init must run before any
 * method here. getSelection registers a throwaway PubSub subscriber for C.ACTION_FETCHED, then
 * raises C.ACTION_FETCH under a random id. The subscriber passes the matching reply to the
 * caller's listener and unregisters itself. The one shared instance keeps the last config URL and
 * last request id in fields.
 */
package com.zaldenex.poweredbydub.assoc.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.poweredbydub.assoc.application.DubPreferences;
import com.zaldenex.poweredbydub.listeners.IDubEventListener;

import java.util.Random;

/**
 * Holds the chosen association: its display name, config URL and unique id, kept in the
 * SharedPreferences file DubPreferences.INSTITUTE_PREFERENCE so that they outlive the process.
 */
public class AssocManager {

	private static AssocManager mThis;

	/** The config URL the build names, used while no preferred config URL is stored. */
	private String mUrl;

	/** Id of the outstanding config request; only its reply is handed on. */
	private int mTracker;

	private AssocManager() {
	}

	/**
	 * Returns the one instance, built on the first call. Each call records url as the build's
	 * config URL.
	 */
	public static synchronized AssocManager getInstance(String url) {
		if (mThis == null) {
			mThis = new AssocManager();
		}
		// A later call with another URL replaces the fallback for every holder of the instance.
		mThis.mUrl = url;
		return mThis;
	}

	/**
	 * Stores the chosen association. A null value removes the stored one, so (null, null, null)
	 * forgets the association.
	 */
	public void setPreference(String displayName, String configUrl, String uniqueId) {
		// commit writes before returning; its boolean result is not checked.
		getPreferences().edit()
				.putString(DubPreferences.KEY_PREFERRED_INSTITUTE_DISPLAY_NAME, displayName)
				.putString(DubPreferences.KEY_PREFERRED_CONFIG_URL, configUrl)
				.putString(DubPreferences.KEY_PREFERRED_INSTITUTE_UNIQUE_ID, uniqueId)
				.commit();
	}

	/**
	 * The stored config URL, or the URL given to getInstance when none is stored.
	 */
	public String getPreferredConfigUrl() {
		return getPreferences().getString(DubPreferences.KEY_PREFERRED_CONFIG_URL, mUrl);
	}

	/**
	 * The stored display name of the chosen association, or null when none is stored.
	 */
	public String getPreferredInstituteDisplayName() {
		return getPreferences().getString(DubPreferences.KEY_PREFERRED_INSTITUTE_DISPLAY_NAME, null);
	}

	/**
	 * Fetches the config at getPreferredConfigUrl(): the stored association's, or the build's own
	 * (the brand's in a branded build, the generic one in the generic build) while none is stored.
	 * The flags say which kind of build asks; both fetch the same way. The config is never read from
	 * or written to the cache. The listener gets a Response whose payload is the config Dictionary,
	 * or an error Response (the failed fetch's, or code C.ERROR_SERVICE for a reply without a
	 * payload).
	 */
	public void getSelection(boolean branded, boolean generic, final IDubEventListener listener) {
		PubSub pubSub = new PubSub() {
			@Override
			protected void handle(int action, int requestId, Response response) {
				// FETCHED events for other requests pass by untouched.
				if (action == C.ACTION_FETCHED && requestId == mTracker) {
					// After this the throwaway subscriber gets no further events; PubSub's copied
					// listener array allows unregistering during delivery.
					unregister(C.ACTION_FETCHED);
					if (!response.isError() && response.getErrorText() == null && response.getPayload() == null) {
						response = new Response("The config is empty", C.ERROR_SERVICE);
					}
					// Called on whichever thread raised FETCHED.
					listener.handleResponse(action, response);
				}
			}
		};
		Request request = new Request(getPreferredConfigUrl());
		request.setCacheFlag(2);
		// Listening starts before the request is raised, so the reply cannot arrive unheard.
		pubSub.register(C.ACTION_FETCHED);
		// Set before raising, because the reply may arrive inside raise and is matched against
		// this field. A later getSelection overwrites it, so only the latest request's reply is
		// handed on.
		mTracker = new Random().nextInt();
		pubSub.raise(C.ACTION_FETCH, mTracker, request);
	}

	private SharedPreferences getPreferences() {
		// With no prior ApplicationContextManager.init the context is null here.
		return ApplicationContextManager.getInstance().getApplicationContext()
				.getSharedPreferences(DubPreferences.INSTITUTE_PREFERENCE, Context.MODE_PRIVATE);
	}
}
