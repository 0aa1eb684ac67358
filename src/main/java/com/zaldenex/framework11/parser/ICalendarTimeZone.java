/*
 * Pulls a time zone ID out of iCalendar text. parse cuts out the VTIMEZONE block, takes its TZID
 * line and passes the value to parseTZID, falling back to the default zone's ID; getTZID does the
 * same for a TZID= parameter on a single line. parseTZID counts any result of TimeZone.getTimeZone
 * that starts with GMT as no match, since unknown IDs come back as GMT, and then tries a few US
 * zone names by prefix.
 */
package com.zaldenex.framework11.parser;

import java.util.TimeZone;

/**
 * Parse a VTIMEZONE block within an ICS block and convert to a TimeZone identifier.
 */

public class ICalendarTimeZone {
	private static String BEGIN = "BEGIN:VTIMEZONE";
	private static String END   = "END:VTIMEZONE";	
	private static String TZID  = "TZID:";


	/**
	 * Given a String that contains ICS output, parse out the TZID and return the
	 * TimeZone identifier.  If a matching TimeZone identifier is not found, then it
	 * returns the default TimeZone.
	 * 
	 * @param text String to parse
	 * @return String with TimeZone id.
	 */
	protected static String parse(StringBuffer text) {
		String rc = null;
		
		if (text != null) {
			String vtimezone = getSequence(BEGIN, END, text.toString());
			if (vtimezone != null) {
				// Takes the text from TZID: up to the next newline, still including the prefix
				// that is removed below.
				String tzid = getSequence(TZID, "\n", vtimezone);
				if (tzid != null) {					
					tzid = tzid.substring(TZID.length()).trim();
					if (tzid != null) rc = parseTZID(tzid);
				}
			}
		}
		
		if (rc == null) rc = TimeZone.getDefault().getID();
		
		return rc;
	}
	

	/**
	 * Given a TZID value, attempt to convert the details provided by the
	 * contributor of the ICS data to a Java TimeZone id.
	 * 
	 * @param id as prescribed by the contributor of the ICS data.
	 * @return as prescribed by Java TimeZone, or null if no match is found.
	 */
	protected static synchronized String parseTZID(String id) {
    	TimeZone tz = null;
    	
		if (id != null) {
			// replace quotes and remove any lead or trail whitespace
			String s = id.replace('"', ' ').trim();
			
			if (s.startsWith("GMT")) {
				tz = TimeZone.getTimeZone(s);
			} else {
				// For a name Java does not know, the returned zone's ID starts with GMT, which is
				// the no-match signal tested next.
				tz = TimeZone.getTimeZone(s);
				if (tz.getID().startsWith("GMT")) {
					s = tryToMatchNonStandardTZ(s);
					if (s != null) {
						tz = TimeZone.getTimeZone(s);
						if (tz.getID().startsWith("GMT")) tz = null;							
					} else {
						tz = null;
					}
				}
			}
		}		
		return (tz == null)? null:tz.getID();
    }

	/**
	 * Given a String containing an ICS line, retrieve the TZID parameter.
	 * 
	 * @param text to search.
	 * @return the captured TZID value or null.
	 */
    public static String getTZID(String text) {
    	String rc = null;
    	
    	int start = text.indexOf("TZID=");
		// The value runs from after TZID= to the next colon: DTSTART;TZID=America/New_York:...
		// gives America/New_York.
		if (start > 0) { 
			start += 5;
			int end = text.indexOf(':', start);
			if (end > 0) {
				rc = parseTZID(text.substring(start, end));
			}
		}
		return rc;
	}

	/**
	 * The result includes startKey and stops before endKey, which is searched from startKey's
	 * position; null if either is missing.
	 */
	private static String getSequence(String startKey, String endKey, String text) {
		String rc = null;
		int start = text.indexOf(startKey);
		int end   = text.indexOf(endKey, start);
		if (start >= 0 && end > start) {
			rc = text.substring(start, end);
		}
		return rc;
	}
	
	private static String getSubSequence(char separator, String text) {
		String rc = null;
		
		int pos = text.lastIndexOf(separator);
		// Null when the separator is missing or is the first character.
		if (pos > 0) rc = text.substring(pos+1, text.length());
		
		return (rc == null)? null:rc.trim();
	}

	/**
	 * This method intends to match various non-standard TZIDs, like us Eastern
	 * to an actual TZ.
	 * 
	 * @param name of the timezone
	 * @return TimeZone identifier.
	 */
	private static String tryToMatchNonStandardTZ(String name) {
		String rc = null;
		
		if (name != null) {
			if (name.indexOf("TZID=") >= 0) name = getSubSequence('=', name);
			
			// Case is ignored and only the prefix counts, so "Eastern Standard Time" gives
			// America/New_York.
			name = name.toLowerCase();
			if        (name.startsWith("eastern"))  {  rc = "America/New_York";
			} else if (name.startsWith("central"))  {  rc = "America/Chicago";
			} else if (name.startsWith("mountain")) {  rc = "America/Denver";
			} else if (name.startsWith("pacific"))  {  rc = "America/Los_Angeles";	
			}
		}
		return rc;
	}

}
