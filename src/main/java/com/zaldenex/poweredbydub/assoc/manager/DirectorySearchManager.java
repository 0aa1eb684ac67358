/*
 * Runs the member directory search one page at a time and keeps the latest search in a preferences
 * file. getSearchResult builds the URL from the text and offset, registers a fresh PubSub and
 * raises the fetch under a random id. The first reply with that id is saved through
 * setLatestSearch, parsed by DirectoryParser and passed to the listener. A later search
 * unregisters the earlier PubSub and overwrites mTracker, so only the newest search answers. The
 * getters read back what setLatestSearch last committed.
 */
package com.zaldenex.poweredbydub.assoc.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.model.StringModel;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.poweredbydub.assoc.application.DubPreferences;
import com.zaldenex.poweredbydub.assoc.parsers.DirectoryParser;
import com.zaldenex.poweredbydub.listeners.IDubEventListener;

import java.util.Random;

/**
 * The member directory search, a page of 25 people at a time from the people search service
 * (C.PEOPLE_SEARCH_ENDPOINT, the service the attendee search uses too). Its last search is kept
 * in the SharedPreferences file DubPreferences.DIRECTORY_PREFERENCES: the text, the offset of the
 * last page received and the rows of all pages received so far, so that the screen shows them
 * again when it is opened anew.
 */
public class DirectorySearchManager {

	/**
	 * These three keys name the preferences entries; setLatestSearch writes all three in one
	 * commit, and each getter reads one of them.
	 */
	private static final String LATEST_SEARCH_STRING = "latest_search_string";

	private static final String LATEST_PAGE_INDEX = "latest_page_index";

	private static final String LATEST_SEARCH_RESULT = "latest_search_result";

	/** Id of the outstanding search; only its reply is handed on. */
	private int mTracker = 0;

	/**
	 * This is the listener of the outstanding search, kept so that the next call can unregister
	 * it.
	 */
	private PubSub mPubSub = null;

	/**
	 * The holder idiom creates the single instance when getInstance first runs, and the JVM's
	 * class initialisation makes that creation thread-safe.
	 */
	private static class Holder {
		private static final DirectorySearchManager instance = new DirectorySearchManager();
	}

	private DirectorySearchManager() {
	}

	public static DirectorySearchManager getInstance() {
		return Holder.instance;
	}

	/**
	 * Asks the people search for the people matching text, from pageOffset (0, 25, 50...), with
	 * the user's credentials; the URL is C.PEOPLE_SEARCH_ENDPOINT + the encoded text + "&offset=" +
	 * pageOffset. The reply is text rows read by DirectoryParser. The listener gets a Vector of the
	 * page's DirectoryResultEntry (empty when nobody more matches), or the error Response of a
	 * failed search. A new search drops the reply of the one before. The page is kept as the latest
	 * search, appended to the pages before when it continues the same text.
	 */
	public void getSearchResult(final String text, final int pageOffset, final IDubEventListener listener) {
		if (mPubSub != null) {
			// Without this, the previous search's PubSub would stay registered and go on receiving
			// every fetched reply.
			mPubSub.unregister(C.ACTION_FETCHED);
		}
		mPubSub = new PubSub() {
			@Override
			protected void handle(int action, int requestId, Response response) {
				// Replies to other requests carry other ids and are ignored; mTracker is read when
				// the reply comes, so a newer search's id already excludes this one.
				if (action == C.ACTION_FETCHED && requestId == mTracker) {
					// The listener is one-shot: it unregisters on its first matching reply.
					unregister(C.ACTION_FETCHED);
					// Either an error flag or any error text counts as failure, and the kept
					// search is then left untouched.
					if (response.isError() || response.getErrorText() != null) {
						listener.handleResponse(action, response);
						return;
					}
					// A payload that is not a StringModel is treated as an empty reply.
					String result = response.getPayload() instanceof StringModel ? response.getPayload().toString() : "";
					// The page is stored before parsing, so it is kept even when DirectoryParser
					// returns null.
					setLatestSearch(text, pageOffset, result);
					Object page = new DirectoryParser().parse(result);
					// When the parse yields nothing, the listener gets a Response without payload
					// instead of null.
					listener.handleResponse(action, page != null ? page : new Response(null));
				}
			}
		};
		// Uri.encode percent-escapes the text, so "a b" is sent as "a%20b".
		String url = C.PEOPLE_SEARCH_ENDPOINT + Uri.encode(text) + "&offset=" + pageOffset;
		Request request = new Request(url, LoginManager.getInstance().getCredentials());
		request.setRequestType(1);
		request.setParserType(C.TYPE_STRING);
		// Flag 3 is the value the other managers set when forceUpdate asks to skip the cache.
		request.setCacheFlag(3);
		// Listening starts before the request is raised, so the reply cannot arrive unheard.
		mPubSub.register(C.ACTION_FETCHED);
		// The id is set after registering and before raising, so handle compares every reply
		// against this search's id.
		mTracker = new Random().nextInt();
		mPubSub.raise(C.ACTION_FETCH, mTracker, request);
	}

