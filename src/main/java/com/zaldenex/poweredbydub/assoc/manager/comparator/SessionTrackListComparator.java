/*
 * Orders the session filter's track rows by name, ignoring case.
 */
package com.zaldenex.poweredbydub.assoc.manager.comparator;

import com.zaldenex.poweredbydub.assoc.model.DataItem;

import java.util.Comparator;

/**
 * Orders the track rows of the session filter (SessionsFilterDataItems, each wrapping a track
 * name) by name, alphabetically and ignoring case.
 */
public class SessionTrackListComparator implements Comparator<Object> {

	public int compare(Object a, Object b) {
		// Each row is compared by the toString of the object it wraps.
		return String.CASE_INSENSITIVE_ORDER.compare(((DataItem) a).get().toString(), ((DataItem) b).get().toString());
	}
}
