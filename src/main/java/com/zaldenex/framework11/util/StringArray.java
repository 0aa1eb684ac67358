/*
 * Stores strings in an ObjectArray and copies them out as a String[], sorted when asked.
 */
package com.zaldenex.framework11.util;

import java.util.Arrays;

/**
 * Growable array of strings.
 */
public class StringArray {

	private final ObjectArray mData = new ObjectArray();

	public void add(String s) {
		mData.add(s);
	}

	public int length() {
		return mData.length();
	}

	/**
	 * The strings in insertion order, or sorted when sort is true.
	 */
	public String[] array(boolean sort) {
		String[] rc = new String[mData.length()];
		for (int i = 0; i < rc.length; i++) {
			rc[i] = (String) mData.get(i);
		}
		if (sort) {
			// Uses natural String order, which is case-sensitive, so "Z" sorts before "a".
			Arrays.sort(rc);
		}
		return rc;
	}
}
