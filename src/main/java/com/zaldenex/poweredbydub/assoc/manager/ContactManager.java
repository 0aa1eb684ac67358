/*
 * Fetches the user's contacts over PubSub and groups them for an indexed list. getContactsGroups
 * looks up the friends URL, registers a throwaway subscriber for FETCHED, and raises FETCH with
 * the user's credentials under a random id kept in mTracker. The matching reply replaces the held
 * contacts and reaches the caller already grouped by getContactsBySection. Sorting and section
 * letters both come from sortName, so grouping follows the sort order.
 */
package com.zaldenex.poweredbydub.assoc.manager;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.Name;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.poweredbydub.assoc.mm.model.ContactsSection;
import com.zaldenex.poweredbydub.assoc.mm.model.ContactsSectionDataGroup;
import com.zaldenex.poweredbydub.assoc.model.DataGroup;
import com.zaldenex.poweredbydub.assoc.model.Module;
import com.zaldenex.poweredbydub.listeners.IDubEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * The logged-in user's contacts (friends): the Contacts that the "url" of the "friendsmodule"
 * config gives for the user's credentials, held as Contacts.Item and shown in sections by the
 * first letter of the last name.
 */
public class ContactManager {

	/**
	 * Holds only Contacts.Item objects; it is cleared and refilled on the thread that delivers the
	 * reply.
	 */
	private final Vector<Object> mContacts = new Vector<Object>();

	/** Id of the outstanding request; only its reply is handed on. */
	private int mTracker = 0;

	public ContactManager() {
	}

	/**
	 * Fetches the user's contacts with the user's credentials; forceUpdate skips the cache while
	 * online. The listener gets the contacts in sections (getContactsBySection), an empty list when
	 * the user has none, or the error Response of a failed fetch (also when no URL is configured),
	 * which leaves the held contacts as they were.
	 */
	public void getContactsGroups(boolean forceUpdate, final IDubEventListener listener) {
		// getConfig lower-cases the name, so this lookup ignores case.
		Module module = ApplicationContextManager.getInstance().getConfig("friendsmodule");
		String url = module != null ? module.getString("url", null) : null;
		if (url == null || url.length() == 0) {
			// Answered at once on the calling thread, before any subscriber exists.
			listener.handleResponse(C.ACTION_FETCHED, new Response("No friends URL in the config", C.ERROR_SERVICE));
			return;
		}
		PubSub pubSub = new PubSub() {
			@Override
			protected void handle(int action, int requestId, Response response) {
				if (action == C.ACTION_FETCHED && requestId == mTracker) {
					unregister(C.ACTION_FETCHED);
					// An error reply leaves mContacts as it was.
					if (response.isError() || response.getErrorText() != null) {
						listener.handleResponse(action, response);
						return;
					}
					// When the payload gives no Contacts, the held list is emptied and the
					// listener gets an empty list.
					Contacts contacts = Contacts.cast(response.getPayload());
					Contacts.Item[] items = contacts != null ? contacts.getChildren() : new Contacts.Item[0];
					mContacts.clear();
					for (int i = 0; i < items.length; i++) {
						mContacts.add(items[i]);
					}
					listener.handleResponse(action, getContactsBySection(mContacts));
				}
			}
		};
		// Listening starts before the request is raised, so the reply cannot arrive unheard.
		pubSub.register(C.ACTION_FETCHED);
		// The request carries LoginManager's current credentials.
		Request request = new Request(url, LoginManager.getInstance().getCredentials());
		if (forceUpdate) {
			request.setCacheFlag(3);
		}
		// Set before raising, because a reply delivered inside raise is matched against it. A
		// newer call replaces it, so only the latest request's reply is used.
		mTracker = new Random().nextInt();
		pubSub.raise(C.ACTION_FETCH, mTracker, request);
	}

	/**
	 * The live vector of the held Contacts.Item (empty before the first fetch); a successful fetch
	 * clears and refills it.
	 */
	public Vector<Object> getContacts() {
		return mContacts;
	}

	/**
	 * The contacts (Contacts.Item) ordered by last name (display name when there is none), then
	 * first name, then display name, in sections: one ContactsSectionDataGroup per first letter of
	 * that last name ("#" when it is no letter), titled with the letter and holding a
	 * ContactsSection per contact. Each group's id is the index of its first contact in that order.
	 */
	public List<DataGroup> getContactsBySection(Vector contacts) {
		List<Contacts.Item> sorted = new ArrayList<Contacts.Item>();
		for (Object o : contacts) {
			// Every element must be a Contacts.Item, or this cast throws.
			sorted.add((Contacts.Item) o);
		}
		Collections.sort(sorted, new Comparator<Contacts.Item>() {
			@Override
			public int compare(Contacts.Item a, Contacts.Item b) {
				// Compares case-insensitively, so "adams" sorts before "Baker".
				int rc = sortName(a).compareToIgnoreCase(sortName(b));
				if (rc == 0) {
					rc = text(a.getName() != null ? a.getName().getFirst() : null).compareToIgnoreCase(text(b.getName() != null ? b.getName().getFirst() : null));
				}
				return rc != 0 ? rc : text(a.getDisplayName()).compareToIgnoreCase(text(b.getDisplayName()));
			}
		});
		List<DataGroup> groups = new ArrayList<DataGroup>();
		DataGroup group = null;
		for (int i = 0; i < sorted.size(); i++) {
			Contacts.Item item = sorted.get(i);
			String section = section(item);
			// A new group starts whenever the section changes: sortNames "adams", "Baker", "brown"
			// give group "A" holding one contact and group "B" holding two.
			if (group == null || !section.equals(group.getString("title"))) {
				// i is the contact's position in the sorted list, so the groups above get ids 0
				// and 1.
				group = new ContactsSectionDataGroup(i, section);
				groups.add(group);
			}
			group.getItems().add(new ContactsSection(item));
		}
		return groups;
	}

	/**
	 * The upper-case first letter of the contact's sortName; "#" when that is no letter.
	 */
	private static String section(Contacts.Item item) {
		String name = sortName(item);
		// An empty sortName, or one starting with a digit or symbol, goes under "#".
		if (name.length() == 0 || !Character.isLetter(name.charAt(0))) {
			return "#";
		}
		// Any letter counts, not only A to Z, and upper-casing uses the default locale, so "élan"
		// goes under "É".
		return name.substring(0, 1).toUpperCase();
	}

	/**
	 * The contact's last name, or its display name when it has no last name, trimmed; never null.
	 */
	private static String sortName(Contacts.Item item) {
		Name name = item.getName();
		String rc = text(name != null ? name.getLast() : null).trim();
		// A last name of only spaces trims to empty and falls back to the display name.
		return rc.length() > 0 ? rc : text(item.getDisplayName()).trim();
	}

	private static String text(String s) {
		// Lets the comparisons and trims treat a missing name as "".
		return s != null ? s : "";
	}
}
