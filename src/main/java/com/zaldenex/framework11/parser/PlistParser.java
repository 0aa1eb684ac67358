/*
 * Pulls the first element other than plist out of an XML property list and turns it, recursively
 * through readValue, into Hashtable, ObjectArray, Boolean or String values, then wraps the result
 * in a Dictionary. parse positions the parser, and readValue always starts on a start tag and
 * returns on the matching end tag. That is what lets the dict and array loops call nextTag to step
 * to the next sibling or to the closing tag.
 */
package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.util.ObjectArray;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * Reads an XML property list into a Dictionary: dict becomes a Hashtable, array an ObjectArray,
 * true/false a Boolean, and string, integer, real, date and data their text. A root array is held
 * under the key "array". Returns null when the list cannot be read.
 */
public class PlistParser {

	public IModel parse(InputStream is) {
		try {
			XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
			p.setInput(is, C.DEFAULT_ENCODING);
			int ev;
			do {
				ev = p.next();
			} while (ev != XmlPullParser.END_DOCUMENT && (ev != XmlPullParser.START_TAG || "plist".equals(p.getName())));
			Object root = ev == XmlPullParser.END_DOCUMENT ? null : readValue(p);
			// A root that is neither a dict nor an array, such as a lone string, or no root at
			// all, gives an empty Dictionary.
			Hashtable ht = root instanceof Hashtable ? (Hashtable) root : new Hashtable();
			if (root instanceof ObjectArray) {
				ht.put("array", root);
			}
			return new Dictionary(ht);
		}
		catch (Exception e) {
			// Any parse or IO error ends here, including stray text between elements that nextTag
			// refuses.
			return null;
		}
	}

	/**
	 * Reads the value whose start tag is current and leaves the parser on its end tag.
	 */
	private Object readValue(XmlPullParser p) throws Exception {
		String name = p.getName();
		if ("dict".equals(name)) {
			Hashtable ht = new Hashtable();
			String key = null;
			while (p.nextTag() == XmlPullParser.START_TAG) {
				if ("key".equals(p.getName())) {
					// nextText leaves the parser on the key's end tag, and the key is held until
					// the next value.
					key = p.nextText();
				}
				else {
					// The value is read even without a key, so the parser still moves past it; a
					// repeated key replaces the earlier entry.
					Object value = readValue(p);
					if (key != null) {
						ht.put(key, value);
					}
					// Reset so that a value not preceded by its own key is dropped.
					key = null;
				}
			}
			return ht;
		}
		if ("array".equals(name)) {
			ObjectArray a = new ObjectArray();
			while (p.nextTag() == XmlPullParser.START_TAG) {
				a.add(readValue(p));
			}
			return a;
		}
		if ("true".equals(name) || "false".equals(name)) {
			// Steps from an empty true or false element to its end tag.
			p.nextTag();
			return Boolean.valueOf(name);
		}
		// Any other element, e.g. <integer>42</integer>, comes back as its text "42".
		return p.nextText();
	}
}
