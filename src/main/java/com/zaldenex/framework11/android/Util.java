package com.zaldenex.framework11.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.dub.CellTowerData;

import java.security.Key;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Util {

	private static SimpleDateFormat[]	dateFormatters;
	private static String				DUB_YEAR	= "yyyy";
	private static String				DUB_DAY		= "dd";
	private static String				DUB_MONTH	= "MMM";
	private static String				DUB_TIME	= "h:mm a";
	/**
	 * Captured when the class loads; d() reports elapsed time relative to it.
	 */
	private static long					t0			= System.currentTimeMillis();

	/**
	 * Order matters: the first pattern that parses wins, and parse(String) may stop before the end
	 * of the input. The millisecond-and-zone ISO pattern must therefore stay ahead of the plain
	 * "yyyy-MM-dd'T'HH:mm:ss" one. Month and day names are read in the default locale.
	 */
	private static String[]				dateFormats	= new String[] { "EEE, dd MMM yyyy HH:mm:ss zzz", // RFC-2822
																	// standard
																	// format
			"EEE, dd MMM yyyy HH:mm:ss Z", "yyyy-MM-dd'T'HH:mm:ss.SSSZ", // ISO-8601
																			// standard
																			// format
			"yyyy-MM-dd'T'HH:mm:ss", "yyyyMMdd'T'HH:mm:ss", "MMMMM dd, yyyy" };

	/**
	 * Logs a debug message prefixed with total memory and elapsed time.
	 */
	public static void d(String msg) {
		// Prefixes total heap bytes and milliseconds since class load, e.g. "(4194304,1520) msg".
		// Nothing is logged unless C.DEBUG is set.
		if (C.DEBUG) {
			long now = System.currentTimeMillis();
			msg = "(" + Runtime.getRuntime().totalMemory() + "," + (now - t0) + ") " + msg;
			Log.d(C.DUB_EXTERNAL_API_KEY, msg);
		}
	}

	/**
	 * Unlike d(), this always logs, whatever C.DEBUG is.
	 */
	public static void e(String msg) {
		Log.e(C.DUB_EXTERNAL_API_KEY, msg);
	}

	public static String getPlatform() {
		return "android";
	}

	public static String getGUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Synchronized because the shared SimpleDateFormat instances are not thread-safe.
	 * 
	 * @param dateString
	 *            Date string in one of the supported formats
	 * @return Long value representing time, or 0 if no format matched
	 */
	public static synchronized long parseDateString(String dateString) {
		// Null input and unmatched input both yield 0, the same value as the epoch itself.
		long time = 0;
		if (dateString != null) {
			time = parseUnknownDateString(dateString);
		}
		return time;
	}

	/**
	 * Tries each of the supported SimpleDateFormat patterns in turn (RFC-2822, ISO-8601 and a few others) and returns the first
	 * successful parse.
	 * 
	 * @param dateString
	 *            Date string in one of the supported formats
	 * @return Long value representing time, or 0 if no format matched
	 */
	private static long parseUnknownDateString(String dateString) {

		long time = 0L;

		// Built lazily once and reused; relies on the only caller being synchronized for exclusive
		// access.
		if (dateFormatters == null) {
			// formatters not created yet - create all of them once
			dateFormatters = new SimpleDateFormat[dateFormats.length];
			for (int i = 0; i < dateFormats.length; i++) {
				dateFormatters[i] = new SimpleDateFormat(dateFormats[i]);
			}
		}

		for (int i = 0; i < dateFormatters.length; i++) {

			try {
				// reject lenient time values
				dateFormatters[i].setLenient(false);

				// convert to milliseconds
				time = dateFormatters[i].parse(dateString).getTime();

				// found a valid match!
				break;

			} catch (ParseException e) {
				// no match, try next in list
				continue;
			}
		}

		return time;
	}

	/**
	 * Decodes data downsampled toward width x height. A width of 0 or less means fit the default
	 * display, and replaces both width and height. When width is positive, height must be positive
	 * too, since both are used as divisors.
	 */
	public static synchronized Bitmap getScaledImage(Context context, byte[] data, int width, int height) {

		if (width <= 0) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			width = display.getWidth();
			height = display.getHeight();
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);

		int sampleSize = 1;

		if (options.outHeight > height) { // Only scale if the source is taller than the target

			int heightRatio = options.outHeight / height;
			int widthRatio = options.outWidth / width;

			// The smaller ratio keeps both sides at least the target size. For example, 3264x2448
			// into 800x480 gives 2448/480=5 and 3264/800=4, so the sample size is 4 and the result
			// is 816x612.
			sampleSize = Math.min(heightRatio, widthRatio);
		}

		// Fresh options turn inJustDecodeBounds off, so the second pass returns pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;

		Bitmap decodedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

		return decodedBitmap;

	}

	/**
	 * Creates RFC-2104 HMAC hash
	 * 
	 * @param data
	 *            string to hash
	 * @param key
	 *            hash key
	 * @return hex HMAC hash
	 */
	public static String hmac(String data, String key) {
		// Null when data or key is null or any step throws. Both strings are encoded with the
		// platform default charset.
		String result = null;

		if (data != null && key != null) {

			try {
				byte[] keyBytes = key.getBytes();

				// create HMAC-SHA1 key
				Key hasherKey = new SecretKeySpec(keyBytes, 0, keyBytes.length, "HMacSHA1");

				// create HMAC-SHA1 algorithm object
				Mac hasher = Mac.getInstance("HMacSHA1");

				hasher.init(hasherKey);
				hasher.update(data.getBytes());

				// create output from HMAC hash
				byte[] hmacBytes = hasher.doFinal();

				StringBuffer stringBuffer = new StringBuffer();

				for (int i = 0; i < hmacBytes.length; i++) {
					String hex = Integer.toHexString(0xFF & hmacBytes[i]);
					// Pads single-digit bytes, e.g. 0x0A gives "0a", so SHA1's 20 bytes always
					// yield 40 hex characters.
					if (hex.length() == 1) {
						stringBuffer.append("0");
					}
					stringBuffer.append(hex);
				}
				result = stringBuffer.toString();

			} catch (Throwable th) {

				th.printStackTrace();

			}
		}

		return result;
	}

	public static CellTowerData getCellTowerData() {

		// Null only when APP_CONTEXT is unset. Otherwise the object may lack fields the network or
		// radio type does not provide.
		CellTowerData tower = null;

		if (Backend.APP_CONTEXT != null) {
			TelephonyManager manager = (TelephonyManager) Backend.APP_CONTEXT.getSystemService(Context.TELEPHONY_SERVICE);

			tower = new CellTowerData();

			String networkOperator = manager.getNetworkOperator();

			// The operator string is the 3-digit MCC followed by the MNC, so "310260" splits into
			// "310" and "260". Exactly 3 characters gives an empty MNC.
			if (networkOperator != null && networkOperator.length() >= 3) {
				tower.set("MobileCountryCode", networkOperator.substring(0, 3));
				tower.set("MobileNetworkCode", networkOperator.substring(3));
			}

			CellLocation cellLocation = manager.getCellLocation();

			if (cellLocation instanceof CdmaCellLocation) {
				CdmaCellLocation location = (CdmaCellLocation) cellLocation;
				tower.set("RadioType", "cdma");
				// The CDMA network id and base station id fill the same keys the GSM branch uses
				// for LAC and cell id.
				tower.set("LocationAreaCode", String.valueOf(location.getNetworkId()));
				tower.set("CellId", String.valueOf(location.getBaseStationId()));
			}
			else if (cellLocation instanceof GsmCellLocation) {
				GsmCellLocation location = (GsmCellLocation) cellLocation;
				tower.set("RadioType", "gsm");
				tower.set("LocationAreaCode", String.valueOf(location.getLac()));
				tower.set("CellId", String.valueOf(location.getCid()));
			}
		}

		return tower;
	}

	public static String getAnonymousId() {

		// Null when APP_CONTEXT is unset or both device id and SIM serial are null.
		String id = null;

		if (Backend.APP_CONTEXT != null) {
			TelephonyManager manager = (TelephonyManager) Backend.APP_CONTEXT.getSystemService(Context.TELEPHONY_SERVICE);

			// Try device id first, then sim serial number
			id = manager.getDeviceId();

			if (id == null) {
				id = manager.getSimSerialNumber();
			}
		}

		return id;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static synchronized String getFormattedTime(Context context, long dateTime) {

		Calendar cal = java.util.Calendar.getInstance();
		cal.setTimeInMillis(dateTime);
		String formattedDate = DateFormat.format(DUB_TIME, cal).toString();

		return formattedDate;
	}

	public static synchronized String getFormattedDateTime(Context context, long dateTime) {

		// Get date format for current locale
		String formatString = localizedDateFormat(context, true) + " " + DUB_TIME;
		Calendar cal = java.util.Calendar.getInstance();
		cal.setTimeInMillis(dateTime);
		String formattedDate = DateFormat.format(formatString, cal).toString();

		return formattedDate;
	}

	public static synchronized String getFormattedDate(Context context, long dateTime, boolean includeYear) {
		String formatString = localizedDateFormat(context, includeYear);
		Calendar cal = java.util.Calendar.getInstance();
		cal.setTimeInMillis(dateTime);
		String formattedDate = DateFormat.format(formatString, cal).toString();

		return formattedDate;
	}

	/**
	 * Localizes date format string for DateFormat.format method
	 * 
	 * @param context
	 * @param includeYear
	 *            whether the year field is included; otherwise its slot is left empty
	 * @return format string ordered as the current locale orders date fields
	 */
	private static String localizedDateFormat(Context context, boolean includeYear) {
		// Get date format order for current locale
		String year = includeYear ? DUB_YEAR : "";
		// Follows the locale's field order, e.g. {'M','d','y'} gives "MMM dd yyyy". Any character
		// other than 'y' or 'M' maps to the day. With includeYear false the year slot stays empty
		// but keeps its separator, as "MMM dd ".
		char[] dateFormatOrder = DateFormat.getDateFormatOrder(context);
		String formatString = dateFormatOrder[0] == 'y' ? year
				: dateFormatOrder[0] == 'M' ? DUB_MONTH : dateFormatOrder[0] == 'E' ? DUB_DAY : DUB_DAY;
		formatString += " ";
		formatString += dateFormatOrder[1] == 'y' ? year
				: dateFormatOrder[1] == 'M' ? DUB_MONTH : dateFormatOrder[1] == 'E' ? DUB_DAY : DUB_DAY;
		formatString += " ";
		formatString += dateFormatOrder[2] == 'y' ? year
				: dateFormatOrder[2] == 'M' ? DUB_MONTH : dateFormatOrder[2] == 'E' ? DUB_DAY : DUB_DAY;
		return formatString;
	}

}
