/*
 * Formats epoch milliseconds into localized time, day and date strings. Each method fetches a
 * pattern from string resources, choosing a 24-hour or 12-hour pattern from the device setting
 * where time is shown. It builds a SimpleDateFormat in the app's default locale and applies the
 * zone only when one is given. Most results are then post-processed through StringUtils.
 * formatShortDateTime is the Context entry point that reads the 24-hour setting and delegates to
 * formatDateTimeShort.
 */
package com.garronex.aiowidgets.time;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.locale.LocaleUtils;
import com.garronex.aiowidgets.text.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeFormatter {

	public static String[] formatTimeParts(Context context, long timestamp, TimeZone timeZone) {
		// Slot 0 holds the time; slot 1 holds the lowercase am/pm marker and stays null in 24-hour
		// mode.
		String[] parts = new String[2];
		Date d = new Date(timestamp);

		Resources r = context.getResources();
		boolean h24 = DateFormat.is24HourFormat(context);

		String format = h24
				? r.getString(R.string.info_weaz_fcast_tit_time_format_24)
				: r.getString(R.string.info_weaz_fcast_tit_time_format_12_short);
		SimpleDateFormat timeFmt = new SimpleDateFormat(format, LocaleUtils.getDefaultLocale());
		// Without a zone, the formatter keeps its own default zone.
		if (timeZone != null) {
			timeFmt.setTimeZone(timeZone);
		}

		parts[0] = timeFmt.format(d);

		if (!h24) {
			// The marker is formatted separately with Locale.US and lowercased, so it is am or pm
			// in English whatever the default locale; for example, AM becomes am.
			SimpleDateFormat ampmFmt = new SimpleDateFormat("a", Locale.US);
			if (timeZone != null) {
				ampmFmt.setTimeZone(timeZone);
			}

			parts[1] = ampmFmt.format(d).toLowerCase(Locale.US);
		}

		return parts;
	}

	public static String formatTimeLower(Context context, long timestamp, TimeZone timeZone) {
		Date d = new Date(timestamp);

		boolean h24 = DateFormat.is24HourFormat(context);
		String format = h24
				? context.getString(R.string.info_weaz_fcast_tit_time_format_24)
				: context.getString(R.string.info_weaz_fcast_tit_time_format_12);
		SimpleDateFormat timeFmt = new SimpleDateFormat(format, LocaleUtils.getDefaultLocale());
		if (timeZone != null) {
			timeFmt.setTimeZone(timeZone);
		}

		String formatted = timeFmt.format(d);

		return formatted.toLowerCase(Locale.US);
	}

	public static String formatDayLong(Resources r, long timestamp, TimeZone timeZone) {
		Date d = new Date(timestamp);

		String format = r.getString(R.string.info_weaz_fcast_tit_day_format_full);
		SimpleDateFormat fmt = new SimpleDateFormat(format, LocaleUtils.getDefaultLocale());
		if (timeZone != null) {
			fmt.setTimeZone(timeZone);
		}

		String formatted = fmt.format(d);

		// normalizeTitle is applied to every day and date string in this class except
		// formatDateTimeFull, which uses capitalizeWords instead.
		formatted = StringUtils.normalizeTitle(formatted);

		return formatted;
	}

	public static String formatDayShort(Resources r, long timestamp, TimeZone timeZone) {
		Date d = new Date(timestamp);

		String format = r.getString(R.string.info_weaz_fcast_tit_day_format_normal);
		SimpleDateFormat fmt = new SimpleDateFormat(format, LocaleUtils.getDefaultLocale());
		if (timeZone != null) {
			fmt.setTimeZone(timeZone);
		}

		String formatted = fmt.format(d);

		formatted = StringUtils.normalizeTitle(formatted);

		return formatted;
	}

	public static String formatDateShort(Resources r, long timestamp, TimeZone timeZone) {
		Date d = new Date(timestamp);

		String format = r.getString(R.string.info_weaz_fcast_tit_date_format_short);
		SimpleDateFormat fmt = new SimpleDateFormat(format, LocaleUtils.getDefaultLocale());
		if (timeZone != null) {
			fmt.setTimeZone(timeZone);
		}

		String formatted = fmt.format(d);

		formatted = StringUtils.normalizeTitle(formatted);

		return formatted;
	}

	public static String formatShortDateTime(Context context, long timestamp, TimeZone timeZone) {
		Resources r = context.getResources();
		// Reads the 24-hour setting from the context; callers holding only Resources can call
		// formatDateTimeShort directly with their own flag.
		boolean h24 = DateFormat.is24HourFormat(context);

		return formatDateTimeShort(r, h24, timestamp, timeZone);
	}

	public static String formatDateTimeFull(Context context, long timestamp, TimeZone timeZone) {
		Resources r = context.getResources();
		boolean h24 = DateFormat.is24HourFormat(context);

		Date d = new Date(timestamp);

		// The ampm variant of the full pattern is chosen when the device uses 12-hour time.
		String formatString = h24
				? r.getString(R.string.info_weaz_fcast_tit_datetime_format_full)
				: r.getString(R.string.info_weaz_fcast_tit_datetime_format_full_ampm);
		SimpleDateFormat timeAndDateFormat = new SimpleDateFormat(formatString, LocaleUtils.getDefaultLocale());
		if (timeZone != null) {
			timeAndDateFormat.setTimeZone(timeZone);
		}

		String dateTimeString = timeAndDateFormat.format(d);

		dateTimeString = StringUtils.capitalizeWords(dateTimeString);

		return dateTimeString;
	}

	public static String formatDateTimeShort(Resources r, boolean is24h, long timestamp, TimeZone timeZone) {
		Date d = new Date(timestamp);

		// is24h comes from the caller rather than the device, so the pattern follows whatever flag
		// is passed.
		String formatString = is24h
				? r.getString(R.string.info_weaz_fcast_tit_datetime_format_short)
				: r.getString(R.string.info_weaz_fcast_tit_datetime_format_short_ampm);
		SimpleDateFormat timeAndDateFormat = new SimpleDateFormat(formatString, LocaleUtils.getDefaultLocale());
		if (timeZone != null) {
			timeAndDateFormat.setTimeZone(timeZone);
		}

		String dateTimeString = timeAndDateFormat.format(d);

		dateTimeString = StringUtils.normalizeTitle(dateTimeString);

		return dateTimeString;
	}

	public static String formatDate(Resources r, long timestamp, TimeZone timeZone) {
		Date d = new Date(timestamp);

		String format = r.getString(R.string.info_weaz_fcast_tit_date_format);
		SimpleDateFormat fmt = new SimpleDateFormat(format, LocaleUtils.getDefaultLocale());
		if (timeZone != null) {
			fmt.setTimeZone(timeZone);
		}

		String formatted = fmt.format(d);

		formatted = StringUtils.normalizeTitle(formatted);

		return formatted;
	}
}
