/*
 * Fetches the feeds of one module kind and holds them as groups of entries. getNewsGroups reads
 * the visible feeds from the config, pairs each with a NewsDataGroup under a random request id,
 * registers one PubSub and raises every request. handle matches each reply to its group by that
 * id, marks it answered and fills in the sorted entries. Once every group is answered, the list
 * becomes mGroups and the listener is told once. The class is not a singleton: each instance holds
 * its own groups, and getNewsGroups is synchronized on that instance.
 */
package com.zaldenex.poweredbydub.assoc.manager;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.News;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.poweredbydub.assoc.manager.comparator.NewsComparator;
import com.zaldenex.poweredbydub.assoc.mm.model.NewsDataGroup;
import com.zaldenex.poweredbydub.assoc.mm.model.NewsDataItem;
import com.zaldenex.poweredbydub.assoc.model.DataGroup;
import com.zaldenex.poweredbydub.assoc.model.Module;
import com.zaldenex.poweredbydub.listeners.IDubEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The application's RSS or Atom feeds of one kind: "news" reads the feeds of the "newsmodule"
 * config, "messages" those of the "messagesmodule" config. Each feed is a child of that module
 * with "url", "title", "visible" and "private". Every visible feed becomes a NewsDataGroup, whose
 * id is the feed's place in the config, and its entries NewsDataItems over News.Items, newest
 * first. The groups are held by this instance.
 */
public class NewsManager {

	/**
	 * One Random is shared by all instances to make the request ids.
	 */
	private static final Random mRandom = new Random();

	/**
	 * This list is replaced only when a fetch completes or finds no visible feed; until then
	 * getNonEmptyNewsGroup reads the previous groups.
	 */
	private List<DataGroup> mGroups = new ArrayList<DataGroup>();
	private PubSub mPubSub = null;
	private LoginManager mLoginManager = LoginManager.getInstance();

	/**
	 * Requests every visible feed of the kind's module, a private one with the user's
	 * credentials; forceUpdate skips the cache while online. Once every feed has answered, its
	 * groups are held and the listener gets a Response without payload, or, when no feed gave an
	 * entry and one failed, that failure's Response. Without a visible feed the listener gets a
	 * Response without payload at once.
	 */
	public synchronized void getNewsGroups(boolean forceUpdate, String kind, final IDubEventListener listener) {
		final List<DataGroup> groups = new ArrayList<DataGroup>();
		final List<Request> requests = new ArrayList<Request>();
		// For example, the kind "news" looks up the config "newsmodule".
		Module newsModule = ApplicationContextManager.getInstance().getConfig(kind + "module");
		Map<String, Module> feeds = newsModule != null ? newsModule.getModules() : null;
		// The feeds are keyed "0", "1", ... in config order.
		for (int i = 0; feeds != null && i < feeds.size(); i++) {
			Module feed = feeds.get(Integer.toString(i));
			String url = feed != null ? feed.getString("url", null) : null;
			// A feed without a URL is skipped, and so is a feed not marked visible (absence counts
			// as false).
			if (url == null || !feed.getBoolean("visible", false)) {
				continue;
			}
			// A feed not marked private is requested without credentials.
			Request request = feed.getBoolean("private", false) ? new Request(url, mLoginManager.getCredentials()) : new Request(url);
			if (forceUpdate) {
				request.setCacheFlag(3);
			}
			// The group id is i even when earlier feeds were skipped, so ids can have gaps but
			// stay in config order.
			DataGroup group = new NewsDataGroup(i, feed);
			// The id lies between 1 and Integer.MAX_VALUE - 1, so it is never 0.
			group.setRequestEvent(mRandom.nextInt(Integer.MAX_VALUE - 1) + 1);
			groups.add(group);
			requests.add(request);
		}

		// A fetch still running answers no one once a new one starts.
		if (mPubSub != null) {
			mPubSub.unregister(C.ACTION_FETCHED);
		}
		// With no visible feed, the held groups become empty and the listener is answered at once.
		if (groups.isEmpty()) {
			mGroups = groups;
			listener.handleResponse(C.ACTION_FETCHED, new Response(null));
			return;
		}

		mPubSub = new PubSub() {
			// This holds the last failing reply of this fetch; each fetch gets a new PubSub and
			// therefore starts with null.
			private Response mFailure = null;

			@Override
			protected void handle(int action, int requestId, Response resp) {
				// Replies whose id matches no group of this fetch are ignored.
				DataGroup group = action == C.ACTION_FETCHED ? getGroup(groups, requestId) : null;
				if (group == null) {
					return;
				}
				// Stage 1 marks a group as answered, whether or not it succeeded;
				// isRequestProcessed waits until no group is left at stage 0.
				group.setStage(1);
				// A later failure overwrites an earlier one.
				if (resp.isError() || resp.getErrorText() != null) {
					mFailure = resp;
				}
				else {
					News news = News.cast(resp.getPayload());
					if (news != null) {
						// Arrays.asList is a view over the array, so sorting it orders the entries
						// in place, newest first.
						List<News.Item> items = Arrays.asList(news.getChildren());
						Collections.sort(items, new NewsComparator());
						for (News.Item item : items) {
							group.setItem(new NewsDataItem(item));
						}
					}
				}
				if (isRequestProcessed(groups)) {
					unregister(C.ACTION_FETCHED);
					mGroups = groups;
					// The check reads the mGroups just assigned. With one feed giving 3 entries
					// and one failing, the listener gets Response(null); when no feed gave an
					// entry, it gets the failure.
					boolean empty = getNonEmptyNewsGroup().isEmpty();
					listener.handleResponse(action, empty && mFailure != null ? mFailure : new Response(null));
				}
			}
		};
		// Every group holds its request id before any request is raised, so no reply goes unheard.
		mPubSub.register(C.ACTION_FETCHED);
		// requests and groups were filled in step, so index i pairs each request with its group's
		// id.
		for (int i = 0; i < groups.size(); i++) {
			mPubSub.raise(C.ACTION_FETCH, groups.get(i).getRequestEvent(), requests.get(i));
		}
	}

	/**
	 * A new list of the held groups that have at least one entry, in config order.
	 */
	public List<DataGroup> getNonEmptyNewsGroup() {
		List<DataGroup> nonEmpty = new ArrayList<DataGroup>();
		for (DataGroup group : mGroups) {
			if (!group.getItems().isEmpty()) {
				nonEmpty.add(group);
			}
		}
		return nonEmpty;
	}

	private static DataGroup getGroup(List<DataGroup> groups, int requestEvent) {
		for (DataGroup group : groups) {
			if (group.getRequestEvent() == requestEvent) {
				return group;
			}
		}
		return null;
	}

	private static boolean isRequestProcessed(List<DataGroup> groups) {
		for (DataGroup group : groups) {
			if (group.getStage() == 0) {
				return false;
			}
		}
		return true;
	}
}
