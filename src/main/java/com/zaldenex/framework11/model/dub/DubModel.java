/*
 * Base for DUB payload models: each is a JsonModel over a table it shares or owns, and it reports
 * its type through getDTOType. Subclasses call addServiceTag to mark the table with the service
 * tag.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * Base of the typed DUB payload models. Each subclass names its type, which is also the key of
 * its child array.
 */
public abstract class DubModel extends JsonModel {

	/**
	 * Shares the other model's table.
	 */
	protected DubModel(JsonModel model) {
		super(model);
	}

	protected DubModel(Hashtable data) {
		super(data);
	}

	/**
	 * The type name of this payload, equal to the class's simple name.
	 */
	public abstract String getDTOType();

	/**
	 * Adds C.SERVICE_TAG, when one is set, to the "Tags" array once, however often it runs.
	 */
	protected void addServiceTag() {
		// Compares with equals against the current "Tags" entries, so a second call finds the tag
		// and adds nothing.
		if (C.SERVICE_TAG != null && !Arrays.asList(getObjectArray("Tags").array()).contains(C.SERVICE_TAG)) {
			addToArray("Tags", C.SERVICE_TAG);
		}
	}

}
