/*
 * Orders one day's sessions by start time, earliest first.
 */
package com.zaldenex.poweredbydub.assoc.manager.comparator;

import com.zaldenex.framework11.model.Sessions;
import com.zaldenex.poweredbydub.assoc.model.DataItem;

import java.util.Comparator;

/**
 * Orders the sessions of one day by their start time, earliest first.
 */
public class SessionsItemComparator implements Comparator<DataItem> {

	public int compare(DataItem a, DataItem b) {
		// Long.compare gives the sign without the overflow a subtraction of the two times could
		// cause.
		return Long.compare(((Sessions.Item) a.get()).getStartDate(), ((Sessions.Item) b.get()).getStartDate());
	}
}
