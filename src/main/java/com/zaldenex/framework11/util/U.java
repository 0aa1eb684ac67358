/*
 * Stateless static helpers: debug logging gated by C.DEBUG, quiet stream closing, encoding
 * sniffing, whole-stream reading, URL and Base64 encoding, unfolding of folded lines, and
 * iCalendar date parsing. convertIcalDate reads local times as if they were GMT, and
 * adjustTimeToGMT then shifts such a value by a zone's offset. Failures become fallback values
 * (the default encoding, null, 0 or the input) rather than exceptions.
 */
package com.zaldenex.framework11.util;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Static helpers of the framework: streams, text, encodings and iCalendar dates.
 */
public class U {

	/**
	 * Logs a request; cached tells the cache path from the network path.
	 */
	public static void d(int requestId, Request r, boolean cached) {
		// Nothing is printed unless C.DEBUG is set.
		if (C.DEBUG) {
			System.out.println((cached ? "cache " : "network ") + requestId + " > " + r);
		}
	}

	public static void d(int requestId, Response r, boolean cached) {
		if (C.DEBUG) {
			System.out.println((cached ? "cache " : "network ") + requestId + " < " + r);
		}
	}

	/**
	 * A null stream is ignored and close failures are swallowed; closeIn does the same for input.
	 */
	public static void closeOut(OutputStream os) {
		try {
			if (os != null) {
				os.close();
			}
		}
		catch (Exception e) {
			// nothing to do
		}
	}

	public static void closeIn(InputStream is) {
		try {
			if (is != null) {
				is.close();
			}
		}
		catch (Exception e) {
			// nothing to do
		}
	}

