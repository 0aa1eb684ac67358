/*
 * Prepares server text for display. escapeText scans once, left to right, replacing each '&name;'
 * reference that decode recognises and copying every other character unchanged. truncateForDisplay
 * shortens long text with an ellipsis. No state is kept between calls.
 */
package com.zaldenex.poweredbydub.assoc.common;

/**
 * Static helpers for text received from the server before it is shown.
 */
public final class Text {

	private Text() {
	}

	/**
	 * Turns the HTML character references in feed text into the characters they stand for, so that
	 * a TextView shows {@code &amp;} as {@code &}: the named references amp, lt, gt, quot, apos and
	 * nbsp, and numeric ones such as {@code &#39;} or {@code &#x27;}. Anything else, including
	 * unknown or unterminated references, is kept as written. Null gives null.
	 */
	public static String escapeText(String text) {
		// Without an '&' there is nothing to decode, so the same string comes back uncopied.
		if (text == null || text.indexOf('&') == -1) {
			return text;
		}
		StringBuilder result = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			// end is the next ';' anywhere later, so in "&amp x;" the name "amp x" is unknown;
			// only the '&' is copied and scanning goes on.
			int end = c == '&' ? text.indexOf(';', i + 1) : -1;
			String replacement = end == -1 ? null : decode(text.substring(i + 1, end));
			if (replacement != null) {
				result.append(replacement);
				// Scanning resumes after the ';', so decoded text is never decoded twice:
				// "&amp;lt;" gives "&lt;".
				i = end + 1;
			} else {
				result.append(c);
				i++;
			}
		}
		return result.toString();
	}

	/**
	 * The text cut to its first maxLength characters followed by "..." when it is longer, so
	 * that a long URL fits on one line; shorter text and null are returned as they are.
	 */
	public static String truncateForDisplay(String text, int maxLength) {
		if (text == null || text.length() <= maxLength) {
			return text;
		}
		// The result is maxLength + 3 characters long, e.g. 13 for a maxLength of 10.
		return text.substring(0, maxLength) + "...";
	}

	/**
	 * The character a reference name (the text between '&' and ';') stands for, or null when it is
	 * not one this class knows.
	 */
	private static String decode(String name) {
		if (name.equals("amp")) return "&";
		if (name.equals("lt")) return "<";
		if (name.equals("gt")) return ">";
		if (name.equals("quot")) return "\"";
		if (name.equals("apos")) return "'";
		if (name.equals("nbsp")) return "\u00A0";
		// The length check rules out a bare "#"; "#x" alone fails to parse and is kept as written.
		if (name.length() > 1 && name.charAt(0) == '#') {
			try {
				int code;
				if (name.charAt(1) == 'x' || name.charAt(1) == 'X') {
					code = Integer.parseInt(name.substring(2), 16);
				} else {
					code = Integer.parseInt(name.substring(1));
				}
				// toChars gives two chars for a code point above U+FFFF and throws for a negative
				// or too large value. Both its exception and parseInt's NumberFormatException are
				// IllegalArgumentExceptions.
				return new String(Character.toChars(code));
			} catch (IllegalArgumentException e) {
				// not a number or not a code point: the reference is kept as written
				return null;
			}
		}
		return null;
	}
}
