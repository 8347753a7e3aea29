/*
 * Stores the latest licence outcome in private preferences as one string that each handler
 * overwrites; this class never reads it back.
 */
package com.garronex.aiowidgets.services;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the licence policy the first commit lacks: it records the last outcome AioLicensingService
 * reported (not licensed, error or retry) in the app's SharedPreferences "LicensePolicy", key "OUTCOME",
 * and does nothing more. There is no licensed outcome: nothing here lets a check pass.
 */
public final class LicensePolicy {
	private static final String PREFS = "LicensePolicy";
	private static final String KEY_OUTCOME = "OUTCOME";

	private final SharedPreferences prefs;

	private LicensePolicy(final Context context) {
		// Using the application context means the instance never holds on to an activity.
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static LicensePolicy getInstance(final Context context) {
		// A new instance on every call; nothing is cached here.
		return new LicensePolicy(context);
	}

	public static void handleNotLicensed(final Context context) {
		getInstance(context).record("NOT_LICENSED");
	}

	public static void handleError(final Context context) {
		getInstance(context).record("ERROR");
	}

	public static void handleRetry(final Context context) {
		getInstance(context).record("RETRY");
	}

	private void record(final String outcome) {
		// apply writes in the background and overwrites the key, so only the newest outcome
		// remains.
		prefs.edit().putString(KEY_OUTCOME, outcome).apply();
	}
}
