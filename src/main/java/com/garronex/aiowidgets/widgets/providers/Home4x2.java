/*
 * Refreshes a batch of larger home widgets that combine the time, battery level and weather in one
 * view. Each widget goes through load, minute-key update, settings apply and forecast sync. Any
 * reported change, or deviceChanged, leads to a save and a rebuild by the 4x2 renderer, and
 * possibly a location update for that widget.
 */
package com.garronex.aiowidgets.widgets.providers;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Parcelable;
import android.widget.RemoteViews;

import com.garronex.aiowidgets.device.DeviceInfo;
import com.garronex.aiowidgets.network.AnalyticsTracker;
import com.garronex.aiowidgets.widgetupdate.WidgetUpdater;
import com.garronex.aiowidgets.location.model.ExtendedLocationInfo;
import com.garronex.aiowidgets.location.model.LocationJson;
import com.garronex.aiowidgets.location.weather.WeatherForecast;
import com.garronex.aiowidgets.layouts.HomeWidget4x2Renderer;
import com.garronex.aiowidgets.widgets.prefs.Home4x2Prefs;
import com.garronex.aiowidgets.widgets.prefs.AppWidgetSettings;

public final class Home4x2 extends BaseWidgetProvider {
	/**
	 * Same flow as Home, using Home4x2Prefs. Battery level is read once and shared by
	 * all widgets in the batch.
	 */
	public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, Parcelable parcelable, boolean deviceChanged, boolean skipLocationUpdates, int[] widgetIds) {
		// Any null argument or an empty ID array makes the call a no-op.
		if (context != null && appWidgetManager != null && widgetIds != null && widgetIds.length > 0) {
			long now = System.currentTimeMillis();
			int batteryLevel = DeviceInfo.getBatteryPercent(context, Integer.MIN_VALUE);

			for (int appWidgetId : widgetIds) {
				AppWidgetSettings widgetPrefs = AppWidgetSettings.load(context, appWidgetId);
				if (widgetPrefs != null) {
					
					// The key is updated before the settings are applied, and its result is one of
					// the four change flags tested below.
					boolean timeChanged = Home4x2Prefs.updateMinuteCountKey(widgetPrefs, now, batteryLevel);

					WeatherForecast forecast = null;
					// Any parcelable other than a WeatherForecast leaves forecast null.
					if (parcelable != null && parcelable instanceof WeatherForecast)
						forecast = (WeatherForecast)parcelable;

					boolean settingsChanged = Home4x2Prefs.applySettings(widgetPrefs);
					boolean forecastChanged = WidgetUpdater.syncWeatherForecast(widgetPrefs, forecast);

					// If no flag is set, the widget keeps its current image and no location update
					// is requested.
					if ( settingsChanged || forecastChanged || timeChanged || deviceChanged) {
						widgetPrefs.save(context);
						// Parsed from the saved location string for the update check below.
						ExtendedLocationInfo locationInfo = LocationJson.fromJsonExtended(widgetPrefs.getLocation());
						try {
							// Rendering and push errors are reported to analytics, so one failing
							// widget does not stop the loop.
							RemoteViews remoteViews = HomeWidget4x2Renderer.buildRemoteViews(context, widgetPrefs, appWidgetId, now, batteryLevel);
							if (remoteViews != null) appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
						}
						catch (Exception e) { AnalyticsTracker.sendException(context, e); }
						// Skipped entirely when skipLocationUpdates is true.
						if (!skipLocationUpdates && WidgetUpdater.needsUpdate(locationInfo)) WidgetUpdater.requestLocationUpdate(context, locationInfo, "aiowidgets.WeatherReceiver.ACTION");
					}
				}
			}
		}
	}


	@Override protected final String[] getActions() { return new String[]{"android.intent.action.USER_PRESENT", "android.intent.action.TIMEZONE_CHANGED", "android.intent.action.TIME_SET", "android.intent.action.DATE_CHANGED", "android.intent.action.LOCALE_CHANGED", "android.intent.action.MY_PACKAGE_REPLACED", "com.garronex.aiowidgets.UNITS_CHANGED"}; }
	@Override protected final int getWidgetType() { return 2; }
	@Override protected final Class getProviderClass() { return Home4x2.class; }
	@Override protected final String getProviderName() { return "com.garronex.aiowidgets.widgets.HOME4x2"; }
	/**
	 * Differs from the other home providers in the size code returned here.
	 */
	@Override protected final byte getWidgetSize() { return 4; }
}
