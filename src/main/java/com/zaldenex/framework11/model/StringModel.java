/*
 * Wraps text as an IModel; toString returns it unchanged, null included.
 */
package com.zaldenex.framework11.model;

/**
 * Data delivered as text.
 */
public class StringModel implements IModel {

	private final String mText;

	public StringModel(String text) {
		mText = text;
	}

	@Override
	public String toString() {
		return mText;
	}
}
