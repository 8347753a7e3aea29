/*
 * Packs Calendar fields into decimal stamps weighted by powers of ten, the reverse of
 * DateLongConverter. It can also build a Calendar from epoch milliseconds in a chosen zone before
 * packing.
 */
package com.garronex.aiowidgets.time;

import java.util.Calendar;
import java.util.TimeZone;

public final class DateStamp {

	public static long toMinuteStamp(Calendar date) {
		// A null Calendar yields 0; the month is shifted by one so January packs as 01.
		return date == null ? 0L
				: date.get(Calendar.YEAR) * 100000000L +
				(date.get(Calendar.MONTH) + 1L) * 1000000L +
				date.get(Calendar.DAY_OF_MONTH) * 10000L +
				date.get(Calendar.HOUR_OF_DAY) * 100L +
				date.get(Calendar.MINUTE);
	}

	static long minuteStampOf(long epochTime, TimeZone timeZone) {
		Calendar date = Calendar.getInstance(timeZone);
		date.setTimeInMillis(epochTime);
		return toMinuteStamp(date);
	}

	public static long hourStampOf(long epochTime, TimeZone timeZone) {
		// Unlike the minute and date variants, a null zone falls back to the default zone here.
		Calendar date = Calendar.getInstance(TimeZones.orDefault(timeZone));
		date.setTimeInMillis(epochTime);
		return toHourStamp(date);
	}

	private static long toHourStamp(Calendar date) {
		// No null check, so date must be non-null.
		return date.get(Calendar.YEAR) * 1000000L +
				(date.get(Calendar.MONTH) + 1L) * 10000L +
				date.get(Calendar.DAY_OF_MONTH) * 100L +
				date.get(Calendar.HOUR_OF_DAY);
	}

	public static long toDateStamp(Calendar date) {
		return date == null ? 0L
				: date.get(Calendar.YEAR) * 10000L +
				(date.get(Calendar.MONTH) + 1L) * 100L +
				date.get(Calendar.DAY_OF_MONTH);
	}

	static long dateStampOf(long epochTime, TimeZone timeZone) {
		Calendar date = Calendar.getInstance(timeZone);
		date.setTimeInMillis(epochTime);
		return toDateStamp(date);
	}
}
