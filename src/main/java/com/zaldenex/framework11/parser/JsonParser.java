/*
 * Runs JsonReader over the text. An object becomes the model's table, and any other value goes
 * under "array", e.g. "5" gives {"array": 5}.
 */
package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

/**
 * Parses JSON text into a JsonModel. A top-level array is held under the key "array".
 */
public class JsonParser implements IParser {

	@Override
	public IModel parse(String input) {
		Object o = new JsonReader().read(input);
		if (o instanceof Hashtable) {
			return new JsonModel((Hashtable) o);
		}
		if (o != null) {
			Hashtable ht = new Hashtable();
			ht.put("array", o);
			return new JsonModel(ht);
		}
		// Reached for invalid JSON and for the literal null.
		return null;
	}
}
