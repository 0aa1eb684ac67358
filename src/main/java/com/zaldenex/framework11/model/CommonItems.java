/*
 * Only groups nested types; CustomerIds wraps the table it is given, without copying, and adds no
 * keys of its own.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Holder of item types shared by several result lists.
 */
public class CommonItems {

	/**
	 * Base of a person entry in a result list (an attendee, a speaker); subclasses read their own
	 * keys.
	 */
	public static class CustomerIds extends JsonModel {

		public CustomerIds(Hashtable data) {
			super(data);
		}
	}
}
