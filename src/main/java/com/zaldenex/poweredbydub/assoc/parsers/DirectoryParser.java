/*
 * Parses a block of directory lines into a Vector of DirectoryResultEntry objects. It uses the
 * same bracket trimming, newline splitting and per-line field extraction as AttendeeParser. The
 * differences are the result type and the all-lowercase keys firstname, lastname, preferredname
 * and username that parseValues puts into the map given to the DirectoryResultEntry constructor.
 */
package com.zaldenex.poweredbydub.assoc.parsers;

import com.zaldenex.framework11.util.U;
import com.zaldenex.poweredbydub.assoc.mm.model.DirectoryResultEntry;

import java.util.Hashtable;
import java.util.Vector;

public class DirectoryParser {
	
	/**
	 * Returns null for empty input, and otherwise a Vector holding one entry for each line that
	 * parses. Lines rejected by parseValues are dropped silently.
	 */
	public Object parse(String value) {
		Vector<Object> rc = null;

		if (!U.isEmpty(value)) {
			int pos1 = value.indexOf('[');
			int pos2 = value.lastIndexOf(']');
	
			if (pos1 >= 0 && pos2 > pos1) {
				value = value.substring(pos1 + 1, pos2);
			}
			
			value = value.trim();
			
			String[] sValues = value.split("\n");
			if (sValues != null && sValues.length > 0) {				
				rc = new Vector<Object>();
				for (int idx=0;idx<sValues.length;++idx) {
					DirectoryResultEntry item = fromCommaString(sValues[idx]);
					if (item != null) rc.add(item);
				}
			}
		}
		
		return rc;
	}
	
	
	public static DirectoryResultEntry fromCommaString(String rc) {
		DirectoryResultEntry item = null;
		if (rc != null) {
			Hashtable<String,String> values = parseValues(rc);
			if (values != null) {
				item = new DirectoryResultEntry(values);
			}
		}
		
		return item;
	}
	
	/**
	 * A line without a comma returns null without parsing. Any failure while cutting out fields
	 * prints a stack trace and also returns null, so fromCommaString yields null for that line.
	 */
	private static Hashtable<String,String> parseValues(String rc) {
		int pos;
		Hashtable<String,String> values = null;
		
		if (rc != null && rc.indexOf(',') >= 0) {
			try {
				values = new Hashtable<String, String>();
				String sFirstName = null;
				String sLastName = null;
				String sRealName = null;
				String sUserName=null;
				
				if (rc.indexOf('\"') >= 0) rc = rc.substring(rc.indexOf('\"')+1);

				if (rc.indexOf('\"') < 0) pos = rc.indexOf(','); else pos = rc.indexOf('\"');
				sFirstName = rc.substring(0, pos);
				rc = rc.substring(pos+1);

				if (rc.indexOf('\"') >= 0) rc = rc.substring(rc.indexOf('\"')+1);

				if (rc.indexOf('\"') < 0) pos = rc.indexOf(','); else pos = rc.indexOf('\"');
				sLastName = rc.substring(0, pos);
				rc = rc.substring(pos+1);
				
				if (rc.indexOf('\"') >= 0) rc = rc.substring(rc.indexOf('\"')+1);

				if (rc.indexOf('\"') < 0) pos = rc.indexOf(','); else pos = rc.indexOf('\"');
				sRealName = rc.substring(0, pos);
				rc = rc.substring(pos+1);
				
				if (rc.indexOf('\"') >= 0) rc = rc.substring(rc.indexOf('\"')+1);

				// After the third field, this skips to just past the next comma if one remains.
				// The user name then ends at a quote found after position zero, or otherwise runs
				// to the end of the line.
				if (rc.indexOf(',') >= 0) rc = rc.substring(rc.indexOf(',')+1);

				if (rc.indexOf('\"') < 0) pos = -1; else pos = rc.indexOf('\"');
				sUserName = pos>0?rc.substring(0, pos):rc;
				
				values.put("firstname", sFirstName.trim());
				values.put("lastname", sLastName.trim());
				values.put("preferredname", sRealName.trim());
				values.put("username", sUserName.trim());
			} catch (Throwable e) {
				values = null;
				e.printStackTrace();
			}
		}
		
	return values;
	}	
}
