/*
 * Gathers device facts for the info pages: a private SharedPreferences cache, whole-file and
 * prefix-line readers for text files such as those under /proc, Build fields turned into display
 * strings, and byte-to-size conversions. Every reader returns null instead of throwing when a
 * source is missing or unreadable, so callers treat null as unknown.
 */
package com.garronex.aiowidgets.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Private preference file in which the device info classes cache values that never change, plus
 * the system values, text file readers and byte conversions they and the device page share.
 */
public final class InfoPreferences {

	/**
	 * Values cached under this name stay behind, unread, if the name changes.
	 */
	private static final String PREFERENCES_NAME = "InfoPreferences";

	/**
	 * @return The cache, or null without a context (callers then read the source directly)
	 */
	public static SharedPreferences getPreferences(final Context context) {
		return context != null ? context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE) : null;
	}

	/**
	 * @return The whole text of a file such as /proc/loadavg, trimmed; null if it can't be read
	 */
	public static String readFileText(final String path) {
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			final StringBuilder builder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are rejoined with '\n', so inner breaks survive and only the outer
				// whitespace goes at the trim; an empty file gives "" rather than null.
				builder.append(line).append('\n');
			}
			return builder.toString().trim();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * @return The first line of the file starting with prefix, trimmed; null if there is none or
	 * the file can't be read
	 */
	public static String readFileLine(final String path, final String prefix) {
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// The prefix is matched against the untrimmed line, so a line with leading spaces
				// never matches.
				if (line.startsWith(prefix)) {
					return line.trim();
				}
			}
		} catch (IOException e) {
			// Unreadable file: no line
		}
		return null;
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * @return The code name of the running Android release, or null when it isn't known
	 */
	public static String getSystemVersionName(final Context context) {
		// Only SDK_INT decides the name; levels below 14 and above 35 fall to null.
		switch (Build.VERSION.SDK_INT) {
			case 14:
			case 15:
				return "Ice Cream Sandwich";
			case 16:
			case 17:
			case 18:
				return "Jelly Bean";
			case 19:
			case 20:
				return "KitKat";
			case 21:
			case 22:
				return "Lollipop";
			case 23:
				return "Marshmallow";
			case 24:
			case 25:
				return "Nougat";
			case 26:
			case 27:
				return "Oreo";
			case 28:
				return "Pie";
			case 29:
				return "Quince Tart";
			case 30:
				return "Red Velvet Cake";
			case 31:
			case 32:
				return "Snow Cone";
			case 33:
				return "Tiramisu";
			case 34:
				return "Upside Down Cake";
			case 35:
				return "Vanilla Ice Cream";
			default:
				return null;
		}
	}

	public static String getBuildName() {
		return Build.DISPLAY;
	}

	public static String getBuildDate() {
		// Build.TIME is in milliseconds; zero or less means no build time, and the date uses the
		// default locale's long style.
		return Build.TIME > 0L ? DateFormat.getDateInstance(DateFormat.LONG).format(new Date(Build.TIME)) : null;
	}

	/**
	 * @return The release from /proc/version ("Linux version 3.4.0-g1 (...)" gives "3.4.0-g1")
	 */
	public static String getKernelVersion() {
		final String text = readFileText("/proc/version");
		if (text != null) {
			final String[] parts = text.split("\\s+");
			// Fewer than three tokens, or an unreadable file, gives null.
			if (parts.length >= 3) {
				return parts[2];
			}
		}
		return null;
	}

	public static long bytesToMb(final long bytes) {
		// 1048576 is 1024 × 1024; integer division truncates, so 1572864 bytes gives 1.
		return bytes / 1048576L;
	}

	/**
	 * @return Gigabytes with two decimals, as text ("1.50" for 1610612736 bytes)
	 */
	public static String bytesToGb(final long bytes) {
		// The default locale picks the decimal separator, so some devices show "1,50".
		return String.format(Locale.getDefault(), "%.2f", bytes / 1073741824D);
	}
}
