package com.zaldenex.poweredbydub.assoc.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utility helpers for date parsing and formatting, stream reading and adding events to the device
 * calendar.
 */
public class Utils
{
	public static Date readXSDate(final String date)
	{
		return parse(date);
	}

	public static Date parse(final String input)
	{
		/*
		 * The input must start with "yyyy-MM-dd". It can optionally be followed
		 * by a 'T', hours and minutes each terminated by ':', and seconds
		 * terminated by 'Z'. Time fields that are not present are set to zero.
		 * Returns null if the input cannot be parsed.
		 */

		try
		{
			int pos1 = 0;

			// The calendar starts at the current time in the default time zone, so year and month
			// keep today's values when their '-' is missing, and each time field is set explicitly
			// so the current time is not kept. The trailing 'Z' ends the seconds and makes the
			// fields UTC.
			java.util.Calendar cal = Calendar.getInstance();

			// ///////////////////////
			// 1. The date portion --
			// yyyy-MM-dd
			// ///////////////////////

			// yyyy
			int pos2 = input.indexOf("-", pos1);
			if (pos2 >= 0)
			{
				int year = Integer.parseInt(input.substring(pos1, pos2));
				cal.set(java.util.Calendar.YEAR, year);
			}
			pos1 = pos2 + 1;

			// MM
			pos2 = input.indexOf("-", pos1);
			if (pos2 >= 0)
			{
				// Input months are 1-based and Calendar months 0-based, so "2013-04-05" sets MONTH
				// to 3.
				int month = Integer.parseInt(input.substring(pos1, pos2)) - 1;

				cal.set(java.util.Calendar.MONTH, month);
			}
			pos1 = pos2 + 1;

			// dd
			pos2 = input.indexOf("T", pos1);
			if (pos2 >= 0)
			{
				cal.set(
						java.util.Calendar.DAY_OF_MONTH,
						Integer.parseInt(input.substring(pos1, pos2)));
			}
			else
			// This is a date-only pattern, so this is the rest of the string
			{
				cal.set(
						java.util.Calendar.DAY_OF_MONTH,
						Integer.parseInt(input.substring(pos1, input.length())));
			}
			// With no 'T', pos2 is -1 and pos1 returns to 0, so the ':' and 'Z' searches below
			// scan the date part, find nothing and zero the time. "2013-04-05T14:30:15Z" gives
			// 14:30:15.000 UTC, and "2013-04-05" gives local midnight.
			pos1 = pos2 + 1;

			// //////////////////////////////
			// 2. The time portion -- HH:mm:ss
			// /////////////////////////////

			// HH
			pos2 = input.indexOf(":", pos1);
			if (pos2 >= 0)
			{
				int hour = Integer.parseInt(input.substring(pos1, pos2));
				cal.set(java.util.Calendar.HOUR_OF_DAY, hour);
			}
			else
			{
				cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
			}
			pos1 = pos2 + 1;

			// mm
			pos2 = input.indexOf(":", pos1);
			if (pos2 >= 0)
			{
				int minute = Integer.parseInt(input.substring(pos1, pos2));
				cal.set(java.util.Calendar.MINUTE, minute);
			}
			else
			{
				cal.set(java.util.Calendar.MINUTE, 0);
			}
			pos1 = pos2 + 1;

			// ss
			pos2 = input.indexOf("Z", pos1);
			if (pos2 >= 0)
			{
				// Integer.parseInt rejects fractional seconds such as "15.5Z"; the
				// NumberFormatException is caught below and null is returned.
				double second = Integer.parseInt(input.substring(pos1, pos2));

				cal.set(java.util.Calendar.SECOND, (int) second);
				cal.set(java.util.Calendar.MILLISECOND, 0);
				// The fields set above are read in the new zone when the time is computed.
				cal.setTimeZone(TimeZone.getTimeZone("UTC"));
			}
			else
			{
				cal.set(java.util.Calendar.SECOND, 0);
				cal.set(java.util.Calendar.MILLISECOND, 0);
			}

			return cal.getTime();
		}
		catch (IndexOutOfBoundsException exp)
		{
			exp.printStackTrace();
		}
		catch (Exception ee)
		{
			ee.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Converts the stream to byte[]
	 * 
	 * @param is
	 *            the stream to read; it is closed afterwards
	 * @return byte[]
	 */

	public static byte[] convertStreamtoBytes(InputStream is)
	{
		byte[] data;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		try
		{
			// A null stream gives an empty array, and a read failure returns the bytes gathered so
			// far, so the result is never null.
			if (is != null)
			{
				while ((len = is.read(buffer)) != -1)
				{
					baos.write(buffer, 0, len);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
		data = baos.toByteArray();
		return (data);
	}

	/**
	 * Converts the given stream to string
	 * 
	 * @param is
	 *            the stream to read; it is closed afterwards
	 * @return string
	 */
	public static synchronized String convertStreamToString(InputStream is)
	{

		String rc = null;
		// A null stream or an IOException returns null; an empty stream returns "".
		if (is != null)
		{
			StringBuffer sb = new StringBuffer();
			String line;
			BufferedReader reader = null;
			try
			{
				reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8192);
				while ((line = reader.readLine()) != null)
				{
					// Every line, the last included, gets "\n", so "\r\n" endings are normalised
					// and non-empty content always ends with '\n'.
					sb.append(line).append("\n");
				}
				rc = sb.toString();
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
			finally
			{
				if (reader != null)
					try
					{
						reader.close();
					}
					catch (IOException ignore)
					{
					}
				try
				{
					is.close();
				}
				catch (IOException ignore)
				{
				}
			}
		}
		return rc;
	}
	
	/**
	 * Get a description of the time between two dates
	 * 
	 * @param newdate
	 *            the newest date
	 * @param olddate
	 *            the oldest date
	 * @return the elapsed days, hours and minutes followed by "ago" or
	 *         "from now"
	 */
	public static String getSince(long newdate, long olddate)
	{
		StringBuffer sb = new StringBuffer();
		// Equal times count as "from now", but they always produce an empty string.
		boolean ago = (newdate>olddate?true:false);
		long since = Math.abs(newdate-olddate);
		
		// Seconds are dropped and zero units are skipped. A 90,061,000 ms gap gives "1d 1h 1m
		// ago", one day and five minutes gives "1d 5m ago", and any gap under a minute gives an
		// empty string.
		int days = (int)(since/1000/60/60/24);
		int hours   = (int)(since/1000/60/60)%24;
		int minutes = (int)(since/1000/60)%60;
			
			
		if(days>0){
			sb.append(days).append("d ");
		}
		if(hours>0){
			sb.append(hours).append("h ");
		}
		if(minutes>0){
			sb.append(minutes).append("m ");
		}
		
		if(sb.length()>0){
			sb.append(ago?"ago":"from now");
		}
		return sb.toString();
	}

	/**
	 * Get the difference between two times in whole days.
	 * 
	 * @param newDate
	 *            the most recent date.
	 * @param oldDate
	 *            the oldest date.
	 * @return the absolute number of whole days between the dates.
	 */
	public static int getDifferenceInDays(long newDate, long oldDate)
	{
		long timeDiffInMillis = (newDate - oldDate);

		long diffSeconds = timeDiffInMillis / 1000;
		long diffMinutes = timeDiffInMillis / (60 * 1000);
		long diffHours = timeDiffInMillis / (60 * 60 * 1000);
		// 86,400,000 fits in an int, so the product does not overflow. Division truncates before
		// abs, so -1.5 days and 1.5 days both return 1.
		long diffDays = timeDiffInMillis / (24 * 60 * 60 * 1000);
		
		return Math.abs((int)diffDays);
	}

	/**
	 * Parse a string which represents an ISO format timestamp.
	 * 
	 * @param inputString
	 *            the string to parse
	 * @return the java.util Date.
	 * @throws java.text.ParseException
	 */
	public static Date parseISODate(String inputString) throws java.text.ParseException
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
		String s;
		if (inputString.endsWith("Z"))
		{
			// A trailing 'Z' becomes an explicit zero offset that the "z" pattern can read:
			// "2013-04-05T14:30:15Z" is parsed as "2013-04-05T14:30:15GMT-00:00".
			s = inputString.substring(0, inputString.length() - 1) + "GMT-00:00";
		}
		else
		{
			// Otherwise the last six characters must be an offset such as "+05:30", so
			// "...15+05:30" becomes "...15GMT+05:30". Input shorter than six characters throws
			// StringIndexOutOfBoundsException, not ParseException.
			int inset = 6;
			String s0 = inputString.substring(0, inputString.length() - inset);
			String s1 = inputString.substring(inputString.length() - inset, inputString.length());
			s =  s0 + "GMT" + s1;
		}
		return df.parse(s);
	}

	/**
	 * Get from an ISO formatted data string the number of days, hours and mins since that date.
	 * 
	 * @param dtString
	 *            string in ISO format.
	 * @return the number of days, hours and mins since that time, or the
	 *         input itself if it cannot be parsed.
	 */
	public static String getDaysSince(String dtString) {		
		String rc = dtString;
		try {
			Date dt = Utils.parseISODate(dtString);
			rc = getDaysSince(dt.getTime());
		} catch (java.text.ParseException pe) {
			pe.printStackTrace();
		}
		return rc;
	}

	/**
	 * Get a formatted string describing the number of days, hours and mins since that date.
	 * 
	 * @param dt
	 *            the date to be considered when computing elapsed.
	 * @return the number of days, hours and mins since that date.
	 */
	public static String getDaysSince(long dt) {
		long now = System.currentTimeMillis();
		// Integer division truncates toward zero, so a future dt gives negative counts. A dt
		// 90,061,000 ms ago formats as "1 days  1 hours  1 mins ago".
		long rawseconds = (now - dt) / 1000;
		long minutes = rawseconds / 60 % 60;
		long hours = (rawseconds / 60 / 60 % 24);
		long days = (rawseconds / 60 / 60 / 24);
		return String.format("%d days %2d hours %2d mins ago", days, hours, minutes);
	}

	/**
	 * Get a formatted string describing the number of days, hours and mins since that date,
	 * after shifting the date by the America/New_York offset.
	 * 
	 * @param dt
	 *            the date to be considered when computing elapsed.
	 * @return the number of days, hours and mins since that date.
	 */
	public static String getDubDaysSince(long dt) {
		// The offset for this zone is negative and includes daylight saving at dt. The elapsed
		// time therefore grows by five hours under standard time and by four under daylight time.
		dt += TimeZone.getTimeZone("America/New_York").getOffset(dt);
		long now = System.currentTimeMillis();
		long rawseconds = (now - dt) / 1000;
		long minutes = rawseconds / 60 % 60;
		long hours = (rawseconds / 60 / 60 % 24);
		long days = (rawseconds / 60 / 60 / 24);
		return String.format("%d days %2d hours %2d mins ago", days, hours, minutes);
	}

	/**
	 * Get the base URI of the calendar provider available on the device
	 * 
	 * @return the calendar uri, or null if no provider answers
	 */
	public static String getCalendarUriBase() {
		String calendarUriBase = null;
		// The older "calendar" authority is tried first, then "com.android.calendar". Query
		// failures are swallowed, and the returned base ends in '/' so callers can append
		// "calendars" or "events".
		Uri calendars = Uri.parse("content://calendar/calendars");
		Cursor managedCursor = null;
		ApplicationContextManager appContextmngr = ApplicationContextManager.getInstance();
		Context context = appContextmngr.getApplicationContext();
		ContentResolver contentResolver = context.getContentResolver();

		try {
			managedCursor = contentResolver.query(calendars, null, null, null, null);
		} catch (Exception e) {
			// eat error
		}

		if (managedCursor != null) {
			calendarUriBase = "content://calendar/";
			managedCursor.close();
		} else {
			calendars = Uri.parse("content://com.android.calendar/calendars");

			try {
				managedCursor = contentResolver.query(calendars, null, null, null, null);
			} catch (Exception e) {
				// eat error
			}

			if (managedCursor != null) {
				calendarUriBase = "content://com.android.calendar/";
				managedCursor.close();
			}
		}
		return calendarUriBase;
	}	
	
	/**
	 * Adding event to Default Calendar in your device
	 * 
	 * @param title -
	 *            Title of the Event or Reminder
	 * @param location -
	 *            Location of the Event
	 * @param description -
	 *            Description of the the Event
	 * @param allday -
	 *            Whether the event is valid for all day 0/1
	 * @param startTime -
	 *            The start time of the event
	 * @param endTime -
	 *            The end time of the event
	 * @param eStatus -
	 *            The status of the event
	 * @return boolean Whether the event was added or not -
	 */
	public static boolean AddtoCalendar(final String title, final String location, final String description,
			final int allday, final long startTime, final long endTime, final int eStatus) {
		boolean eventCreated;

		eventCreated = false;

		try {
			String[] projection = new String[] { "_id", "name" };
			String contentProvider = getCalendarUriBase();
			Uri calendars = Uri.parse(contentProvider + "calendars");

			ApplicationContextManager appContextmngr = ApplicationContextManager.getInstance();
			Context context = appContextmngr.getApplicationContext();
			ContentResolver contentResolver = context.getContentResolver();

			// Only calendars with selected=1 are used, and the event goes into the first one
			// returned. The projection order makes column 0 the id and column 1 the name.
			Cursor managedCursor = contentResolver.query(calendars, projection, "selected=1", null, null);

			if (managedCursor != null) {
				String[] CalNames = new String[managedCursor.getCount()];
				int[] CalIds = new int[managedCursor.getCount()];

				if (managedCursor.moveToFirst()) {
					for (int i = 0; i < CalNames.length; i++) {
						CalIds[i] = managedCursor.getInt(0);
						CalNames[i] = managedCursor.getString(1);
						managedCursor.moveToNext();
					}
				}
				managedCursor.close();

				// With no selected calendar nothing is inserted and false is returned.
				if (CalIds.length > 0) {
					ContentValues cv = new ContentValues();
					cv.put("calendar_id", CalIds[0]);
					// An empty title, description or location is left out of the row rather than
					// stored as an empty string.
					if (title != null && !AndroidUtils.isEmpty(title))
						cv.put("title", title);
					cv.put("dtstart", startTime);
					cv.put("dtend", endTime);
					if (description != null && !AndroidUtils.isEmpty(description))
						cv.put("description", description);
					if (location != null && !AndroidUtils.isEmpty(location))
						cv.put("eventLocation", location);

					// Status: 0~ tentative; 1~ confirmed; 2~ canceled
					cv.put("eventStatus", eStatus);

					cv.put("allDay", allday);

					cv.put("hasAlarm", 1);

					Uri eventsUri = Uri.parse(contentProvider + "events");

					// Any exception in this block, including one from a null Uri returned by
					// insert, makes the method return false.
					Uri newevent = contentResolver.insert(eventsUri, cv);

					String eventId = newevent.getPathSegments().get(newevent.getPathSegments().size() - 1);

					eventCreated = true;
				}
			}
		} catch (Exception e) {
			Log.e("ERROR", " EventDetailScreen : AddtoCalendar - Got exception - ");
			e.printStackTrace();
		}
		return eventCreated;
	}
}
