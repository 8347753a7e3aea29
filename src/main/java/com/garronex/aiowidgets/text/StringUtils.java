package com.garronex.aiowidgets.text;

import android.os.Build;
import android.text.TextUtils;

import com.garronex.aiowidgets.locale.LocaleUtils;

/**
 * Collection of methods useful for parsing Strings
 *
 */
public final class StringUtils {

	/**
	 * Truncates a string to fit a specific length.
	 * If the string is longer than the length limit provided,
	 * it will be cut and a "..." string will be added to the end.
	 *
	 * @param t The input string to (possibly) truncate
	 * @param mLength The length to truncate
	 *
	 * @return The string, truncated to {@code mLength} characters if necessary
	 */
	public static String truncate(final String t, final int mLength) {
		if (t == null) {
			return null;
		}

		// mLength must be at least 3, or substring gets a negative end. mLength of 0 or less
		// disables truncation. For example, "Hello world" with 8 gives "Hello..."; trimming can
		// make the result shorter.
		if (mLength > 0 && t.length() > mLength) {
			// Truncate the string
			return t.substring(0, mLength - 3).trim() + "...";
		} else {
			return t;
		}
	}

	/**
	 * Converts the first character of every word in a string to title case,
	 * leaving all other characters unchanged
	 *
	 * @param mInput Input string
	 *
	 * @return The string with every word capitalized
	 */
	public static String capitalizeWords(final String mInput) {
		if (!TextUtils.isEmpty(mInput)) {
			int length = mInput.length();
			StringBuilder mBuilder = new StringBuilder(length);
			boolean doCap = true;
			for (int i = 0; i < length; i++) {
				char letter = mInput.charAt(i);
				// Each character after a break is title-cased. All other characters keep their
				// case, so "hELLO" becomes "HELLO".
				if (isWordBreak(letter)) {
					mBuilder.append(letter);
					doCap = true;
				} else {
					if (doCap) {
						mBuilder.append(Character.toTitleCase(letter));
						doCap = false;
					} else {
						mBuilder.append(letter);
					}
				}
			}
			return mBuilder.toString();
		}
		return mInput;
	}

	/**
	 * Capitalizes every word in the string.
	 * The string will be converted to lowercase before being processed.
	 *
	 * @param mInput The input string
	 *
	 * @return The string, with every word capitalized
	 */
	public static String normalizeTitle(final String mInput) {
		if (!TextUtils.isEmpty(mInput)) {
			// Lowercasing first makes "hELLO wORLD" become "Hello World".
			return capitalizeWords(mInput.toLowerCase(LocaleUtils.getDefaultLocale()));
		}
		return mInput;
	}

	/**
	 * Removes circumflex accents from a string if the API version is below Jelly Bean.
	 *
	 * @param mInput Input string
	 * @return The string with the accents removed, if necessary
	 */
	public static String stripAccents(final String mInput) {
		// Only lowercase circumflex vowels are replaced, and only below API 16. Otherwise the
		// input is returned unchanged.
		if (!TextUtils.isEmpty(mInput) && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

			final char[] result = mInput.toCharArray();
			final int size = result.length;
			for (int i = 0; i < size; i++) {
				final char c = result[i];
				switch (c) {
					case 'â':
						result[i] = 'a';
						break;
					case 'î':
						result[i] = 'i';
						break;
					case 'ê':
						result[i] = 'e';
						break;
					case 'ô':
						result[i] = 'o';
						break;
					case 'û':
						result[i] = 'u';
						break;
					default:
						break;
				}
			}

			return new String(result);
		}

		return mInput;
	}

	private static boolean isWordBreak(final char mChar) {
		// Character.isWhitespace does not count U+00A0 (no-break space), so it is checked
		// separately.
		return isNonBreakingSpace(mChar) || Character.isWhitespace(mChar);
	}

	private static boolean isNonBreakingSpace(final char mChar) {
		return mChar == 160;
	}

}
