/*
 * Reads the whole stream as text, splits it into lines and walks them with at most one open
 * VEVENT. Properties go into the event's table, the DTSTART and DTEND lines are kept raw, and
 * recurrence lines collect in a rules buffer. At END:VEVENT, addEvent works out the zone, the
 * length and the occurrence days, and add clones the table for each occurrence, filters by the
 * window and inserts in start order.
 */
package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Events;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.util.ObjectArray;
import com.zaldenex.framework11.util.U;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Reads the VEVENTs of an iCalendar text into Events, sorted by start. Each property of an event
 * is stored under its lower-case name, text unescaped; DTSTART/DTEND (UTC, TZID or all-day
 * dates) become "startDate"/"endDate" millis and "timeZone" the event's zone (its TZID, else
 * the first VTIMEZONE's, else the device's). A missing DTEND makes the event last a day when it
 * is all-day and no time otherwise. Events with RRULE/RDATE (less EXRULE/EXDATE) give one item
 * per occurrence, each as long as the event. Only occurrences that overlap the window of
 * C.ICALENDAR_WINDOW_DAYS_BEGIN days before to C.ICALENDAR_WINDOW_DAYS days after now are kept.
 */
public class ICalendarParser {

	private static final long DAY = 24 * 60 * 60 * 1000L;

