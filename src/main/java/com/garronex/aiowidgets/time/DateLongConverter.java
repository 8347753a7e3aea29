/*
 * Turns packed decimal date stamps into Calendars in a given zone, using the default zone when the
 * zone is null, and moves stamps between day, hour and minute precision by powers of ten. DateMath
 * pairs these conversions with DateStamp's reverse ones.
 */
package com.garronex.aiowidgets.time;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class DateLongConverter {

	// date as long: YYYYMMDD
	// hour as long: YYYYMMDDHH
	// datetime as long: YYYYMMDDHHMM

	public static Calendar toCalendarMinute(long date, TimeZone timeZone) {
		// Each field is isolated by subtracting the lower digits from the stamp, so it is still
		// scaled by its power of ten. For example, month digits 03 yield month = 3000000, which is
		// divided below to 3 and then lowered by one because Calendar months start at 0.
		long belowYear = date % 100000000L;
		long year = date - belowYear;
		long belowMonth = belowYear % 1000000L;
		long month = date - (year + belowMonth);
		long belowDay = belowMonth % 10000L;
		long day = date - (year + month + belowDay);
		long minute = belowDay % 100L;
		// Hour is what remains after removing the other fields: with 0930 as the last four digits,
		// minute is 30 and the remainder is 900, which is divided to 9.
		long hour = date - (year + month + day + minute);
		long second = 0L;

		GregorianCalendar calendar = new GregorianCalendar(
				(int) (year / 100000000L),
				(int) (month / 1000000L - 1L),
				(int) (day / 10000L), (int) (hour / 100L), (int) minute, (int) second);
		timeZone = TimeZones.orDefault(timeZone);
		calendar.setTimeZone(timeZone);

		return calendar;
	}

	public static Calendar toCalendarHour(long date, TimeZone timeZone) {
		long belowYear = date % 1000000L;
		long year = date - belowYear;
		long belowMonth = belowYear % 10000L;
		long month = date - (year + belowMonth);
		long hour = belowMonth % 100L;
		long day = date - (year + month + hour);

		GregorianCalendar calendar = new GregorianCalendar(
				(int) (year / 1000000L),
				(int) (month / 10000L - 1L),
				(int) (day / 100L), (int) hour, 0, 0);
		timeZone = TimeZones.orDefault(timeZone);
		calendar.setTimeZone(timeZone);

		return calendar;
	}

	public static Calendar toCalendarDate(long date, TimeZone timeZone) {
		long belowYear = date % 10000L;
		long year = date - belowYear;
		long day = belowYear % 100L;
		long month = date - (year + day);

		GregorianCalendar calendar = new GregorianCalendar(
				(int) (year / 10000L),
				(int) (month / 100L - 1L),
				(int) day, 0, 0, 0);
		timeZone = TimeZones.orDefault(timeZone);
		calendar.setTimeZone(timeZone);

		return calendar;
	}

	public static long truncateToDate(long datetime) {
		// Drops the last four digits, so a minute stamp becomes its YYYYMMDD date.
		return (datetime - datetime % 10000L) / 10000L;
	}

	public static long truncateToHour(long datetime) {
		return (datetime - datetime % 100L) / 100L;
	}

	public static long scaleToMinutes(long dateTime) {
		// Appends two zero digits, turning an hour stamp into the minute stamp for minute 00; for
		// example, an hour stamp ending in 09 becomes one ending in 0900.
		return dateTime * 100L;
	}
}
