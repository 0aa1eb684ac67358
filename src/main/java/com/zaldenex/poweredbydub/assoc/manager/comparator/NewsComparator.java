/*
 * Orders news items by publish time, newest first.
 */
package com.zaldenex.poweredbydub.assoc.manager.comparator;

import com.zaldenex.framework11.model.News;

import java.util.Comparator;

/**
 * Orders news items newest first by their publish time; items with none (0) come last.
 */
public class NewsComparator implements Comparator<News.Item> {

	public int compare(News.Item a, News.Item b) {
		long pa = a.getPublished();
		long pb = b.getPublished();
		// The order is reversed, so for times 200 and 100 the result is -1 and 200 comes first.
		return pa > pb ? -1 : (pa == pb ? 0 : 1);
	}
}
