/*
 * Refreshes a batch of home widgets that combine time, battery level and weather. For each widget
 * it loads the settings, updates the minute key from the current time and battery level, applies
 * the settings and merges in any WeatherForecast passed in. When any of these steps or
 * deviceChanged reports a change, it saves the settings and rebuilds the widget from them. It may
 * then request a location update for that widget alone.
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
import com.garronex.aiowidgets.layouts.HomeWidgetRenderer;
import com.garronex.aiowidgets.widgets.prefs.AppWidgetSettings;
import com.garronex.aiowidgets.widgets.prefs.HomePrefs;

public final class Home extends BaseWidgetProvider {
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, Parcelable parcelable, boolean deviceChanged, boolean skipLocationUpdates, int[] widgetIds) {
        // Any null argument or an empty ID array makes the call a no-op; the time and battery
        // level are read once and shared by the whole batch.
        if (context != null && appWidgetManager != null && widgetIds != null && widgetIds.length > 0) {
            long now = System.currentTimeMillis();
            int batteryLevel = DeviceInfo.getBatteryPercent(context, Integer.MIN_VALUE);

            for (int appWidgetId : widgetIds) {
                AppWidgetSettings widgetPrefs = AppWidgetSettings.load(context, appWidgetId);
                if (widgetPrefs != null) {

                    boolean weatherChanged = HomePrefs.updateMinuteCountKey(widgetPrefs, now, batteryLevel);

                    WeatherForecast forecast = null;
                    // A parcelable of any other type leaves forecast null for the sync.
                    if (parcelable != null && parcelable instanceof WeatherForecast)
                        forecast = (WeatherForecast)parcelable;

                    boolean settingsChanged = HomePrefs.applySettings(widgetPrefs);
                    boolean forecastChanged = WidgetUpdater.syncWeatherForecast(widgetPrefs, forecast);

                    // Widgets with no change are neither saved, redrawn nor checked for a location
                    // update.
                    if (settingsChanged || forecastChanged || weatherChanged || deviceChanged) {
                        widgetPrefs.save(context);
                        // Parsed after saving, so it reflects the settings as just stored.
                        ExtendedLocationInfo locationInfo = LocationJson.fromJsonExtended(widgetPrefs.getLocation());
                        try {
                            RemoteViews remoteViews = HomeWidgetRenderer.buildRemoteViews(context, widgetPrefs, appWidgetId, now, batteryLevel);
                            // A null RemoteViews skips the push; rendering or update errors go to
                            // analytics, so the loop carries on with the next widget.
                            if (remoteViews != null) appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                        } catch (Exception e) {
                            AnalyticsTracker.sendException(context, e);
                        }
                        // Unlike Clock, the request is made per widget, so several stale widgets
                        // in one batch can each send one.
                        if (!skipLocationUpdates && WidgetUpdater.needsUpdate(locationInfo)) WidgetUpdater.requestLocationUpdate(context, locationInfo, "aiowidgets.WeatherReceiver.ACTION");
                    }
                }
            }
        }
    }


    @Override protected final String[] getActions() { return new String[]{"android.intent.action.USER_PRESENT", "android.intent.action.TIMEZONE_CHANGED", "android.intent.action.TIME_SET", "android.intent.action.DATE_CHANGED", "android.intent.action.LOCALE_CHANGED", "android.intent.action.MY_PACKAGE_REPLACED", "com.garronex.aiowidgets.UNITS_CHANGED"}; }
    @Override protected final int getWidgetType() { return 2; }
    @Override protected final Class getProviderClass() { return Home.class; }
    @Override protected final String getProviderName() { return "com.garronex.aiowidgets.widgets.HOME"; }
    @Override protected final byte getWidgetSize() { return 2; }
}
