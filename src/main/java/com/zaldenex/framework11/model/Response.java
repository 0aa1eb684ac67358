/*
 * Holds the outcome of one fetch: either a model from the first constructor, or an error text and
 * code from the second, which is the only one that sets the error flag.
 */
package com.zaldenex.framework11.model;

/**
 * What a FETCHED event carries: the parsed model, or an error text and code.
 */
public class Response {

	private IModel mPayload;
	private String mErrorText;
	private int mErrorCode;
	private boolean mError;

	/**
	 * A null payload here still counts as success, and isError stays false.
	 */
	public Response(IModel payload) {
		mPayload = payload;
	}

	public Response(String errorText, int errorCode) {
		mErrorText = errorText;
		mErrorCode = errorCode;
		mError = true;
	}

	public IModel getPayload() {
		return mPayload;
	}

	public boolean isError() {
		return mError;
	}

	public String getErrorText() {
		return mErrorText;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	@Override
	public String toString() {
		return mError ? "Error " + mErrorCode + ": " + mErrorText : "Response " + mPayload;
	}
}
