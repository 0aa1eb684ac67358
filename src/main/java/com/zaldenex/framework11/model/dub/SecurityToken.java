/*
 * Builds an access token model with AccessId, Uri, Version and an HMAC of the url made with a
 * shared key. update points it at a new url and rehashes.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class SecurityToken extends JsonModel {

	private String mSharedHashKey;
	
	public SecurityToken(String accessId, String hashKey, String url) {
		super(new Hashtable());
		// The key must be stored before hashing, since doHashedAccessData reads it.
		mSharedHashKey = hashKey;
		set("AccessId",accessId);
		set("Uri",url);
		set("Version", "1.0");
		doHashedAccessData(url);
	}
	
	public void update(String url) {
		set("Uri", url);
		doHashedAccessData(url);
	}
	
	private void doHashedAccessData(String url) {
		// With no key or url, HashedAccessData is left unchanged, so after update it can still
		// hold the previous url's hash.
		if (mSharedHashKey != null && url != null) {
			set("HashedAccessData", Util.hmac(url, mSharedHashKey));
		}
	}
	
}
