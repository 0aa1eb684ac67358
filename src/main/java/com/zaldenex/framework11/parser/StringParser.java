/*
 * Reads a whole stream into a String through U.convertToString and wraps it as a StringModel,
 * giving null instead of a model when reading fails.
 */
package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.StringModel;
import com.zaldenex.framework11.util.U;

import java.io.InputStream;

/**
 * Delivers the stream as a StringModel.
 */
public class StringParser {

	public IModel parse(InputStream is) {
		String s = toString(is);
		// An empty stream still yields a model holding "".
		return s == null ? null : new StringModel(s);
	}

	/**
	 * The whole stream as text, or null when it cannot be read.
	 */
	public static String toString(InputStream is) {
		StringBuffer sb = U.convertToString(is);
		return sb == null ? null : sb.toString();
	}
}
