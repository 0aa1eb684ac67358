/*
 * Wraps one decoded JSON object held as a Hashtable and gives typed reads and writes over it.
 * Getters never throw for absent or odd values: they fall back to null, false, 0 or an array of
 * one. Wrappers built from another model share its table rather than copy it, which is how the
 * list and item classes edit data in place. set writes through to that shared table, and setting
 * null removes the key.
 */
package com.zaldenex.framework11.model;

import com.zaldenex.framework11.parser.JsonReader;
import com.zaldenex.framework11.parser.JsonWriter;
import com.zaldenex.framework11.util.ObjectArray;

import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * A model over a JSON object held as a Hashtable: nested objects are Hashtables, arrays are
 * ObjectArrays, scalars are Strings, Numbers or Booleans. Subclasses read their keys through it.
 */
public class JsonModel implements IModel {

	/**
	 * Tried in order and accepted only when the whole text is consumed, so longer patterns come
	 * first; e.g. text shaped YYYY-MM-DDThh:mm fails the three forms with seconds and the space
	 * form, then matches the fifth.
	 */
	private static final String[] DATE_FORMATS = {
		"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss",
		"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd", "MM/dd/yyyy hh:mm:ss a",
		"MM/dd/yyyy HH:mm", "MM/dd/yyyy"
	};

	/**
	 * May be null when built from a null model; put creates a table on the first write.
	 */
	protected Hashtable mData;

	public JsonModel(Hashtable data) {
		mData = data;
	}

	/**
	 * Shares the other model's table, so both see the same values.
	 */
	public JsonModel(JsonModel other) {
		mData = other == null ? null : other.mData;
	}

	public JsonModel(String json) {
		Object o = new JsonReader().read(json);
		// Text that is not a JSON object, such as an array or bad JSON, leaves an empty table.
		mData = o instanceof Hashtable ? (Hashtable) o : new Hashtable();
	}

	/**
	 * The live table, or null.
	 */
	public Hashtable getData() {
		return mData;
	}

	public Object get(String key) {
		return (mData == null || key == null) ? null : mData.get(key);
	}

	public String getString(String key) {
		Object o = get(key);
		// Nested objects and arrays give null, while Numbers and Booleans give their text; e.g.
		// Boolean true gives "true".
		return (o == null || o instanceof Hashtable || o instanceof ObjectArray) ? null : o.toString();
	}

	public boolean getBoolean(String key) {
		Object o = get(key);
		if (o instanceof Boolean) {
			return ((Boolean) o).booleanValue();
		}
		// Besides a Boolean, the text "true" in any case or "1" counts as true; everything else,
		// absent included, is false.
		return o != null && ("true".equalsIgnoreCase(o.toString()) || "1".equals(o.toString()));
	}

