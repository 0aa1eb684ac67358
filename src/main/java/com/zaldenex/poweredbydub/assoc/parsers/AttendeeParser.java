/*
 * Turns a block of attendee lines into a Vector of AttendeesDataItem objects. parse keeps only the
 * text between the first '[' and the last ']', splits it on newlines, and passes each line to
 * fromCommaString. fromCommaString builds an AttendeeResults.Item from the four-field map that
 * parseValues extracts. Lines that parseValues rejects give no item and are skipped.
 */
package com.zaldenex.poweredbydub.assoc.parsers;

import com.zaldenex.framework11.util.U;
import com.zaldenex.poweredbydub.assoc.mm.conference.model.AttendeeResults;
import com.zaldenex.poweredbydub.assoc.mm.conference.model.AttendeesDataItem;

import java.util.Hashtable;
import java.util.Vector;

public class AttendeeParser {
	
	/**
	 * Returns null for empty input, and otherwise a Vector that is empty when no line parses.
	 * Brackets are stripped only when both are present and in order, so unbracketed text is split
	 * as it is.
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
					AttendeeResults.Item item = fromCommaString(sValues[idx]);
					if (item != null) rc.add(new AttendeesDataItem(item));
				}
			}
		}
		
		return rc;
	}
	
	
	public static AttendeeResults.Item fromCommaString(String rc) {
		AttendeeResults.Item item = null;
		if (rc != null) {
			Hashtable<String,String> values = parseValues(rc);
			if (values != null) {
				item = new AttendeeResults.Item(values);
			}
		}
		
		return item;
	}
	
	/**
	 * Reads first, last, preferred and user name in that order, each either quoted or ending at
	 * the next comma. For example "Ann","Lee","Annie","alee" and Ann,Lee,Annie,alee both give Ann,
	 * Lee, Annie and alee. A line without a comma returns null. So does a line with too few
	 * separators, because substring then throws and the catch clears the map.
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

				if (rc.indexOf(',') >= 0) rc = rc.substring(rc.indexOf(',')+1);

				if (rc.indexOf('\"') < 0) pos = -1; else pos = rc.indexOf('\"');
				sUserName = pos>0?rc.substring(0, pos):rc;
				
				values.put("firstName", sFirstName.trim());
				values.put("lastName", sLastName.trim());
				values.put("preferredName", sRealName.trim());
				values.put("userName", sUserName.trim());
			} catch (Throwable e) {
				values = null;
				e.printStackTrace();
			}
		}
		
	return values;
	}
}
