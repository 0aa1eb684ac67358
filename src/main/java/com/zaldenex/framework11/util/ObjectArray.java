/*
 * Keeps objects in a backing array whose first mLength slots are in use, doubling from 8 when
 * full; array() returns a trimmed copy.
 */
package com.zaldenex.framework11.util;

/**
 * Growable array of objects; JsonModel keeps JSON arrays in it.
 */
public class ObjectArray {

	private Object[] mData = new Object[8];
	private int mLength;

	public void add(Object o) {
		if (mLength == mData.length) {
			Object[] n = new Object[mLength * 2];
			System.arraycopy(mData, 0, n, 0, mLength);
			mData = n;
		}
		mData[mLength++] = o;
	}

	public Object get(int index) {
		return mData[index];
	}

	public void remove(int index) {
		System.arraycopy(mData, index + 1, mData, index, mLength - index - 1);
		// Clearing the vacated last slot drops the array's reference to the removed object.
		mData[--mLength] = null;
	}

	public void clear() {
		// Also shrinks the capacity back to 8.
		mData = new Object[8];
		mLength = 0;
	}

	public int length() {
		return mLength;
	}

	public Object[] array() {
		Object[] rc = new Object[mLength];
		System.arraycopy(mData, 0, rc, 0, mLength);
		return rc;
	}
}
