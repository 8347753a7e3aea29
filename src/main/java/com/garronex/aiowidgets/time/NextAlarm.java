/*
 * Returns the next alarm as display text. Before Lollipop it takes the system setting's formatted
 * string; from Lollipop on it reads the AlarmManager alarm clock via AlarmClockReader. Null means
 * no alarm or no source.
 */
package com.garronex.aiowidgets.time;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public final class NextAlarm {

	public static String getNextAlarmText(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return getNextAlarmSetting(context);
		} else {
			return AlarmClockReader.readNextAlarm(context);
		}
	}

	private static String getNextAlarmSetting(Context context) {
		ContentResolver resolver = context.getContentResolver();
		if (resolver == null) {
			return null;
		}

		return Settings.System.getString(resolver, Settings.System.NEXT_ALARM_FORMATTED);
	}
}
