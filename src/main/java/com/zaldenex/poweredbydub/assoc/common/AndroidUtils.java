/*
 * Thin static wrappers: Android's DateFormat formats, which follow the device's locale and
 * 12/24-hour setting, the framework's Util.getScaledImage, and a blank-text check. The class keeps
 * no state.
 */
package com.zaldenex.poweredbydub.assoc.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateFormat;

import com.zaldenex.framework11.android.Util;

import java.util.Date;

/**
 * Static helpers shared by the screens, managers and models.
 */
public final class AndroidUtils {

	/**
	 * Private, so the class is never instantiated.
	 */
	private AndroidUtils() {
	}

	/**
	 * True when the text is null, empty or only white space. Callers rely on a non-empty answer
	 * meaning the trimmed text still has a character (FileDataItem.searchFiles trims the keyword and
	 * then reads its last character).
	 */
	public static boolean isEmpty(String text) {
		// Trimming first makes "   " count as empty.
		return text == null || text.trim().length() == 0;
	}

	/**
	 * The date in the device's long date format for its locale, e.g. "May 2, 2024"; the time of day
	 * is not shown.
	 */
	public static String getDateLong(Context context, Date date) {
		return DateFormat.getLongDateFormat(context).format(date);
	}

	/**
	 * The date in the device's medium date format for its locale, e.g. "May 2, 2024" or
	 * "Jan 2, 2024"; the time of day is not shown.
	 */
	public static String getDateShort(Context context, Date date) {
		return DateFormat.getMediumDateFormat(context).format(date);
	}

	/**
	 * The time of day in the device's time format (12- or 24-hour as the device is set), e.g.
	 * "4:30 PM", in the device's time zone.
	 */
	public static String getTime(Context context, Date date) {
		return DateFormat.getTimeFormat(context).format(date);
	}

	/**
	 * The image in data decoded, downsampled toward width x height (Util.getScaledImage) but not
	 * scaled to it; null when data is no image.
	 */
	public static Bitmap getScaledBitmap(Context context, byte[] data, int width, int height) {
		// Width and height are passed on unchanged; the size of the result is whatever
		// Util.getScaledImage returns.
		return Util.getScaledImage(context, data, width, height);
	}
}