	public int getInt(String key) {
		try {
			// Parsed as a double so decimal text works, e.g. "3.9" gives 3; null, or text that is
			// not a number, falls into the catch and gives 0.
			return (int) Double.parseDouble(getString(key));
		}
		catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The date under key in milliseconds, or 0. Reads "/Date(millis)/", plain millis and the
	 * usual date texts; a text without a zone is taken as GMT.
	 */
	public long getDate(String key) {
		return getDate(key, false);
	}

	/**
	 * As getDate(key), but local reads a text without a zone in the device's zone.
	 */
	public long getDate(String key, boolean local) {
		String s = getString(key);
		if (s == null || s.trim().length() == 0) {
			return 0;
		}
		s = s.trim();
		if (s.startsWith("/Date(")) {
			// Keeps what lies between "/Date(" and the closing parenthesis, or the rest of the
			// text when there is none.
			s = s.substring(6, s.indexOf(')') < 0 ? s.length() : s.indexOf(')'));
			// The search starts at index 1 so a leading minus on negative millis is not taken for
			// an offset; e.g. "1700000000000+0100" is cut to "1700000000000", while "-5000" stays
			// whole.
			int sign = s.indexOf('+', 1) > 0 ? s.indexOf('+', 1) : s.indexOf('-', 1);
			if (sign > 0) {
				s = s.substring(0, sign);
			}
		}
		try {
			// Plain millis, or what the "/Date(" branch left, end here; anything else goes on to
			// the date patterns.
			return Long.parseLong(s);
		}
		catch (NumberFormatException e) {
			// not millis
		}
		// The Z pattern letter reads offsets like "+0000", so a trailing "Z" becomes "+0000" and
		// "+05:30" loses its colon to become "+0530".
		if (s.endsWith("Z")) {
			s = s.substring(0, s.length() - 1) + "+0000";
		}
		else if (s.length() > 6 && s.charAt(s.length() - 3) == ':' && (s.charAt(s.length() - 6) == '+' || s.charAt(s.length() - 6) == '-')) {
			s = s.substring(0, s.length() - 3) + s.substring(s.length() - 2);
		}
		for (int i = 0; i < DATE_FORMATS.length; i++) {
			try {
				SimpleDateFormat f = new SimpleDateFormat(DATE_FORMATS[i]);
				// Strict parsing turns an out-of-range field, such as month 13, into a failure
				// rather than a rolled-over date.
				f.setLenient(false);
				f.setTimeZone(local ? TimeZone.getDefault() : TimeZone.getTimeZone("GMT"));
				java.text.ParsePosition p = new java.text.ParsePosition(0);
				java.util.Date d = f.parse(s, p);
				// Checking the parse position rejects texts with trailing characters that a
				// shorter pattern would otherwise accept.
				if (d != null && p.getIndex() == s.length()) {
					return d.getTime();
				}
			}
			catch (Exception e) {
				// next format
			}
		}
		return 0;
	}

	/**
	 * The array under key, or null; an object or a scalar there is an array of one.
	 */
	public Object[] getArray(String key) {
		Object o = get(key);
		if (o == null) {
			return null;
		}
		if (o instanceof ObjectArray) {
			return ((ObjectArray) o).array();
		}
		// Plain arrays and Vectors are accepted too; for a Vector the result is a new array, not
		// the Vector's storage.
		if (o instanceof Object[]) {
			return (Object[]) o;
		}
		if (o instanceof Vector) {
			return ((Vector) o).toArray();
		}
		// A table or scalar becomes an array of one, which is why the list classes still get one
		// item from a lone object.
		return new Object[] { o };
	}

	public String[] getStringArray(String key) {
		Object[] a = getArray(key);
		if (a == null) {
			return null;
		}
		String[] rc = new String[a.length];
		for (int i = 0; i < a.length; i++) {
			rc[i] = a[i] == null ? null : a[i].toString();
		}
		return rc;
	}

	public ObjectArray getObjectArray(String key) {
		Object o = get(key);
		// An existing ObjectArray is returned live, so adding to it changes the table directly;
		// otherwise a new one is built, which the table does not hold until it is put back.
		if (o instanceof ObjectArray) {
			return (ObjectArray) o;
		}
		ObjectArray rc = new ObjectArray();
		Object[] a = getArray(key);
		for (int i = 0; a != null && i < a.length; i++) {
			rc.add(a[i]);
		}
		return rc;
	}

	/**
	 * Each object of the array under key as a model, or null when there is none.
	 */
	public JsonModel[] getChildren(String key) {
		Object[] a = getArray(key);
		if (a == null) {
			return null;
		}
		Vector v = new Vector();
		for (int i = 0; i < a.length; i++) {
			// Elements that are not objects are skipped.
			if (a[i] instanceof Hashtable) {
				v.addElement(new JsonModel((Hashtable) a[i]));
			}
		}
		JsonModel[] rc = new JsonModel[v.size()];
		v.copyInto(rc);
		return rc;
	}

	public void set(String key, String value) {
		put(key, value);
	}

	public void set(String key, int value) {
		put(key, Integer.valueOf(value));
	}

	public void set(String key, boolean value) {
		put(key, Boolean.valueOf(value));
	}

	public void set(String key, Object value) {
		put(key, value);
	}

	/**
	 * Appends value to the array under key, making the array when there is none.
	 */
	public void addToArray(String key, String value) {
		ObjectArray a = getObjectArray(key);
		a.add(value);
		// Putting the array back is needed when getObjectArray made a new one, and changes nothing
		// when it was already there.
		put(key, a);
	}

	public String toJson() {
		// A model with no table writes as an empty object.
		return new JsonWriter().write(mData == null ? new Hashtable() : mData);
	}

	@Override
	public String toString() {
		return toJson();
	}

	private void put(String key, Object value) {
		if (mData == null) {
			mData = new Hashtable();
		}
		// A null value removes the key, so set(key, (String) null) clears a field.
		if (value == null) {
			mData.remove(key);
		}
		else {
			mData.put(key, value);
		}
	}
}
