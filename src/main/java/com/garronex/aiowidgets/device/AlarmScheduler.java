/*
 * Schedules a PendingIntent on the wall-clock AlarmManager at the next whole minute, quarter hour
 * or hour, and cancels it. Each public scheduler rounds the current time down to its boundary and
 * adds one period. scheduleAt then picks the plain set call below KitKat and setExact from KitKat
 * on, because from KitKat the system may defer alarms set with set. When AlarmManager is
 * unavailable, both scheduling and cancelling do nothing.
 */
package com.garronex.aiowidgets.device;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;

public final class AlarmScheduler {
    public static void scheduleNextMinute(Context context, PendingIntent alarmIntent) {
        final long curTime = System.currentTimeMillis();
        // Rounds down to the start of the current minute and adds one minute: at 12:34:56.789 the
        // alarm is set for 12:35:00.000. Exactly on a boundary, it goes a full minute ahead.
        final long nextTime = (curTime - (curTime % DateUtils.MINUTE_IN_MILLIS))
                + DateUtils.MINUTE_IN_MILLIS;
        scheduleAt(context, alarmIntent, nextTime);
    }

    public static void scheduleNextQuarterHour(Context context, PendingIntent alarmIntent) {
        final long curTime = System.currentTimeMillis();
        final long nextTime = (curTime - (curTime % (DateUtils.MINUTE_IN_MILLIS * 15)))
                + (DateUtils.MINUTE_IN_MILLIS * 15);
        scheduleAt(context, alarmIntent, nextTime);
    }

    public static void scheduleNextHour(Context context, PendingIntent alarmIntent) {
        final long curTime = System.currentTimeMillis();
        // The boundary is measured in epoch milliseconds, so it lines up with local whole hours
        // only where the zone offset is a whole number of hours.
        final long nextTime = (curTime - (curTime % DateUtils.HOUR_IN_MILLIS))
                + DateUtils.HOUR_IN_MILLIS;
        scheduleAt(context, alarmIntent, nextTime);
    }

    public static void cancelAlarm(Context context, PendingIntent alarmIntent) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);
        if (alarmManager != null)
            alarmManager.cancel(alarmIntent);
    }

    private static void scheduleAt(Context context, PendingIntent alarmIntent, long time) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);
        if (alarmManager == null)
            return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            setAlarm(alarmManager, alarmIntent, time);
        } else {
            setExactAlarm(alarmManager, alarmIntent, time);
        }
    }

    private static void setAlarm(AlarmManager manager, PendingIntent operation, long triggerAtTime) {
        // RTC uses wall-clock time and does not wake the device; the alarm is delivered when the
        // device next wakes.
        manager.set(AlarmManager.RTC, triggerAtTime, operation);
    }

    /**
     * NewApi lint is suppressed because scheduleAt only calls this method from KitKat on.
     */
    @SuppressLint("NewApi")
    private static void setExactAlarm(AlarmManager manager, PendingIntent operation,
            long triggerAtTime) {
        manager.setExact(AlarmManager.RTC, triggerAtTime, operation);
    }
}
