package com.zaldenex.poweredbydub.assoc.common;

/**
 * Static helpers shared by the screens, managers and models.
 */
public final class AndroidUtils {

	private AndroidUtils() {
	}

	/**
	 * True when the text is null, empty or only white space. Callers rely on a non-empty answer
	 * meaning the trimmed text still has a character (FileDataItem.searchFiles trims the keyword and
	 * then reads its last character).
	 */
	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}
}
