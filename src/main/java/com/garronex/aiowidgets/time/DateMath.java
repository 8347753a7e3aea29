/*
 * Does calendar arithmetic on packed stamps. Each stamp is unpacked into a GMT Calendar, its epoch
 * milliseconds are shifted by a fixed unit, and the result is repacked in GMT. A zero delta
 * returns the input stamp untouched.
 */
package com.garronex.aiowidgets.time;

import android.text.format.DateUtils;

import java.util.Calendar;

public final class DateMath {

	/**
	 * Takes the last two digits, which for a minute stamp is the minute; for example, a stamp
	 * ending in 0930 gives 30.
	 */
	public static int minuteOf(long minuteStamp) {
		return (int) (minuteStamp % 100L);
	}

	public static long addHours(long hourStamp, int delta) {
		if (delta != 0L) {
			Calendar date = DateLongConverter.toCalendarHour(hourStamp, TimeZones.GMT);
			// The multiplication by HOUR_IN_MILLIS widens delta to long, so large deltas do not
			// overflow int.
			date.setTimeInMillis(date.getTimeInMillis() + delta * DateUtils.HOUR_IN_MILLIS);
			hourStamp = DateStamp.hourStampOf(date.getTimeInMillis(), TimeZones.GMT);
		}
		return hourStamp;
	}

	public static int hoursBetween(long hourStartInclusive, long hourStopExclusive) {
		Calendar date1 = DateLongConverter.toCalendarHour(hourStartInclusive, TimeZones.GMT);
		Calendar date2 = DateLongConverter.toCalendarHour(hourStopExclusive, TimeZones.GMT);
		// Division truncates toward zero, and the result is negative when the stop stamp comes
		// before the start.
		return (int) ((date2.getTimeInMillis() - date1.getTimeInMillis()) / DateUtils.HOUR_IN_MILLIS);
	}

	public static long addDays(long dateStamp, long delta) {
		if (delta != 0L) {
			Calendar date = DateLongConverter.toCalendarDate(dateStamp, TimeZones.GMT);
			date.setTimeInMillis(date.getTimeInMillis() + delta * DateUtils.DAY_IN_MILLIS);
			dateStamp = DateStamp.dateStampOf(date.getTimeInMillis(), TimeZones.GMT);
		}
		return dateStamp;
	}

	public static int daysBetween(long dateStartInclusive, long dateStopExclusive) {
		Calendar date1 = DateLongConverter.toCalendarDate(dateStartInclusive, TimeZones.GMT);
		Calendar date2 = DateLongConverter.toCalendarDate(dateStopExclusive, TimeZones.GMT);
		return (int) ((date2.getTimeInMillis() - date1.getTimeInMillis()) / DateUtils.DAY_IN_MILLIS);
	}

	public static long addMinutes(long minuteStamp, int minutes) {
		if (minutes != 0L) {
			Calendar date = DateLongConverter.toCalendarMinute(minuteStamp, TimeZones.GMT);
			date.setTimeInMillis(date.getTimeInMillis() + minutes * DateUtils.MINUTE_IN_MILLIS);
			minuteStamp = DateStamp.minuteStampOf(date.getTimeInMillis(), TimeZones.GMT);
		}
		return minuteStamp;
	}
}
