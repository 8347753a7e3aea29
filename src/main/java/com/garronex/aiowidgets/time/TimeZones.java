/*
 * Resolves time zones with a fallback chain: an empty id or a null zone gives the default zone,
 * and a missing default gives GMT.
 */
package com.garronex.aiowidgets.time;

import android.text.TextUtils;

import java.util.TimeZone;

public final class TimeZones {
	public static final TimeZone GMT = TimeZone.getTimeZone("GMT");

	public static TimeZone parseZone(String timeZone) {
		// TimeZone.getTimeZone returns GMT for an unknown id, so an unrecognized id yields GMT
		// rather than the default zone.
		return TextUtils.isEmpty(timeZone) ? defaultZone() : orDefault(TimeZone.getTimeZone(timeZone));
	}

	public static TimeZone orDefault(TimeZone timeZone) {
		return timeZone == null ? defaultZone() : timeZone;
	}

	public static TimeZone defaultZone() {
		TimeZone timeZone = TimeZone.getDefault();
		if (timeZone == null) {
			timeZone = GMT;
		}
		return timeZone;
	}
}
