package com.garronex.aiowidgets.device;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.garronex.aiowidgets.numbers.NumberParser;

import java.io.File;
import java.util.Locale;

public final class SystemStats {

	/**
	 * Obtains the amount of available memory in the system
	 *
	 * @param context The app context
	 *
	 * @return Available memory in bytes, if it could be determined; -1 otherwise
	 */
	public static long getAvailableMemory(final Context context) {

		// Returns -1 when the activity service is unavailable.
		final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager != null) {
			final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			manager.getMemoryInfo(info);
			return info.availMem;
		}
		return -1L;
	}

	/**
	 * Obtains the amount of memory in the device
	 *
	 * @param context The app context
	 *
	 * @return Total memory in bytes, if it could be determined
	 */
	public static long getTotalMemory(final Context context) {

		// MemoryInfo.totalMem only exists from API 16, so older devices parse /proc/meminfo.
		if (Build.VERSION.SDK_INT < 16) {
			return readProcMemTotal();
		} else {
			return getTotalMemoryFromManager(context);
		}
	}

	/**
	 * Calculates the maximum allowed heap size for the process
	 *
	 * @return Max heap size in bytes, if it could be determined; -1 otherwise
	 */
	public static long getMaxHeapSize() {
		Runtime r = Runtime.getRuntime();
		return (r == null ? -1L : r.maxMemory());
	}

	/**
	 * Obtains a {@link android.os.StatFs} object for the Data directory
	 *
	 * @return A StatFs object for the Data partition
	 */
	public static StatFs getDataStatFs() {
		return new StatFs(Environment.getDataDirectory().getAbsolutePath());
	}

	/**
	 * Obtains a {@link android.os.StatFs} object for the External directory
	 *
	 * @return A StatFs object for the External partition
	 */
	public static StatFs getExternalStatFs() {
		final String mState = Environment.getExternalStorageState();
		File path = null;
		// Storage is measured only when mounted read-write or read-only. Any other state returns
		// null, which callers must handle.
		if (mState != null && (mState.equals(Environment.MEDIA_MOUNTED) || mState.equals(Environment.MEDIA_MOUNTED_READ_ONLY))) {
			path = Environment.getExternalStorageDirectory();
		}

		return (path != null ? new StatFs(path.getAbsolutePath()) : null);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static long getTotalMemoryFromManager(final Context context) {
		final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager == null) {
			// Unknown total memory is 0 here but -1 from readProcMemTotal, so callers of
			// getTotalMemory must treat both as unknown.
			return 0L;
		}
		final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		manager.getMemoryInfo(info);
		return info.totalMem;
	}

	private static long readProcMemTotal() {
		long mRes = -1L;
		final String s = InfoPreferences.readFileLine("/proc/meminfo", "MemTotal:");
		if (s != null) {
			// A MemTotal line splits into label, number and unit. For example, "MemTotal: 1024000
			// kB" becomes 1024000 * 1024 = 1048576000 bytes.
			final String[] mSplit = s.split("\\s+");
			// Any other field count, or an unknown unit, leaves the result at -1.
			if (mSplit.length == 3) {
				final String unit = mSplit[2].toLowerCase(Locale.US);
				if ("b".equalsIgnoreCase(unit)) {
					mRes = NumberParser.parseLong(mSplit[1], -1L);
				} else if ("kb".equalsIgnoreCase(unit)) {
					mRes = NumberParser.parseLong(mSplit[1], -1L) * 1024L;
				} else if ("mb".equalsIgnoreCase(unit)) {
					mRes = NumberParser.parseLong(mSplit[1], -1L) * 1048576L;
				} else if ("gb".equalsIgnoreCase(unit)) {
					mRes = NumberParser.parseLong(mSplit[1], -1L) * 1073741824L;
				}

			}
		}

		return mRes;
	}

}