	/**
	 * The encoding of a mark-supporting stream, from its byte order mark or an XML encoding
	 * declaration in its first bytes; DEFAULT_ENCODING otherwise. The stream is left at its
	 * start.
	 */
	public static String getContentEncoding(InputStream is) {
		String rc = C.DEFAULT_ENCODING;
		try {
			byte[] b = new byte[256];
			// The mark limit equals the buffer size, so reset stays valid after one full read.
			is.mark(b.length);
			int c = is.read(b);
			is.reset();
			// Either byte order mark, FE FF or FF FE, means UTF-16.
			if (c >= 2 && ((b[0] & 0xff) == 0xfe && (b[1] & 0xff) == 0xff || (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xfe)) {
				rc = "UTF-16";
			}
			else if (c > 0) {
				// ISO-8859-1 maps each byte to one char, so string indexes match byte offsets.
				String s = new String(b, 0, c, "ISO-8859-1");
				int i = s.indexOf("encoding=");
				if (s.startsWith("<?xml") && i > 0 && i + 10 < s.length()) {
					// The character after "encoding=" is the opening quote; <?xml version="1.0"
					// encoding="utf-8"?> gives "UTF-8".
					char q = s.charAt(i + 9);
					int end = s.indexOf(q, i + 10);
					if (end > 0) {
						rc = s.substring(i + 10, end).toUpperCase();
					}
				}
			}
		}
		catch (Exception e) {
			// keep the default
		}
		return rc;
	}

	public static String URLEncode(String s) {
		try {
			return URLEncoder.encode(s, C.DEFAULT_ENCODING);
		}
		catch (Exception e) {
			// On failure the text is returned unencoded.
			return s;
		}
	}

	public static String b64Encode(String s) {
		try {
			return Base64.getEncoder().encodeToString(s.getBytes(C.DEFAULT_ENCODING));
		}
		catch (Exception e) {
			// Also gives null for a null s, because its getBytes throws inside the try.
			return null;
		}
	}

	/**
	 * The whole stream as text, or null when it cannot be read.
	 */
	public static StringBuffer convertToString(InputStream is) {
		StringBuffer sb = new StringBuffer();
		try {
			// Always decodes with DEFAULT_ENCODING, not with what getContentEncoding finds; the
			// stream is not closed here.
			InputStreamReader r = new InputStreamReader(is, C.DEFAULT_ENCODING);
			char[] chars = new char[8192];
			int c;
			while ((c = r.read(chars)) > 0) {
				sb.append(chars, 0, c);
			}
		}
		catch (Exception e) {
			// Text read before a failure is discarded.
			return null;
		}
		return sb;
	}

	/**
	 * Joins folded lines (a line break followed by a space or tab) and makes every line end
	 * with a plain '\n'.
	 */
	public static StringBuffer unfold(StringBuffer sb) {
		StringBuffer rc = new StringBuffer(sb.length());
		int n = sb.length();
		for (int i = 0; i < n; i++) {
			char c = sb.charAt(i);
			if (c == '\r' || c == '\n') {
				// CRLF counts as a single line break.
				if (c == '\r' && i + 1 < n && sb.charAt(i + 1) == '\n') {
					i++;
				}
				// A break followed by a space or tab is a fold, and both are dropped, so "A\r\n B"
				// becomes "AB"; a lone '\r' becomes '\n'.
				if (i + 1 < n && (sb.charAt(i + 1) == ' ' || sb.charAt(i + 1) == '\t')) {
					i++;
				}
				else {
					rc.append('\n');
				}
			}
			else {
				rc.append(c);
			}
		}
		return rc;
	}

	public static int indexOf(char c, StringBuffer sb, int from) {
		for (int i = from; i < sb.length(); i++) {
			if (sb.charAt(i) == c) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The text from start to end, copied through scratch.
	 */
	public static String substring(StringBuffer sb, int start, int end, char[] scratch) {
		// scratch must hold at least end - start chars, or getChars throws.
		sb.getChars(start, end, scratch, 0);
		return new String(scratch, 0, end - start);
	}

	/**
	 * An iCalendar DATE (yyyyMMdd) or DATE-TIME (yyyyMMddTHHmmss[Z]) as millis, read as GMT;
	 * 0 when it is not one.
	 */
	public static long convertIcalDate(String s) {
		try {
			s = s.trim();
			// Keeps only the value after the last colon, so a whole property line with parameters
			// can be passed in.
			int colon = s.lastIndexOf(':');
			if (colon >= 0) {
				s = s.substring(colon + 1);
			}
			Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			cal.clear();
			// Months are 1-based in the text and 0-based in Calendar, so "05" becomes 4; fewer
			// than 8 characters throw and give 0.
			cal.set(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(4, 6)) - 1,
					Integer.parseInt(s.substring(6, 8)));
			// A trailing Z is not read here; isGMT reports it.
			if (s.length() >= 15 && s.charAt(8) == 'T') {
				cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(s.substring(9, 11)));
				cal.set(Calendar.MINUTE, Integer.parseInt(s.substring(11, 13)));
				cal.set(Calendar.SECOND, Integer.parseInt(s.substring(13, 15)));
			}
			return cal.getTimeInMillis();
		}
		catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Whether an iCalendar date line or value is in UTC (ends with Z).
	 */
	public static boolean isGMT(String s) {
		return s != null && s.trim().toUpperCase().endsWith("Z");
	}

	/**
	 * A local time read as GMT (as convertIcalDate reads it) moved to the real instant in
	 * timeZone; the zone's offset is taken at that time. An unknown zone is GMT.
	 */
	public static long adjustTimeToGMT(long mainStartMillis, long dateMillis, String timeZone) {
		if (timeZone == null) {
			return dateMillis;
		}
		TimeZone tz = TimeZone.getTimeZone(timeZone);
		// The first guess of the UTC instant uses the zone's offset at the local time itself.
		long rc = dateMillis - tz.getOffset(dateMillis);
		// The offset is taken again at the guess, which matters only near a daylight-saving
		// change. With a steady offset of +1 hour, 10:00 read as GMT becomes 09:00.
		return dateMillis - tz.getOffset(rc);
	}

	/**
	 * The leading integer of s, or 0.
	 */
	public static int getInt(String s) {
		if (s == null) {
			return 0;
		}
		s = s.trim();
		int end = 0;
		// A sign counts only in first position, so "-5x" gives -5 and "12abc" gives 12.
		while (end < s.length() && (Character.isDigit(s.charAt(end)) || (end == 0 && (s.charAt(0) == '-' || s.charAt(0) == '+')))) {
			end++;
		}
		try {
			// An empty or sign-only prefix, or a number beyond int range, fails to parse and gives
			// 0.
			return Integer.parseInt(s.substring(0, end));
		}
		catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Days in a month given as Calendar.MONTH (0 for January).
	 */
	public static int daysInMonth(int month, int year) {
		// Uses the default time zone; month 1 of a leap year gives 29.
		return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * s split at each c; null for a null string.
	 */
	public static String[] split(String s, char c) {
		if (s == null) {
			return null;
		}
		Vector v = new Vector();
		int start = 0;
		int i;
		// Each separator closes one piece, so "a,,b" gives "a", "", "b", and a trailing separator
		// gives a trailing "".
		while ((i = s.indexOf(c, start)) >= 0) {
			v.addElement(s.substring(start, i));
			start = i + 1;
		}
		// Adds the last piece, so "" alone gives one empty string.
		v.addElement(s.substring(start));
		String[] rc = new String[v.size()];
		v.copyInto(rc);
		return rc;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
