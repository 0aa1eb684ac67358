/*
 * Serializes a value tree recursively. Tables become objects; ObjectArrays, Object arrays and
 * Vectors become arrays; Numbers and Booleans are written through toString; any other object is
 * quoted through its toString.
 */
package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.util.ObjectArray;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes Hashtables, ObjectArrays, arrays, Vectors, Strings, Numbers and Booleans as JSON text.
 */
public class JsonWriter {

	public String write(Object value) {
		StringBuffer sb = new StringBuffer();
		write(sb, value);
		return sb.toString();
	}

	private void write(StringBuffer sb, Object value) {
		if (value == null) {
			// Hashtable holds no null values, so null arrives only at the top or from inside
			// arrays and Vectors.
			sb.append("null");
		}
		else if (value instanceof Hashtable) {
			Hashtable ht = (Hashtable) value;
			sb.append('{');
			boolean first = true;
			// Members come in the table's enumeration order, which Hashtable does not tie to
			// insertion order.
			for (Enumeration e = ht.keys(); e.hasMoreElements();) {
				Object key = e.nextElement();
				if (!first) {
					sb.append(',');
				}
				first = false;
				// Keys are written through toString and quoted, so a key that is not a string
				// becomes one.
				quote(sb, key.toString());
				sb.append(':');
				write(sb, ht.get(key));
			}
			sb.append('}');
		}
		else if (value instanceof ObjectArray) {
			writeArray(sb, ((ObjectArray) value).array());
		}
		else if (value instanceof Object[]) {
			writeArray(sb, (Object[]) value);
		}
		else if (value instanceof Vector) {
			writeArray(sb, ((Vector) value).toArray());
		}
		else if (value instanceof Number || value instanceof Boolean) {
			// A number read by JsonReader keeps its text, so "1.50" comes back out as 1.50.
			sb.append(value.toString());
		}
		else {
			quote(sb, value.toString());
		}
	}

	private void writeArray(StringBuffer sb, Object[] a) {
		sb.append('[');
		for (int i = 0; i < a.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			write(sb, a[i]);
		}
		sb.append(']');
	}

	private void quote(StringBuffer sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				}
				else {
					sb.append(c);
				}
				break;
			}
		}
		sb.append('"');
	}
}
