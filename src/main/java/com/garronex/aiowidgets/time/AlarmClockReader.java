/*
 * Reads the next system alarm clock through AlarmManager and returns its trigger time as short
 * date-time text in the default zone, or null when there is no alarm manager or no scheduled
 * alarm.
 */
package com.garronex.aiowidgets.time;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
final class AlarmClockReader {

	public static String readNextAlarm(Context context) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (manager != null) {
			AlarmManager.AlarmClockInfo alarmInfo = manager.getNextAlarmClock();
			if (alarmInfo != null) {
				return TimeFormatter.formatShortDateTime(context, alarmInfo.getTriggerTime(), TimeZones.defaultZone());
			}
		}
		return null;
	}
}
