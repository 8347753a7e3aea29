/*
 * Fixed table of clock packages and their activities, read in place by the intent code in this
 * package.
 */
package com.garronex.aiowidgets.device;

/**
 * Clock applications a tap on the widget time can open, as {package, activity} pairs.
 * AppIntents.getLauncherIntent uses the last one installed.
 */
final class LauncherTargets {

	/**
	 * Each row must hold exactly two strings, package first, then the full activity class name,
	 * which need not lie in that package.
	 */
	static final String[][] targets = {
			{"com.android.deskclock", "com.android.deskclock.DeskClock"},
			{"com.google.android.deskclock", "com.android.deskclock.DeskClock"},
			{"com.android.alarmclock", "com.android.alarmclock.AlarmClock"},
			{"com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"},
			{"com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock"},
			{"com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"},
			{"com.sonyericsson.organizer", "com.sonyericsson.organizer.Organizer_WorldClock"},
			{"com.lge.clock", "com.lge.clock.AlarmClockActivity"},
			{"com.asus.deskclock", "com.asus.deskclock.DeskClock"}
	};

	private LauncherTargets() {
	}
}
