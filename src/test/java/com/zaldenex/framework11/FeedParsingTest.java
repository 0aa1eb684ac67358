/*
 * Feeds text through AbstractBackend.processStream and checks the resulting Dictionary, News or
 * Events models. Type 0 lets the text choose its parser. Calendar tests assemble VCALENDAR text
 * from helpers: event writes an hour from 10:00 New York time plus rule lines, and starts renders
 * one summary's occurrences in New York time for comparison with strings from days, months and
 * monthly. Dates are computed relative to now because only events inside now to now plus
 * C.ICALENDAR_WINDOW_DAYS are kept. The default zone and that window are saved before each test
 * and restored after it.
 */
package com.zaldenex.framework11;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.Events;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.News;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.parser.ICalendarRules;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * How the Backend reads plists, RSS and Atom feeds and iCalendar data into Dictionary, News and
 * Events: values and edge cases, recurrence rules, time zones and the calendar window; and how
 * Util shows such times.
 */
public class FeedParsingTest extends RobolectricTestBase {

	private static final long HOUR = 3600000L;
	private static final long DAY = 24 * HOUR;
	/**
	 * A fixed instant that the feeds below spell in several notations and offsets, and that Util
	 * formats.
	 */
	private static final long T = 1797409800000L; // 2026-12-16T08:30:00Z
	private static final TimeZone NY = TimeZone.getTimeZone("America/New_York");

	private TimeZone mZone;
	/**
	 * C.ICALENDAR_WINDOW_DAYS is static and shared by all tests, so its value is kept here for
	 * restore.
	 */
	private int mWindow;

	@Before
	public void pinDeviceZone() {
		mZone = TimeZone.getDefault();
		mWindow = C.ICALENDAR_WINDOW_DAYS;
		TimeZone.setDefault(NY); // the device in the events' zone, with its daylight saving time
	}

	@After
	public void restore() {
		TimeZone.setDefault(mZone);
		C.ICALENDAR_WINDOW_DAYS = mWindow;
	}

	@Test
	public void plistValuesAndEdgeCases() {
		Dictionary d = Dictionary.cast(parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE plist PUBLIC "
				+ "\"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n<plist version=\"1.0\"><dict>"
				+ "<key>name</key><string> A &amp; B <![CDATA[<c>]]></string><key>empty</key><string/>"
				+ "<key>count</key><integer>-42</integer><key>on</key><true/><key>off</key><false/>"
				+ "<key>when</key><date>2026-12-16T08:30:00Z</date><key>tags</key><array><string>x</string><string>y</string></array>"
				+ "<key>none</key><array/><key>modules</key><array><dict><key>id</key><string>1</string></dict><string>s</string><dict/></array>"
				+ "<key>nested</key><dict><key>inner</key><dict><key>deep</key><string>z</string></dict></dict></dict></plist>", 0));
		// Ten top-level keys: name, empty, count, on, off, when, tags, none, modules and nested.
		assertEquals(10, d.keys().length);
		assertEquals(" A & B <c>", d.getValue("name")); // text kept as written, entities and CDATA read
		assertEquals("", d.getValue("empty"));
		// Integers, booleans and dates all come back as their text, not as typed values.
		assertEquals("-42", d.getValue("count"));
		assertEquals("true", d.getValue("on"));
		assertEquals("false", d.getValue("off"));
		assertEquals("2026-12-16T08:30:00Z", d.getValue("when"));
		assertArrayEquals(new String[] { "x", "y" }, d.getValueArray("tags"));
		assertEquals(0, d.getValueArray("none").length);
		Dictionary[] modules = d.getChildArray("modules"); // only the dicts of an array
		assertEquals(2, modules.length);
		assertEquals("1", modules[0].getValue("id"));
		// The empty dict still counts as a child, while the string between the two dicts is
		// dropped.
		assertEquals(0, modules[1].keys().length);
		assertEquals("z", d.getChild("nested").getChild("inner").getValue("deep"));
		// A key holding a dict has no value, so getValue gives null.
		assertNull(d.getValue("nested"));
		assertNull(d.getChild("missing"));
		assertNull(d.getValueArray("missing"));

