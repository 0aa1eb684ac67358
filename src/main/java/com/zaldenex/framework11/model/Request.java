/*
 * Carries the parameters of one fetch: URI, credentials, cache, parser and request types, timeout,
 * an optional byte payload and headers. Setters change fields in place. setPayload with a DTO
 * serializes it to JSON, adds the JSON Content-Type header and overwrites the cache flag, so a
 * setCacheFlag call meant to stick must come after it. reset blanks everything except the id, so
 * the same object can be reused under that id.
 */
package com.zaldenex.framework11.model;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.dto.DTOMessage;
import com.zaldenex.framework11.dto.DTOTrack;
import com.zaldenex.framework11.parser.IParser;

import java.util.Hashtable;

/**
 * What a FETCH event carries: where to fetch from, how to authorize, cache and parse it, and
 * an optional payload to post.
 */
public class Request {

	private String mUri;
	private Credentials mCredentials;
	private int mRequestId;
	private int mPriority;
	private int mCacheFlag;
	private int mParserType;
	private int mRequestType;
	private int mTimeoutSeconds;
	private boolean mNoParse;
	private IParser mParser;
	private byte[] mPayload;
	/**
	 * Header table; it starts empty and reset swaps it for a fresh one.
	 */
	private Hashtable mProperties = new Hashtable();

	public Request(String uri) {
		mUri = uri;
	}

	public Request(String uri, Credentials credentials) {
		mUri = uri;
		mCredentials = credentials;
	}

	/**
	 * Clears everything but the request id, the URI included.
	 */
	public void reset() {
		mUri = null;
		mCredentials = null;
		mPriority = 0;
		mCacheFlag = 0;
		mParserType = 0;
		mRequestType = 0;
		mTimeoutSeconds = 0;
		mNoParse = false;
		mParser = null;
		mPayload = null;
		// A new table rather than a cleared one, so a table obtained earlier from getProperties
		// keeps its headers.
		mProperties = new Hashtable();
	}

	public String getUri() {
		return mUri;
	}

	public void setUri(String uri) {
		mUri = uri;
	}

	public Credentials getCredentials() {
		return mCredentials;
	}

	public void setCredentials(Credentials credentials) {
		mCredentials = credentials;
	}

	public int getRequestId() {
		return mRequestId;
	}

	public void setRequestId(int id) {
		mRequestId = id;
	}

	public int getPriority() {
		return mPriority;
	}

	public int getCacheFlag() {
		return mCacheFlag;
	}

	public void setCacheFlag(int flag) {
		mCacheFlag = flag;
	}

	public int getParserType() {
		return mParserType;
	}

	public void setParserType(int type) {
		mParserType = type;
	}

	public int getRequestType() {
		return mRequestType;
	}

	public void setRequestType(int type) {
		mRequestType = type;
	}

	public int getTimeoutSeconds() {
		return mTimeoutSeconds;
	}

	public void setTimeoutSeconds(int seconds) {
		mTimeoutSeconds = seconds;
	}

	public boolean isNoParse() {
		return mNoParse;
	}

	public IParser getParser() {
		return mParser;
	}

	public byte[] getPayload() {
		return mPayload;
	}

	public void setPayload(byte[] payload) {
		mPayload = payload;
	}

	public void setPayload(DTOTrack dto) {
		setJsonPayload(dto.toJson());
	}

	public void setPayload(DTOMessage dto) {
		setJsonPayload(dto.toJson());
	}

	private void setJsonPayload(String json) {
		// Encodes with C.DEFAULT_ENCODING; if that throws, the platform default charset is used
		// instead.
		try {
			mPayload = json.getBytes(C.DEFAULT_ENCODING);
		}
		catch (Exception e) {
			mPayload = json.getBytes();
		}
		// The header goes in here, so calling addProperty with "Content-Type" afterwards replaces
		// it.
		addProperty("Content-Type", C.CONTENT_TYPE_JSON);
		// a post is neither read from nor written to the cache
		mCacheFlag = 2;
	}

	/**
	 * A header sent with the request.
	 */
	public void addProperty(String name, String value) {
		mProperties.put(name, value);
	}

	public Hashtable getProperties() {
		return mProperties;
	}

	@Override
	public String toString() {
		// Shows only the id and the URI, e.g. "Request 7 null" after reset, which keeps the id.
		return "Request " + mRequestId + " " + mUri;
	}
}
