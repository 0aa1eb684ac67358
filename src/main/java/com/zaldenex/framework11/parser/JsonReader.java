/*
 * A recursive-descent reader over one string. read sets the text and the position; value
 * dispatches on the next character to object, array, string or number, and each step moves mPos
 * past what it consumed. Malformed input surfaces as a RuntimeException, from an explicit check or
 * from charAt past the end, and read turns it into null. Each read resets mText and mPos, so one
 * instance serves one read at a time.
 */
package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.util.ObjectArray;

import java.util.Hashtable;

/**
 * Reads JSON text into Hashtables (objects), ObjectArrays (arrays), Strings, Numbers (that keep
 * their text) and Booleans. A null member is left out of its table.
 */
public class JsonReader {

	private String mText;
	private int mPos;

	/**
	 * The value the text holds, or null when it is not JSON.
	 */
	public Object read(String text) {
		if (text == null) {
			return null;
		}
		mText = text;
		mPos = 0;
		try {
			Object rc = value();
			skipSpace();
			// Trailing text after the value, e.g. "{} x", makes the whole read null.
			return mPos == mText.length() ? rc : null;
		}
		catch (RuntimeException e) {
			return null;
		}
	}

	private Object value() {
		skipSpace();
		char c = mText.charAt(mPos);
		switch (c) {
		case '{':
			return object();
		case '[':
			return array();
		case '"':
			return string();
		default:
			if (mText.startsWith("true", mPos)) {
				mPos += 4;
				return Boolean.TRUE;
			}
			if (mText.startsWith("false", mPos)) {
				mPos += 5;
				return Boolean.FALSE;
			}
			if (mText.startsWith("null", mPos)) {
				mPos += 4;
				return null;
			}
			return number();
		}
	}

	private Hashtable object() {
		Hashtable rc = new Hashtable();
		mPos++;
		skipSpace();
		if (mText.charAt(mPos) == '}') {
			mPos++;
			return rc;
		}
		while (true) {
			skipSpace();
			if (mText.charAt(mPos) != '"') {
				throw new IllegalArgumentException("key expected at " + mPos);
			}
			String key = string();
			skipSpace();
			expect(':');
			Object v = value();
			// Hashtable rejects null values, hence the check; a JSON null member therefore reads
			// as absent.
			if (v != null) {
				rc.put(key, v);
			}
			skipSpace();
			if (mText.charAt(mPos) == ',') {
				mPos++;
			}
			else {
				expect('}');
				return rc;
			}
		}
	}

	private ObjectArray array() {
		ObjectArray rc = new ObjectArray();
		mPos++;
		skipSpace();
		if (mText.charAt(mPos) == ']') {
			mPos++;
			return rc;
		}
		while (true) {
			// Null elements are passed to add too, unlike the null members of an object.
			rc.add(value());
			skipSpace();
			if (mText.charAt(mPos) == ',') {
				mPos++;
			}
			else {
				expect(']');
				return rc;
			}
		}
	}

	private String string() {
		StringBuffer sb = new StringBuffer();
		mPos++;
		while (true) {
			char c = mText.charAt(mPos++);
			if (c == '"') {
				return sb.toString();
			}
			if (c == '\\') {
				c = mText.charAt(mPos++);
				switch (c) {
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'u':
					sb.append((char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16));
					mPos += 4;
					break;
				// An escaped quote, backslash or slash lands here and appends itself.
				default: sb.append(c); break;
				}
			}
			else {
				sb.append(c);
			}
		}
	}

	private Number number() {
		int start = mPos;
		// The scan takes any run of sign, digit, point and exponent characters; Double.parseDouble
		// below then throws on text such as "1-2", which makes read return null.
		while (mPos < mText.length() && "+-0123456789.eE".indexOf(mText.charAt(mPos)) >= 0) {
			mPos++;
		}
		if (start == mPos) {
			throw new IllegalArgumentException("value expected at " + mPos);
		}
		String rc = mText.substring(start, mPos);
		Double.parseDouble(rc);
		return new JsonNumber(rc);
	}

	private void expect(char c) {
		if (mText.charAt(mPos) != c) {
			throw new IllegalArgumentException(c + " expected at " + mPos);
		}
		mPos++;
	}

	private void skipSpace() {
		while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) {
			mPos++;
		}
	}

	/**
	 * A number as its text, so it reads back and is written as it came.
	 */
	private static class JsonNumber extends Number {

		private final String mValue;

		JsonNumber(String value) {
			mValue = value;
		}

		public int intValue() {
			return (int) doubleValue();
		}

		public long longValue() {
			return (long) doubleValue();
		}

		public float floatValue() {
			return (float) doubleValue();
		}

		public double doubleValue() {
			return Double.parseDouble(mValue);
		}

		/**
		 * Gives the text as it was read, e.g. "1.50" rather than 1.5, and JsonWriter writes that
		 * back unchanged.
		 */
		public String toString() {
			return mValue;
		}
	}
}
