/*
 * Builds the Intents and PendingIntents that widgets attach to their views. These are a bare
 * Intent carrying a widget id, a launcher PendingIntent that is resolved once and kept in a static
 * field, a weather screen PendingIntent keyed by hour, and broadcast PendingIntents for a given
 * receiver and action. Only the launcher lookup holds shared state, and launcherLock guards it.
 */
package com.garronex.aiowidgets.device;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.AlarmClock;

import com.garronex.aiowidgets.ui.activities.main.WeatherActivity;

public final class AppIntents {

	public static Intent getAppWidgetIntent(final int mAppWidgetId) {
		return new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
	}

	/**
	 * Returns the cached PendingIntent if there is one. Otherwise it probes each package/class
	 * pair in LauncherTargets and uses the last pair that resolves. If none is found, it falls
	 * back to the alarms screen on KitKat and newer, else null. A null result is not kept, so the
	 * next call probes again.
	 */
	public static PendingIntent getLauncherIntent(final Context mContext) {
		synchronized (launcherLock) {
			if (launcherIntent != null) {
				return launcherIntent;
			}

			boolean found = false;
			final String[][] targets = LauncherTargets.targets;
			final int count = targets.length;

			final PackageManager manager = mContext.getPackageManager();
			final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory("android.intent.category.LAUNCHER");

			for (int i = 0; i < count; i++) {

				final String targetPackage = targets[i][0];
				final String targetClass = targets[i][1];

				try {
					final ComponentName cm = new ComponentName(targetPackage, targetClass);
					// Serves only as an existence check: it throws NameNotFoundException when the
					// component is not installed, which skips that pair.
					manager.getActivityInfo(cm, PackageManager.GET_META_DATA);
					intent.setComponent(cm);
					found = true;
				} catch (final PackageManager.NameNotFoundException e) {
					continue;
				}
			}

			if (found) {
				launcherIntent = PendingIntent.getActivity(mContext.getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				launcherIntent = getAlarmsIntent(mContext);
			} else {
				launcherIntent = null;
			}
			return launcherIntent;
		}
	}

	public static PendingIntent createWeatherIntent(final Context mContext, final long timeActive, final int hourIndex) {
		final Bundle mBundle = new Bundle();
		mBundle.putLong("EXTRA_ACTIVE", timeActive);

		final Intent mIntent = new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(mContext, WeatherActivity.class)
				.putExtras(mBundle);
		// hourIndex is the request code, so each hour gets its own PendingIntent, and
		// FLAG_UPDATE_CURRENT makes a repeat call for the same hour replace the stored
		// EXTRA_ACTIVE value.
		return PendingIntent.getActivity(mContext, hourIndex, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public static PendingIntent createBroadcastIntent(final Context mContext, final Class mReceiverClass, final String mAction) {
		if (mAction == null || mReceiverClass == null) {
			return null;
		} else {
			return PendingIntent.getBroadcast(mContext, 0,
					new Intent(mContext, mReceiverClass).setAction(mAction), PendingIntent.FLAG_IMMUTABLE);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static PendingIntent getAlarmsIntent(final Context mContext) {
		return PendingIntent.getActivity(mContext, 0, new Intent(AlarmClock.ACTION_SHOW_ALARMS), PendingIntent.FLAG_IMMUTABLE);
	}

	private static PendingIntent launcherIntent;

	private static final Object launcherLock = new Object();

	private static final Object intentLock = new Object();

}