	public IModel parse(InputStream is) {
		StringBuffer text = U.convertToString(is);
		if (text == null) {
			return null;
		}
		text = U.unfold(text);
		String calendarZone = ICalendarTimeZone.parse(text);
		long now = System.currentTimeMillis();
		long min = now - C.ICALENDAR_WINDOW_DAYS_BEGIN * DAY;
		long max = now + C.ICALENDAR_WINDOW_DAYS * DAY;
		Vector events = new Vector();
		Hashtable event = null;
		StringBuffer rules = null;
		String start = null;
		String end = null;
		int nested = 0;
		String[] lines = U.split(text.toString(), '\n');
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			int colon = line.indexOf(':');
			int semi = line.indexOf(';');
			if (colon < 0) {
				continue;
			}
			// The name ends at the first ';' if that comes before the first ':', so
			// "DTSTART;TZID=X:..." gives DTSTART, parameters are dropped, and the value is
			// everything after that colon.
			String name = line.substring(0, semi >= 0 && semi < colon ? semi : colon).trim().toUpperCase();
			String value = line.substring(colon + 1);
			if ("BEGIN".equals(name)) {
				if (event != null) {
					// Any component opened inside a VEVENT, such as a VALARM, is counted, so its
					// lines and its END are skipped rather than taken as the event's own.
					nested++;
				}
				else if ("VEVENT".equalsIgnoreCase(value.trim())) {
					event = new Hashtable();
					rules = new StringBuffer();
					start = null;
					end = null;
				}
			}
			else if ("END".equals(name) && event != null) {
				if (nested > 0) {
					nested--;
				}
				else {
					addEvent(events, event, rules.toString(), start, end, calendarZone, min, max);
					event = null;
				}
			}
			else if (event == null || nested > 0) {
				continue;
			}
			else if ("DTSTART".equals(name)) {
				start = line;
			}
			else if ("DTEND".equals(name)) {
				end = line;
			}
			else if ("RRULE".equals(name) || "EXRULE".equals(name)) {
				rules.append(name).append(':').append(value.trim()).append('\n');
			}
			else if ("RDATE".equals(name) || "EXDATE".equals(name)) {
				// Period values are left out; other values are split at commas into one rule line
				// each, e.g. two EXDATE values give two lines.
				String[] dates = line.indexOf("VALUE=PERIOD") < 0 ? U.split(value.trim(), ',') : new String[0];
				for (int j = 0; j < dates.length; j++) {
					rules.append(name).append(':').append(dates[j]).append('\n');
				}
			}
			else {
				event.put(name.toLowerCase(), unescape(value));
			}
		}
		Hashtable ht = new Hashtable();
		ObjectArray items = new ObjectArray();
		for (int i = 0; i < events.size(); i++) {
			items.add(events.elementAt(i));
		}
		ht.put("items", items);
		return new Events(new JsonModel(ht));
	}

	/**
	 * Adds the occurrences of one event. The rules give the days of the occurrences; each gets
	 * the start's wall-clock time in the event's zone.
	 */
	private static void addEvent(Vector events, Hashtable event, String rules, String start, String end,
			String calendarZone, long min, long max) {
		if (start == null) {
			return;
		}
		String zone = ICalendarTimeZone.getTZID(start);
		if (zone == null) {
			zone = calendarZone;
		}
		event.put("timeZone", zone);
		long begin = toMillis(start, zone);
		long length = 0;
		// All-day when no 'T' follows the last colon, that is when the value is a date with no
		// time.
		boolean allDay = start.indexOf('T', start.lastIndexOf(':')) < 0;
		if (end != null) {
			length = toMillis(end, zone) - begin;
		}
		else if (allDay) {
			length = DAY;
		}
		// Without an RRULE the event's own start is an occurrence; with one, the occurrences come
		// only from ICalendarRules.
		if (rules.indexOf("RRULE:") < 0) {
			add(events, event, begin, length, allDay, min, max);
		}
		if (rules.length() > 0) {
			// two days more on each side, as the rules shift the window by the zone's day
			// adjustment and cut at whole days; add() keeps only what overlaps the window
			long[] days = new ICalendarRules().parse(rules, zone, begin, min - length - 2 * DAY, max + 2 * DAY).array();
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(begin);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			// timeOfDay is measured in the device's default zone; the shift below corrects it to
			// the event's zone.
			long timeOfDay = begin - cal.getTimeInMillis();
			TimeZone tz = TimeZone.getTimeZone(zone);
			long wall = begin + tz.getOffset(begin);
			for (int i = 0; i < days.length; i++) {
				// move to the start's wall-clock time in the event's zone, the nearest one
				long t = days[i] + timeOfDay;
				// The result lies in [-12h, 12h). If the start reads 09:00 in the event's zone but
				// t reads 10:00 there, the difference is -1h modulo a day, and (-1h % DAY + 24h +
				// 12h) % 24h - 12h gives -1h, moving t back to 09:00.
				long shift = ((wall - t - tz.getOffset(t)) % DAY + DAY + DAY / 2) % DAY - DAY / 2;
				add(events, event, t + shift, length, allDay, min, max);
			}
		}
	}

	/**
	 * Inserts a copy of the event from begin, in start order, when it overlaps [min, max]. An
	 * all-day event ends on its last day, and one of a single day has no end.
	 */
	private static void add(Vector events, Hashtable event, long begin, long length, boolean allDay, long min, long max) {
		// The window is closed: an occurrence ending exactly at min, or starting exactly at max,
		// is kept.
		if (begin + length < min || begin > max) {
			return;
		}
		// Cloned for each occurrence, so the shared event table never gets dates and each item
		// owns its own.
		Hashtable ht = (Hashtable) event.clone();
		ht.put("startDate", String.valueOf(begin));
		if (!allDay || length > DAY) {
			// Example: an all-day event of three days has a length of 3 DAY and gets an endDate of
			// begin + 2 DAY, the start of its last day.
			ht.put("endDate", String.valueOf(begin + length - (allDay ? DAY : 0)));
		}
		int i = events.size();
		// Scans back from the end, so events that arrive in order cost one step, and events with
		// equal starts stay in arrival order.
		while (i > 0 && Long.parseLong((String) ((Hashtable) events.elementAt(i - 1)).get("startDate")) > begin) {
			i--;
		}
		events.insertElementAt(ht, i);
	}

	/**
	 * A DTSTART/DTEND line as millis: UTC when it ends in Z, else in its TZID or zone.
	 */
	private static long toMillis(String line, String zone) {
		long t = U.convertIcalDate(line);
		String tzid = ICalendarTimeZone.getTZID(line);
		return U.isGMT(line) ? t : U.adjustTimeToGMT(t, t, tzid != null ? tzid : zone);
	}

	/**
	 * Undoes iCalendar text escapes: \n or \N is a line break, \x is x.
	 */
	private static String unescape(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				// A lone trailing backslash is kept as it is; "\," gives "," and "\\" gives "\".
				c = s.charAt(++i);
				if (c == 'n' || c == 'N') {
					c = '\n';
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
