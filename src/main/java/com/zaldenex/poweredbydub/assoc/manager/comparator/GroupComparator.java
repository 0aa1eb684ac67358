/*
 * Orders groups by ascending id.
 */
package com.zaldenex.poweredbydub.assoc.manager.comparator;

import com.zaldenex.poweredbydub.assoc.model.DataGroup;

import java.util.Comparator;

/**
 * Orders the groups of an expandable list by their ids, lowest first; the managers number their
 * groups in the order the config lists them.
 */
public class GroupComparator implements Comparator<DataGroup> {

	public int compare(DataGroup a, DataGroup b) {
		// Comparing rather than subtracting keeps the sign right even for ids far apart.
		return a.getId() < b.getId() ? -1 : (a.getId() == b.getId() ? 0 : 1);
	}
}