		// a root array, by the given type (a bare <plist> at the start is not sniffed)
		Dictionary root = Dictionary.cast(parse("<plist><array><string>a</string><dict><key>k</key><true/></dict></array></plist>",
				C.TYPE_PLIST));
		// The root array becomes a child array under the key "array"; only its one dict counts.
		assertEquals(1, root.getChildArray("array").length);
		assertEquals("true", root.getChildArray("array")[0].getValue("k"));
		// A string closed by a dict tag makes the whole parse return null rather than a partial
		// model.
		assertNull(parse("<?xml version=\"1.0\"?>\n<plist><dict><key>a</key><string>x</dict></plist>", 0));
	}

	@Test
	public void rssAndAtomItems() {
		News.Item[] rss = News.cast(parse("<?xml version=\"1.0\"?>\n<rss version=\"2.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
				+ "<channel><title>Feed</title><link>http://h/</link>"
				+ "<item><title>One &amp; only</title><link>http://h/1</link><pubDate>Wed, 16 Dec 2026 08:30:00 GMT</pubDate>"
				+ "<enclosure url=\"http://h/1.mp4\" type=\"video/mp4\" length=\"1\"/></item>"
				+ "<item><title>Two</title><dc:date>2026-12-16T09:30:00+01:00</dc:date><enclosure url=\"http://h/2.mp3\" type=\"audio/mpeg\"/></item>"
				+ "</channel></rss>", 0)).getChildren();
		assertEquals(2, rss.length);
		// RSS pubDate in GMT and dc:date with a +01:00 offset name the same instant T.
		assertItem(rss[0], "One & only", "http://h/1", "http://h/1.mp4", "video/mp4", T);
		// No link element gives a null link.
		assertItem(rss[1], "Two", null, "http://h/2.mp3", "audio/mpeg", T);

		News.Item[] atom = News.cast(parse("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>A</title>"
				+ "<entry><title>E1</title><link rel=\"self\" href=\"http://h/self\"/><link href=\"http://h/e1\"/>"
				+ "<link rel=\"enclosure\" href=\"http://h/e1.pdf\" type=\"application/pdf\"/><updated>2027-01-01T00:00:00Z</updated>"
				+ "<published>2026-12-16T08:30:00Z</published><content type=\"xhtml\"><div><b>b</b></div></content></entry>"
				+ "<entry><title>E2</title><link rel=\"alternate\" href=\"http://h/e2\"/><updated>2026-12-16T08:30:00Z</updated></entry>"
				+ "</feed>", 0)).getChildren();
		assertEquals(2, atom.length);
		// The rel="self" link is skipped, the link without rel becomes the item link, and
		// rel="enclosure" supplies the enclosure URL and type.
		assertItem(atom[0], "E1", "http://h/e1", "http://h/e1.pdf", "application/pdf", T); // published wins over updated
		// E2 has no published, so updated is used; rel="alternate" counts as the item link.
		assertItem(atom[1], "E2", "http://h/e2", null, null, T);

		// An unclosed item makes the whole feed null.
		assertNull(parse("<?xml version=\"1.0\"?>\n<rss version=\"2.0\"><channel><item><title>x</item>", 0));
	}

	@Test
	public void recurrenceRules() {
		Calendar d0 = Calendar.getInstance(NY); // a Wednesday, 3 to 9 days ahead, 10:00 New York time
		d0.add(Calendar.DAY_OF_MONTH, 3);
		// From three days ahead the next Wednesday is within a week, so every rule can be checked
		// as fixed day offsets from d0.
		while (d0.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) {
			d0.add(Calendar.DAY_OF_MONTH, 1);
		}
		Calendar m0 = (Calendar) d0.clone(); // the 1st of the next month that starts on a Tuesday
		m0.set(Calendar.DAY_OF_MONTH, 1);
		// The do-while always advances at least one month, then keeps going until a 1st falls on a
		// Tuesday, so that month's second Tuesday is the 8th.
		do {
			m0.add(Calendar.MONTH, 1);
		} while (m0.get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY);
		// m0 can lie more than a year ahead, with its second date a month later, so the window is
		// widened to 600 days.
		C.ICALENDAR_WINDOW_DAYS = 600;
		// last is 10:00 New York time on d0 + 3; written in UTC as UNTIL it must still include
		// that start, which gives four daily dates.
		Calendar last = at(d0, 3);
		last.set(Calendar.HOUR_OF_DAY, 10);
		last.set(Calendar.MINUTE, 0);
		last.set(Calendar.SECOND, 0);
		Events.Item[] items = events(event("count", d0, "RRULE:FREQ=DAILY;COUNT=3")
				+ event("exdate", d0, "RRULE:FREQ=DAILY;COUNT=5", "EXDATE;TZID=America/New_York:" + day(d0, 2) + "T100000")
				+ event("weekly", d0, "RRULE:FREQ=WEEKLY;COUNT=3")
				+ event("byday", d0, "RRULE:FREQ=WEEKLY;BYDAY=WE,FR;COUNT=4")
				+ event("monthly", m0, "RRULE:FREQ=MONTHLY;BYDAY=2TU;COUNT=2")
				+ event("until", d0, "RRULE:FREQ=DAILY;UNTIL=" + utc(last.getTimeInMillis())));
		// Occurrences of all events come back as one list sorted by start, not grouped per event.
		for (int i = 1; i < items.length; i++) {
			assertTrue(items[i - 1].getStartDate() <= items[i].getStartDate());
		}
		assertEquals(days(d0, 0, 1, 2), starts(items, "count"));
		// COUNT=5 gives d0 to d0 + 4, and the EXDATE on d0 + 2 then removes one, leaving four.
		assertEquals(days(d0, 0, 1, 3, 4), starts(items, "exdate")); // COUNT is taken before EXDATE
		assertEquals(days(d0, 0, 7, 14), starts(items, "weekly")); // DTSTART's weekday
		// WE,FR from a Wednesday gives d0, d0 + 2, then d0 + 7 and d0 + 9 the next week, stopping
		// at COUNT=4.
		assertEquals(days(d0, 0, 2, 7, 9), starts(items, "byday"));
		String monthly = "";
		for (int i = 0; i < 2; i++) {
			Calendar tue = (Calendar) m0.clone();
			tue.add(Calendar.MONTH, i);
			tue.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
			// With both fields set, Calendar resolves the date to the second Tuesday of that
			// month.
			tue.set(Calendar.DAY_OF_WEEK_IN_MONTH, 2);
			monthly += (i == 0 ? "" : ",") + day(tue, 0) + " 10:00";
		}
		assertEquals(monthly, starts(items, "monthly")); // the second Tuesday
		assertEquals(days(d0, 0, 1, 2, 3), starts(items, "until")); // UNTIL, the last start in UTC, is inclusive
	}

	@Test
	public void monthlyAndYearlyRulesWithoutAByPartKeepTheStartsDay() {
		C.ICALENDAR_WINDOW_DAYS = 600;
		Calendar c = Calendar.getInstance(NY); // the 21st of next month
		c.add(Calendar.MONTH, 1);
		// The 21st exists in every month, so the monthly steps never have to skip a short month.
		c.set(Calendar.DAY_OF_MONTH, 21);
		Events.Item[] items = events(event("monthly", c, "RRULE:FREQ=MONTHLY;COUNT=3") + event("yearly", c, "RRULE:FREQ=YEARLY;COUNT=2"));
		assertEquals(months(c, 0, 1, 2), starts(items, "monthly"));
		assertEquals(months(c, 0, 12), starts(items, "yearly"));
	}

	@Test
	public void rulesWithListsLastDaysAndSetPositions() {
		// The yearly rule starts nine days after c and needs four dates across two years, hence
		// 900 days.
		C.ICALENDAR_WINDOW_DAYS = 900;
		Calendar c = Calendar.getInstance(NY); // the 1st of next month
		c.add(Calendar.MONTH, 1);
		c.set(Calendar.DAY_OF_MONTH, 1);
		Calendar y = at(c, 9);
		// Two 1-based months: y's month and the one two after it, wrapping past December; for y in
		// November (MONTH 10) this gives 11 and 1.
		String months = "BYMONTH=" + (y.get(Calendar.MONTH) + 1) + "," + ((y.get(Calendar.MONTH) + 2) % 12 + 1);
		// From the 1st, adding the month's length less one reaches its last day; in a 30-day
		// month, 1 + 29 gives the 30th.
		Calendar end = at(c, c.getActualMaximum(Calendar.DAY_OF_MONTH) - 1); // BYDAY=-1 of its weekday: the month's last day
		// Calendar numbers Sunday as 1, so 2 * weekday - 2 indexes the two-letter codes below:
		// Sunday (1) gives SU and Tuesday (3) gives TU.
		int weekday = end.get(Calendar.DAY_OF_WEEK);
		// BYSETPOS picks among all Monday-to-Friday days of each month: 2 is the second and -2 the
		// second last.
		String byDay = "BYDAY=MO,TU,WE,TH,FR;BYSETPOS=";
		Events.Item[] items = events(event("yearly", y, "RRULE:FREQ=YEARLY;" + months + ";COUNT=4")
				+ event("monthdays", c, "RRULE:FREQ=MONTHLY;BYMONTHDAY=1,15;COUNT=4")
				+ event("lastday", c, "RRULE:FREQ=MONTHLY;BYMONTHDAY=-1;COUNT=2")
				+ event("lastweekday", c, "RRULE:FREQ=MONTHLY;BYDAY=-1" + "SUMOTUWETHFRSA".substring(2 * weekday - 2, 2 * weekday) + ";COUNT=2")
				+ event("second", c, "RRULE:FREQ=MONTHLY;" + byDay + "2;COUNT=2")
				+ event("secondlast", c, "RRULE:FREQ=MONTHLY;" + byDay + "-2;COUNT=2")
				+ event("tuesdays", c, "RRULE:FREQ=MONTHLY;BYDAY=2TU,4TU;COUNT=4"));
		// COUNT=4 over two listed months spans two years: 0, 2, 12 and 14 months from y.
		assertEquals(months(y, 0, 2, 12, 14), starts(items, "yearly")); // each listed month, on the start's day
		Calendar next = (Calendar) c.clone();
		next.add(Calendar.MONTH, 1);
		// BYMONTHDAY=1,15 counted from a 1st gives offsets 0 and 14, in c's month and then the
		// next.
		assertEquals(days(c, 0, 14) + "," + days(next, 0, 14), starts(items, "monthdays"));
		// BYMONTHDAY=-1 is each month's last day, whatever its length.
		assertEquals(monthly(c, d -> d.set(Calendar.DAY_OF_MONTH, d.getActualMaximum(Calendar.DAY_OF_MONTH))), starts(items, "lastday"));
		// The last occurrence of weekday in each month, found by stepping back from the month's
		// last day; in c's month that is end itself.
		assertEquals(monthly(c, d -> {
			d.set(Calendar.DAY_OF_MONTH, d.getActualMaximum(Calendar.DAY_OF_MONTH));
			while (d.get(Calendar.DAY_OF_WEEK) != weekday) {
				d.add(Calendar.DAY_OF_MONTH, -1);
			}
		}), starts(items, "lastweekday"));
		// Walks forward from the 1st to the second working day; a month starting on a Saturday
		// gives Tuesday the 4th.
		assertEquals(monthly(c, d -> weekday(d, 1, 2)), starts(items, "second"));
		// Walks back from the last day; in a month ending on a Sunday, Friday is the last working
		// day and Thursday the second last.
		assertEquals(monthly(c, d -> {
			d.set(Calendar.DAY_OF_MONTH, d.getActualMaximum(Calendar.DAY_OF_MONTH));
			weekday(d, -1, 2);
		}), starts(items, "secondlast"));
		String[] second = monthly(c, d -> tuesday(d, 2)).split(",");
		String[] fourth = monthly(c, d -> tuesday(d, 4)).split(",");
		// 2TU and 4TU interleave by date: the second and fourth Tuesday of c's month, then those
		// of the next.
		assertEquals(second[0] + "," + fourth[0] + "," + second[1] + "," + fourth[1], starts(items, "tuesdays"));

		TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // 20:00 New York time is the next day here
		// The TZID ties 20:00 to New York, so with a UTC default the yearly dates must not move by
		// a day.
		String zone = "TZID=America/New_York:" + day(y, 0) + "T200000";
		items = events(vevent("evening", "DTSTART;" + zone + "\r\nDTEND;" + zone + "\r\nRRULE:FREQ=YEARLY;" + months + ";COUNT=2"));
		// Shown in New York time these are 20:00 on the same days as the 10:00 yearly dates.
		assertEquals(months(y, 0, 2).replace("10:00", "20:00"), starts(items, "evening"));
	}

	@Test
	public void rdatesAloneExrulesAndARuleWithoutLineEnd() {
		Calendar d0 = at(Calendar.getInstance(NY), 3);
		// The EXRULE steps every two days from d0 until d0 + 2 inclusive, so it removes d0 and d0
		// + 2 from the five daily dates. d0 + 4 stays because UNTIL ends only the EXRULE.
		Calendar until = at(d0, 2);
		until.set(Calendar.HOUR_OF_DAY, 10);
		until.set(Calendar.MINUTE, 0);
		until.set(Calendar.SECOND, 0);
		Events.Item[] items = events(event("rdates", d0, "RDATE;TZID=America/New_York:" + day(d0, 2) + "T100000," + day(d0, 5) + "T100000")
				+ event("exrule", d0, "RRULE:FREQ=DAILY;COUNT=5", "EXRULE:FREQ=DAILY;INTERVAL=2;UNTIL=" + utc(until.getTimeInMillis())));
		// An RDATE without an RRULE gives DTSTART plus the two listed dates.
		assertEquals(days(d0, 0, 2, 5), starts(items, "rdates"));
		assertEquals(days(d0, 1, 3, 4), starts(items, "exrule")); // the EXRULE's UNTIL ends only its own dates

		// Called directly with start T, minimum 0 and maximum ten days on; the rule has no line
		// end at all and still yields its three dates.
		assertEquals(3, new ICalendarRules().parse("RRULE:FREQ=DAILY;COUNT=3", null, T, 0, T + 10 * DAY).length());
		// every date before the minimum: none is left
		String rule = "RRULE:FREQ=DAILY;UNTIL=" + utc(T + 2 * DAY) + "\n";
		// UNTIL two days after T ends the rule long before the minimum of T + 10 days, and a bare
		// \n line end is read as well.
		assertEquals(0, new ICalendarRules().parse(rule, null, T, T + 10 * DAY, T + 20 * DAY).length());
		// The RDATE five days after T is also before the minimum, so it is dropped too.
		assertEquals(0, new ICalendarRules().parse(rule + "RDATE:" + utc(T + 5 * DAY) + "\n", null, T, T + 10 * DAY, T + 20 * DAY).length());
	}

	@Test
	public void utilShowsTimesInTheDevicesZone() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("3:30 AM", Util.getFormattedTime(context, T)); // 08:30 UTC is 03:30 in New York
		assertEquals("Dec 16 2026 3:30 AM", Util.getFormattedDateTime(context, T));
		assertEquals("Dec 16 2026", Util.getFormattedDate(context, T, true));
	}

	@Test
	public void exdateRemovesItsOccurrenceWhateverTheDevicesZone() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // 20:00 New York time is the next day here
		// c is three days ahead. The EXDATE names the second weekly start in New York time, which
		// falls on the next day in UTC, and it must still match.
		Calendar c = at(Calendar.getInstance(NY), 3);
		String zone = "TZID=America/New_York:";
		Events.Item[] items = events(vevent("evening", "DTSTART;" + zone + day(c, 0) + "T200000\r\nRRULE:FREQ=WEEKLY;COUNT=4\r\n"
				+ "EXDATE;" + zone + day(c, 7) + "T200000"));
		// COUNT=4 gives c, c + 7, c + 14 and c + 21; c + 7 is excluded, leaving three.
		assertEquals(days(c, 0, 14, 21).replace("10:00", "20:00"), starts(items, "evening"));
	}

	@Test
	public void timeZonesAndTheWindow() {
		// a weekly event across the next change of daylight saving time keeps 10:00 New York time
		C.ICALENDAR_WINDOW_DAYS = 400;
		// The first change at least eight days away; c is a week before it, so the first weekly
		// date falls before the change and the second after it.
		long change = ZoneId.of("America/New_York").getRules().nextTransition(Instant.now().plusMillis(8 * DAY)).getInstant().toEpochMilli();
		Calendar c = Calendar.getInstance(NY);
		c.setTimeInMillis(change - 7 * DAY);
		// The VTIMEZONE carries only a TZID. Times without a TZID take that zone, while TZID and
		// UTC times keep their own.
		Events.Item[] items = events("BEGIN:VTIMEZONE\r\nTZID:Europe/Berlin\r\nEND:VTIMEZONE\r\n"
				+ event("dst", c, "RRULE:FREQ=WEEKLY;COUNT=3")
				+ event("dstex", at(c, 5), "RRULE:FREQ=DAILY;COUNT=4", "EXDATE;TZID=America/New_York:" + day(c, 8) + "T100000")
				+ vevent("outlook", "DTSTART;TZID=\"Eastern Standard Time\":" + day(c, 1) + "T100000")
				+ vevent("floating", "DTSTART:" + day(c, 1) + "T090000")
				+ vevent("utc", "DTSTART:" + utc(change))
				+ vevent("oneday", "DTSTART;VALUE=DATE:" + day(c, 2) + "\r\nDTEND;VALUE=DATE:" + day(c, 3))
				+ vevent("threedays", "DTSTART;VALUE=DATE:" + day(c, 2) + "\r\nDTEND;VALUE=DATE:" + day(c, 5)));
		assertEquals(days(c, 0, 7, 14), starts(items, "dst"));
		assertEquals(days(c, 5, 6, 7), starts(items, "dstex")); // the day after the change is the one excluded
		Events.Item[] dst = pick(items, "dst");
		assertTrue(NY.getOffset(dst[0].getStartDate()) != NY.getOffset(dst[1].getStartDate())); // so 7 days apart less or more an hour
		// The hour from DTSTART to DTEND survives as end minus start.
		assertEquals(HOUR, dst[0].getEndDate() - dst[0].getStartDate());
		assertEquals("America/New_York", dst[0].getTimeZone());
		// A quoted zone name that is not a tz identifier is mapped to America/New_York, and 10:00
		// stays 10:00 there.
		assertEquals("America/New_York", pick(items, "outlook")[0].getTimeZone());
		assertEquals(day(c, 1) + " 10:00", starts(items, "outlook"));
		Events.Item floating = pick(items, "floating")[0]; // no TZID: the calendar's VTIMEZONE
		assertEquals("Europe/Berlin", floating.getTimeZone());
		assertEquals(day(c, 1) + " 09:00", fmt("yyyyMMdd HH:mm", TimeZone.getTimeZone("Europe/Berlin"), floating.getStartDate()));
		// Without a DTEND the end equals the start.
		assertEquals(floating.getStartDate(), floating.getEndDate());
		assertEquals(change, pick(items, "utc")[0].getStartDate());
		assertEquals(0, pick(items, "oneday")[0].getEndDate()); // an all-day event of one day has no end
		Events.Item threeDays = pick(items, "threedays")[0]; // and a longer one ends on its last day
		// DTEND is exclusive: c + 2 to c + 5 ends on the last day, c + 4, two days after the
		// start. The HOUR delta allows for a daylight saving change in between.
		assertEquals(2 * DAY, threeDays.getEndDate() - threeDays.getStartDate(), HOUR);

		// only what overlaps now .. now + ICALENDAR_WINDOW_DAYS is kept
		C.ICALENDAR_WINDOW_DAYS = 20;
		// now and later bracket the parse, because the window is measured from the moment of
		// parsing.
		long now = System.currentTimeMillis();
		Calendar past = Calendar.getInstance(NY);
		past.add(Calendar.DAY_OF_MONTH, -10);
		items = events(single("ended", now - 3 * HOUR, now - HOUR) + single("ongoing", now - HOUR, now + HOUR)
				+ single("inside", now + 19 * DAY, now + 19 * DAY + HOUR) + single("beyond", now + 21 * DAY, now + 21 * DAY + HOUR)
				+ event("daily", past, "RRULE:FREQ=DAILY"));
		long later = System.currentTimeMillis();
		// ended finished before now and beyond starts after day 20, so only ongoing and inside
		// remain, in start order.
		assertEquals("ongoing,inside", Arrays.stream(items).map(Events.Item::getSummary).filter(x -> !"daily".equals(x))
				.collect(Collectors.joining(",")));
		Events.Item[] daily = pick(items, "daily");
		// Of the series begun ten days ago, the first kept date is the one still running or next
		// to start: it ends at or after now and within a day and an hour of later.
		assertTrue(daily[0].getEndDate() >= now && daily[0].getEndDate() < later + DAY + HOUR); // the one before ended
		long last = daily[daily.length - 1].getStartDate();
		assertTrue(last <= later + 20 * DAY && last > now + 19 * DAY - HOUR); // the one after starts too late
	}

	private static void assertItem(News.Item item, String title, String link, String url, String type, long published) {
		assertEquals(title, item.getTitle());
		assertEquals(link, item.getLink());
		assertEquals(url, item.getEnclosureUrl());
		assertEquals(type, item.getEnclosureType());
		assertEquals(published, item.getPublished());
	}

	/**
	 * Type 0 lets processStream choose the parser from the text; the string always goes in as
	 * UTF-8 bytes.
	 */
	private static IModel parse(String text, int type) {
		Request r = new Request("http://127.0.0.1/feed");
		r.setParserType(type);
		return AbstractBackend.processStream(r, new ByteArrayInputStream(text.getBytes(UTF_8)));
	}

	private static Events.Item[] events(String body) {
		// Wraps the body in a VCALENDAR with CRLF line ends, as iCalendar uses.
		return Events.cast(parse("BEGIN:VCALENDAR\r\nVERSION:2.0\r\n" + body + "END:VCALENDAR\r\n", 0)).getChildren();
	}

	private static String vevent(String summary, String lines) {
		// lines must not end in CRLF, since one is added before END:VEVENT.
		return "BEGIN:VEVENT\r\nSUMMARY:" + summary + "\r\n" + lines + "\r\nEND:VEVENT\r\n";
	}

	/**
	 * An event of an hour from 10:00 New York time on the day of c, with the given rule lines.
	 */
	private static String event(String summary, Calendar c, String... rules) {
		String zone = "TZID=America/New_York:" + day(c, 0);
		// DTEND at 11:00 gives every such event a length of one hour.
		return vevent(summary, "DTSTART;" + zone + "T100000\r\nDTEND;" + zone + "T110000\r\n" + String.join("\r\n", rules));
	}

	private static String single(String summary, long start, long end) {
		// Both times are written in UTC with Z, so no zone lookup is involved.
		return vevent(summary, "DTSTART:" + utc(start) + "\r\nDTEND:" + utc(end));
	}

	private static Events.Item[] pick(Events.Item[] items, String summary) {
		return Arrays.stream(items).filter(i -> summary.equals(i.getSummary())).toArray(Events.Item[]::new);
	}

	/**
	 * The starts of the summary's occurrences as New York "yyyyMMdd HH:mm", comma-separated.
	 */
	private static String starts(Events.Item[] items, String summary) {
		// Starts are always rendered in New York, whatever default zone a test set, so expected
		// strings can be built from New York Calendars.
		String[] rc = Arrays.stream(pick(items, summary)).map(i -> fmt("yyyyMMdd HH:mm", NY, i.getStartDate())).toArray(String[]::new);
		return String.join(",", rc);
	}

	private static String days(Calendar c, int... offsets) {
		String[] rc = new String[offsets.length];
		for (int i = 0; i < offsets.length; i++) {
			// Assumes the 10:00 start that event writes; tests with other times replace "10:00" in
			// the result.
			rc[i] = day(c, offsets[i]) + " 10:00";
		}
		return String.join(",", rc);
	}

	private static String months(Calendar c, int... offsets) {
		String[] rc = new String[offsets.length];
		for (int i = 0; i < offsets.length; i++) {
			Calendar d = (Calendar) c.clone();
			// add keeps the day of month where it exists, so the 21st stays the 21st.
			d.add(Calendar.MONTH, offsets[i]);
			rc[i] = day(d, 0) + " 10:00";
		}
		return String.join(",", rc);
	}

	/**
	 * The day that pick sets from the 1st of c's month and of the next one, as in days().
	 */
	private static String monthly(Calendar c, Consumer<Calendar> pick) {
		String[] rc = new String[2];
		for (int i = 0; i < 2; i++) {
			Calendar d = (Calendar) c.clone();
			// Resetting to the 1st before adding a month keeps add from clamping a late day, and
			// pick always starts from a 1st.
			d.set(Calendar.DAY_OF_MONTH, 1);
			d.add(Calendar.MONTH, i);
			pick.accept(d);
			rc[i] = day(d, 0) + " 10:00";
		}
		return String.join(",", rc);
	}

	/**
	 * Moves d by step days until it has passed n weekdays (Monday to Friday), d's own day counted.
	 */
	private static void weekday(Calendar d, int step, int n) {
		while (true) {
			int w = d.get(Calendar.DAY_OF_WEEK);
			// Because && stops short on a weekend, --n runs only on working days, so weekends are
			// stepped over uncounted.
			if (w != Calendar.SATURDAY && w != Calendar.SUNDAY && --n == 0) {
				return;
			}
			d.add(Calendar.DAY_OF_MONTH, step);
		}
	}

	private static void tuesday(Calendar d, int n) {
		// With both fields set, Calendar resolves the date to the nth Tuesday of d's month.
		d.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
		d.set(Calendar.DAY_OF_WEEK_IN_MONTH, n);
	}

	private static Calendar at(Calendar c, int offset) {
		Calendar d = (Calendar) c.clone();
		// Works on a clone so the caller's Calendar is left unchanged.
		d.add(Calendar.DAY_OF_MONTH, offset);
		return d;
	}

	/**
	 * The New York date offset days after the day of c, as yyyyMMdd.
	 */
	private static String day(Calendar c, int offset) {
		Calendar d = at(c, offset);
		// The fields are read in c's own zone, which is New York for every caller, so the date
		// stays the New York one even with a UTC default.
		return String.format(Locale.US, "%04d%02d%02d", d.get(Calendar.YEAR), d.get(Calendar.MONTH) + 1, d.get(Calendar.DAY_OF_MONTH));
	}

	private static String utc(long t) {
		// The UTC form with a trailing Z, as used in UNTIL, RDATE and DTSTART lines.
		return fmt("yyyyMMdd'T'HHmmss'Z'", TimeZone.getTimeZone("UTC"), t);
	}

	private static String fmt(String pattern, TimeZone tz, long t) {
		// A new formatter on each call; Locale.US keeps the digits ASCII.
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(tz);
		return f.format(new Date(t));
	}
}
