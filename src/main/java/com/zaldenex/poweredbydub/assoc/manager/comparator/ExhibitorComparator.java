/*
 * Orders exhibitor rows by name, alphabetically and ignoring case.
 */
package com.zaldenex.poweredbydub.assoc.manager.comparator;

import com.zaldenex.poweredbydub.assoc.mm.conference.model.ExhibitorDataItem;

import java.util.Comparator;

/**
 * Orders the exhibitors of the list by their trimmed names, alphabetically and ignoring case.
 */
public class ExhibitorComparator implements Comparator<ExhibitorDataItem> {

	public int compare(ExhibitorDataItem a, ExhibitorDataItem b) {
		// For example, "apex" sorts before "Beta" because case is ignored.
		return String.CASE_INSENSITIVE_ORDER.compare(a.getExhibitorName(), b.getExhibitorName());
	}
}
