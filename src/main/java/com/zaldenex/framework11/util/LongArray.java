/*
 * Keeps longs in a backing array whose first mLength slots are in use, doubling the array when it
 * is full.
 */
package com.zaldenex.framework11.util;

import java.util.Arrays;

/**
 * Growable array of longs.
 */
public class LongArray {

	private long[] mData = new long[16];
	private int mLength;

	public void add(long value) {
		if (mLength == mData.length) {
			// Capacity grows 16, 32, 64 and so on.
			mData = Arrays.copyOf(mData, mLength * 2);
		}
		mData[mLength++] = value;
	}

	public long get(int index) {
		return mData[index];
	}

	public int length() {
		return mLength;
	}

	public void replace(int index, long value) {
		mData[index] = value;
	}

	public void replace(long[] all) {
		// The floor of 16 keeps capacity above zero, so the doubling in add always makes room,
		// even after replacing with an empty array.
		mData = Arrays.copyOf(all, Math.max(all.length, 16));
		mLength = all.length;
	}

	public long[] array() {
		return Arrays.copyOf(mData, mLength);
	}

	public void remove(int index) {
		// Shifts the later values one place left.
		System.arraycopy(mData, index + 1, mData, index, mLength - index - 1);
		mLength--;
	}

	public void sort() {
		Arrays.sort(mData, 0, mLength);
	}
}