	/**
	 * The text of the latest search received, or null when none is kept.
	 */
	public String getLatestSearchString() {
		return preferences().getString(LATEST_SEARCH_STRING, null);
	}

	/**
	 * The offset of the latest page received (0 for the first page).
	 */
	public int getLatestPageIndex() {
		return preferences().getInt(LATEST_PAGE_INDEX, 0);
	}

	/**
	 * A Vector of the DirectoryResultEntry of every page of the latest search received, in order;
	 * null when none is kept.
	 */
	public Object getLatestSearchedResult() {
		return new DirectoryParser().parse(preferences().getString(LATEST_SEARCH_RESULT, null));
	}

	/**
	 * Forgets the kept search: empties the DubPreferences.DIRECTORY_PREFERENCES file.
	 */
	public static void resetDirectoryPreferences(Context context) {
		context.getSharedPreferences(DubPreferences.DIRECTORY_PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * Keeps the page as the latest search. A later page of the kept text adds its rows to the
	 * kept ones, which stay one text in the reply's form: "[" rows, one a line, "]".
	 */
	private void setLatestSearch(String text, int pageOffset, String result) {
		SharedPreferences preferences = preferences();
		String rows = rows(result);
		// Only a later page (offset above 0) of the same text is merged; offset 0 or new text
		// replaces the kept rows.
		if (pageOffset > 0 && text.equals(preferences.getString(LATEST_SEARCH_STRING, null))) {
			String kept = rows(preferences.getString(LATEST_SEARCH_RESULT, ""));
			// Empty parts are dropped so that no blank line appears. For example, kept "[a\nb]"
			// plus page "[c]" gives "a\nb\nc", which is stored as "[a\nb\nc]".
			rows = kept.length() == 0 ? rows : rows.length() == 0 ? kept : kept + "\n" + rows;
		}
		preferences.edit().putString(LATEST_SEARCH_STRING, text).putInt(LATEST_PAGE_INDEX, pageOffset)
				.putString(LATEST_SEARCH_RESULT, "[" + rows + "]").commit();
	}

	/**
	 * The rows of a reply: the text between its first '[' and its last ']', trimmed.
	 */
	private static String rows(String result) {
		int start = result.indexOf('[');
		int end = result.lastIndexOf(']');
		// For example, "  [ x ] " gives "x"; a text with no brackets is returned trimmed as a
		// whole.
		return start >= 0 && end > start ? result.substring(start + 1, end).trim() : result.trim();
	}

	private static SharedPreferences preferences() {
		// Every read and write goes through the application context from
		// ApplicationContextManager, so the same preferences file is used whichever screen calls.
		Context context = ApplicationContextManager.getInstance().getApplicationContext();
		return context.getSharedPreferences(DubPreferences.DIRECTORY_PREFERENCES, Context.MODE_PRIVATE);
	}
}
