/*
 * Holds one of two kinds of authorization; the type number tells a reader which getters to use,
 * since the other pair is always null.
 */
package com.zaldenex.framework11.model;

/**
 * What a request is authorized with: a token (type 1) or a user and password (type 2).
 */
public class Credentials {

	private final int mType;
	private final String mToken;
	private final String mUser;
	private final String mPassword;

	public Credentials(String token) {
		mType = 1;
		mToken = token;
		mUser = null;
		mPassword = null;
	}

	public Credentials(String user, String password) {
		mType = 2;
		mToken = null;
		mUser = user;
		mPassword = password;
	}

	public int getType() {
		return mType;
	}

	public String getToken() {
		return mToken;
	}

	public String getUser() {
		return mUser;
	}

	public String getPassword() {
		return mPassword;
	}
}
