/*
 * Orders the attendee rows by last name and then by first name, trimmed and ignoring case.
 */
package com.zaldenex.poweredbydub.assoc.manager.comparator;

import com.zaldenex.poweredbydub.assoc.mm.conference.model.AttendeeResults;
import com.zaldenex.poweredbydub.assoc.model.DataItem;

import java.util.Comparator;

/**
 * Orders the rows of the attendee list (AttendeesDataItems, each wrapping an
 * AttendeeResults.Item) by last name and then first name, alphabetically and ignoring case; a
 * missing name counts as empty.
 */
public class AttendeesComparator implements Comparator<Object> {

	public int compare(Object a, Object b) {
		AttendeeResults.Item x = (AttendeeResults.Item) ((DataItem) a).get();
		AttendeeResults.Item y = (AttendeeResults.Item) ((DataItem) b).get();
		// The trimmed last names are compared first; "smith" and "Smith " tie, and the first names
		// decide.
		int rc = String.CASE_INSENSITIVE_ORDER.compare(name(x.getLastName()), name(y.getLastName()));
		return rc != 0 ? rc : String.CASE_INSENSITIVE_ORDER.compare(name(x.getFirstName()), name(y.getFirstName()));
	}

	private static String name(String name) {
		return name != null ? name.trim() : "";
	}
}
