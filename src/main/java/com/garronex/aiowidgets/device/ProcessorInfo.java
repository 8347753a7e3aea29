/*
 * Reads CPU details from Linux sysfs and procfs files and from the os.arch property. For values
 * that do not change, each getter first checks the InfoPreferences preferences, where 0 or null
 * means nothing is stored yet. It then reads the source and stores a usable result. The current
 * frequency and the load are read fresh on every call, and getLoadPercent reuses getCoreCount to
 * scale the load average per core.
 */
package com.garronex.aiowidgets.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garronex.aiowidgets.numbers.NumberParser;
import com.garronex.aiowidgets.numbers.NumberUtils;

import java.util.Locale;

public final class ProcessorInfo {

	public static int getCoreCount(final Context context) {

		final SharedPreferences mPreferences = InfoPreferences.getPreferences(context);
		if (mPreferences != null) {
			int n = mPreferences.getInt(KEY_CORE_COUNT, 0);
			if (n > 0) {
				return n;
			}
		}

		// kernel_max holds the highest CPU index, so the count is that index plus one: a file
		// reading 7 gives 8 cores. If the text does not parse, the default of 0 gives 1, and that
		// value is stored too.
		int n = 0;
		final String s = InfoPreferences.readFileText(NCORE_FILE);

		if (!TextUtils.isEmpty(s)) {
			n = NumberParser.parseInt(s, 0) + 1;
			if (mPreferences != null) {
				mPreferences.edit().putInt(KEY_CORE_COUNT, n).apply();
			}
		}
		return n;
	}

	public static int getMaxFrequency(final Context context) {

		final SharedPreferences mPreferences = InfoPreferences.getPreferences(context);
		if (mPreferences != null) {
			int r = mPreferences.getInt(KEY_MAX_FREQ, 0);
			if (r > 0) {
				return r;
			}
		}

		int r = 0;
		final String line = InfoPreferences.readFileText(MAX_FREQ_FILE);
		if (line != null) {
			r = NumberParser.parseInt(line, 0);

			// Only positive values are stored, so a parse result of 0 leads to another file read
			// on the next call.
			if (r > 0 && mPreferences != null) {
				mPreferences.edit().putInt(KEY_MAX_FREQ, r).apply();
			}
		}
		return r;
	}

	public static int getCurrentFrequency() {
		final String line = InfoPreferences.readFileText(CUR_FREQ_FILE);
		if (line != null) {
			return NumberParser.parseInt(line, 0);
		} else {
			return 0;
		}
	}

	public static String getPlatform(final Context context) {

		final SharedPreferences mPreferences = InfoPreferences.getPreferences(context);
		if (mPreferences != null) {
			final String result = mPreferences.getString(KEY_PLATFORM, null);
			if (result != null) {
				return result;
			}
		}

		String result = null;
		final String s = InfoPreferences.readFileLine("/system/build.prop", "ro.board.platform=");
		// 18 is the length of ro.board.platform=, so the substring is the value after the key. A
		// line no longer than that yields null and nothing is stored.
		if (s != null && s.length() > 18) {
			result = s.substring(18);

			if (mPreferences != null) {
				mPreferences.edit().putString(KEY_PLATFORM, result).apply();
			}
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	public static String getProcessorName(final Context context) {

		final SharedPreferences mPreferences = InfoPreferences.getPreferences(context);
		if (mPreferences != null) {
			final String result = mPreferences.getString(KEY_PROCESSOR_NAME, null);
			if (result != null) {
				return result;
			}
		}

		String result = null;
		final String s = InfoPreferences.readFileLine("/proc/cpuinfo", "Processor");
		if (s != null) {
			int index = s.indexOf(":");

			if (index > 0) {
				result = s.substring(index + 1).trim();
			} else {
				result = s;
			}

			// A purely numeric value is rejected and not stored, so the method returns null for
			// it.
			if (NumberUtils.isNumeric(result)) {
				result = null;
			}

			if (result != null && mPreferences != null) {
				mPreferences.edit().putString(KEY_PROCESSOR_NAME, result).apply();
			}
		}

		return result;
	}

	@SuppressWarnings("deprecation")
	public static String getArch(final Context context) {

		final SharedPreferences mPreferences = InfoPreferences.getPreferences(context);
		if (mPreferences != null) {
			final String result = mPreferences.getString(KEY_ARCH, null);
			if (result != null) {
				return result;
			}
		}

		String result = System.getProperty("os.arch");
		if (result != null) {
			// Uppercase the ARM prefix
			if (result.length() >= 3 && result.substring(0, 3).equalsIgnoreCase("arm")) {
				// For example, an os.arch of armv7l becomes ARMv7l. The value is stored even when
				// it has no ARM prefix.
				result = "ARM" + result.substring(3);
			}

			if (mPreferences != null) {
				mPreferences.edit().putString(KEY_ARCH, result).apply();
			}
		}

		return result;
	}

	public static float getLoadPercent(final Context context) {

		final String mOutput = InfoPreferences.readFileText(CPUINFO_FILE);
		if (mOutput != null) {
			// /proc/loadavg is space separated with the one-minute load average first, and at
			// least three fields are required before it is used.
			final String[] mLines = mOutput.split(" ");
			if (mLines.length >= 3) {
				final float mLoad = NumberParser.parseFloat(mLines[0], -1.0f, Locale.US);
				if (mLoad < 0) {
					return -1.0f;
				} else {
					final int cCount = getCoreCount(context);
					// A count of 0 or 1 skips the division, so an unknown core count leaves the
					// raw load times 100. With a load of 2.0 and 4 cores the result is 50.0.
					if (cCount <= 1) {
						return 100.0f * mLoad;
					} else {
						return 100.0f * mLoad / cCount;
					}
				}
			}
		}

		return -1.0f;
	}

	private final static String KEY_MAX_FREQ = "ProcessorInfo.FREQ_MAX";

	private final static String KEY_CORE_COUNT = "ProcessorInfo.CORES";

	private final static String KEY_PLATFORM = "ProcessorInfo.PLATFORM";

	private final static String KEY_PROCESSOR_NAME = "ProcessorInfo.NAME";

	private final static String KEY_ARCH = "ProcessorInfo.ARCH";

	private final static String NCORE_FILE = "/sys/devices/system/cpu/kernel_max";

	private final static String MAX_FREQ_FILE = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

	private final static String CUR_FREQ_FILE = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq";

	private final static String CPUINFO_FILE = "/proc/loadavg";

}
