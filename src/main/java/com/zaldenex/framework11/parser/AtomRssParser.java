/*
 * Pulls XML events one at a time and keeps the open item or entry as a table. Elements that carry
 * text are read whole by text(), which moves the parser past them. put keeps the first value for
 * most keys, so the earliest element wins, while pubDate and published overwrite an earlier
 * updated or dc:date. Each finished item goes into the "items" array of the feed table, which News
 * wraps at the end.
 */
package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.News;
import com.zaldenex.framework11.util.ObjectArray;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * Reads an RSS 2.0 or Atom feed into News. Per item or entry, the first of each: title; link
 * (RSS text, or the href of an Atom link whose rel is absent or "alternate"); description,
 * summary or content; enclosure (RSS enclosure url/type, or an Atom link rel="enclosure"
 * href/type); and pubDate or published, else updated or dc:date, as millis. The first title
 * outside the items is the feed's title. Returns null when the feed cannot be read.
 */
public class AtomRssParser {

	public IModel parse(InputStream is) {
		Hashtable feed = new Hashtable();
		ObjectArray items = new ObjectArray();
		feed.put("items", items);
		try {
			// The factory's parser is not namespace aware by default, so getName keeps prefixes
			// and "dc:date" matches by its qualified name.
			XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
			p.setInput(is, C.DEFAULT_ENCODING);
			Hashtable item = null;
			for (int ev = p.next(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
				String name = p.getName();
				if (ev == XmlPullParser.END_TAG && ("item".equals(name) || "entry".equals(name))) {
					items.add(item);
					// Clearing the item means a title met after it counts as the feed's title, if
					// none was found yet.
					item = null;
				}
				else if (ev != XmlPullParser.START_TAG) {
					continue;
				}
				else if ("item".equals(name) || "entry".equals(name)) {
					item = new Hashtable();
				}
				else if (item == null) {
					if ("title".equals(name) && !feed.containsKey("title")) {
						feed.put("title", text(p));
					}
				}
				else if ("enclosure".equals(name) || ("link".equals(name) && "enclosure".equals(p.getAttributeValue(null, "rel")))) {
					String url = p.getAttributeValue(null, "url");
					// RSS gives the address in url and Atom in href; url is tried first.
					put(item, "enclosureUrl", url != null ? url : p.getAttributeValue(null, "href"), false);
					put(item, "enclosureType", p.getAttributeValue(null, "type"), false);
				}
				else if ("link".equals(name)) {
					// rel is read only to choose the href: an Atom link whose rel is "self" or any
					// other value is skipped.
					String rel = p.getAttributeValue(null, "rel");
					String href = p.getAttributeValue(null, "href");
					if (href == null) {
						put(item, "link", text(p), false);
					}
					else if (rel == null || "alternate".equals(rel)) {
						put(item, "link", href, false);
					}
				}
				else if ("title".equals(name)) {
					put(item, "title", text(p), false);
				}
				else if ("description".equals(name) || "summary".equals(name) || "content".equals(name)) {
					put(item, "description", text(p), false);
				}
				else if ("pubDate".equals(name) || "published".equals(name) || "updated".equals(name) || "dc:date".equals(name)) {
					// Example: an entry with updated before published first stores updated, then
					// published replaces it; an updated that comes after published is ignored.
					boolean replace = "pubDate".equals(name) || "published".equals(name);
					// A date that cannot be read is stored as "0".
					put(item, "published", String.valueOf(toMillis(text(p))), replace);
				}
			}
		}
		catch (Exception e) {
			// Any read or parse error throws away every item gathered so far.
			return null;
		}
		return new News(new JsonModel(feed));
	}

	/**
	 * Stores value unless it is null, or unless replace is false and key already has one.
	 */
	private static void put(Hashtable item, String key, String value, boolean replace) {
		if (value != null && (replace || !item.containsKey(key))) {
			item.put(key, value);
		}
	}

	/**
	 * All text inside the current element, nested markup left out; leaves the parser on its end
	 * tag.
	 */
	private static String text(XmlPullParser p) throws Exception {
		StringBuffer sb = new StringBuffer();
		int depth = p.getDepth();
		int ev;
		// Stops at the END_TAG whose depth equals the start tag's, since deeper end tags close
		// nested elements; e.g. <content><b>x</b> y</content> gives "x y".
		while ((ev = p.next()) != XmlPullParser.END_DOCUMENT && (ev != XmlPullParser.END_TAG || p.getDepth() > depth)) {
			if (ev == XmlPullParser.TEXT) {
				sb.append(p.getText());
			}
		}
		return sb.toString().trim();
	}

	/**
	 * An ISO-8601 date (read as JsonModel reads dates) or an RFC-822 date (read by
	 * Util.parseDateString) as millis; 0 when it is neither.
	 */
	private static long toMillis(String date) {
		Hashtable ht = new Hashtable();
		ht.put("d", date);
		long rc = new JsonModel(ht).getDate("d");
		return rc != 0 ? rc : Util.parseDateString(date);
	}
}
