/*
 * Wraps a name table, either an existing one shared with a contact or a new one built from three
 * parts; only first and last have getters.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * A person's name: "prefix", "first" and "last".
 */
public class Name extends JsonModel {

	/**
	 * Null parts are left out.
	 */
	public Name(String prefix, String first, String last) {
		super(new Hashtable());
		set("prefix", prefix);
		set("first", first);
		set("last", last);
	}

	public Name(Hashtable data) {
		super(data);
	}

	public String getFirst() {
		return getString("first");
	}

	public String getLast() {
		return getString("last");
	}
}
