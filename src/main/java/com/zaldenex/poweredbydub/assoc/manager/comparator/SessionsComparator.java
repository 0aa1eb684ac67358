/*
 * Orders day groups by the start time of each group's first session.
 */
package com.zaldenex.poweredbydub.assoc.manager.comparator;

import com.zaldenex.framework11.model.Sessions;
import com.zaldenex.poweredbydub.assoc.model.DataGroup;

import java.util.Comparator;

/**
 * Orders the day groups of the sessions list by day, earliest first: each group holds the
 * sessions of one day, so the start time of its first session stands for its day.
 */
public class SessionsComparator implements Comparator<DataGroup> {

	public int compare(DataGroup a, DataGroup b) {
		return Long.compare(start(a), start(b));
	}

	private static long start(DataGroup group) {
		// A group must hold at least one session, because its first item's start date stands for
		// the whole group.
		return ((Sessions.Item) group.getItems().get(0).get()).getStartDate();
	}
}
