/*
 * Turns vCard text into a Directory built from JSON of the form {"entries":[...]}, one object per
 * card. parse reads the stream into text and opens the JSON, and doString unfolds the text and
 * feeds it line by line to processLine. processLine writes into the shared mJson: BEGIN:VCARD
 * opens an object, END:VCARD closes it, and any other line with a colon becomes a key and value.
 * JSON errors are logged through Util.e and parsing goes on.
 */
package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.model.Directory;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.util.U;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * A parser for scanning input streams for elements of vcards.
 */
public class VCardParser implements IParser {
	private JSONStringer mJson;


	public IModel parse(InputStream input) {
		Directory rc = null;
		
		if (input != null) {
			StringBuffer sb = U.convertToString(input);
			
			mJson = new JSONStringer();
			try {
				mJson.object().key("entries").array();
			} catch (JSONException je) { Util.e(je.getMessage()); }
			
			doString(sb);
			
			try {
				mJson.endArray().endObject();
			} catch (JSONException je) { Util.e(je.getMessage()); }
			
			rc = new Directory(new JsonModel(mJson.toString()));
			mJson = null;
		}
		
		return rc;
	}


	@Override
	public IModel parse(String input) {
		// Only stream input is handled; this overload always returns null.
		return null;
	}

	/*
	 * 
	 *    vcard        = "BEGIN" ":" "VCARD" CRLF
     *                   vcardprop
     *                   1*(contentline)
     *                   "END" ":" "VCARD" CRLF
	 * 
	 * contentline = name *(";" param ) ":" value CRLF
	 */
	private void doString(StringBuffer text) {
		if (text != null) {
			// unfold first to guarantee our lines are contiguous
			StringBuffer buffer = U.unfold(text);
			
			int     start  = 0;
			int     end    = U.indexOf('\n', buffer, start);
			char[]  chars  = new char[1024];
			
			while (end != -1) {
				// chars is scratch space passed to U.substring and is replaced with a larger one
				// when a line is longer.
				if ((end - start) > chars.length) {
					chars = new char[(end - start) + 1];
				}
				processLine( U.substring(buffer, start, end, chars) );
				
				start  = end + 1;
				end    = U.indexOf('\n', buffer, start);
				// Text after the last newline is still processed as a final line.
				if (end == -1 && buffer.length() > start) {
					processLine( U.substring(buffer, start, buffer.length(), chars) );
				}
			}
		}
	}

	private void processLine(String line) {
		if (line != null) {
			try {
				if (line.startsWith("BEGIN:VCARD")) {
					mJson.object();
				} else if (line.startsWith("END:VCARD")) {
					mJson.endObject();
				} else {
					String trimmed = line.trim();
					int    colon   = trimmed.indexOf(':');
					// Lines with no colon or one at the very start are skipped, and an empty value
					// after the colon is still written: TEL;TYPE=CELL:123 gives key TEL;TYPE=CELL
					// and value 123.
					if (colon > 0 && colon < trimmed.length()) { 
						// name and parameters before the colon, value after it
						mJson.key(trimmed.substring(0, colon)).value(trimmed.substring(colon+1));
					}
				}
			} catch (JSONException je) { Util.e(je.getMessage()); }
		}
	}	
}
