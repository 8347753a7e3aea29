/*
 * Refreshes a batch of single-row home widgets. It follows the same per-widget steps as the other
 * home providers but reads no battery level: the minute key is updated from the current time
 * alone, and the renderer gets only the time. Changed widgets are saved and rebuilt, and they may
 * request a location update through the weather receiver action.
 */
package com.garronex.aiowidgets.widgets.providers;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Parcelable;
import android.widget.RemoteViews;

import com.garronex.aiowidgets.network.AnalyticsTracker;
import com.garronex.aiowidgets.widgetupdate.WidgetUpdater;
import com.garronex.aiowidgets.location.model.ExtendedLocationInfo;
import com.garronex.aiowidgets.location.model.LocationJson;
import com.garronex.aiowidgets.location.weather.WeatherForecast;
import com.garronex.aiowidgets.layouts.HomeWidget4x1Renderer;
import com.garronex.aiowidgets.widgets.prefs.AppWidgetSettings;
import com.garronex.aiowidgets.widgets.prefs.Home4x1Prefs;

public final class Home4x1 extends BaseWidgetProvider {

    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, Parcelable parcelable, boolean deviceChanged, boolean skipLocationUpdates, int[] widgetIds) {
        // Any null argument or an empty ID array makes the call a no-op; one timestamp is shared
        // by all widgets in the batch.
        if (context != null && appWidgetManager != null && widgetIds != null && widgetIds.length > 0) {
            long now = System.currentTimeMillis();

            for (int appWidgetId : widgetIds) {
                AppWidgetSettings widgetPrefs = AppWidgetSettings.load(context, appWidgetId);
                if (widgetPrefs != null) {
                    boolean clockChanged = Home4x1Prefs.updateMinuteKey(widgetPrefs, now);
                    WeatherForecast forecast = null;
                    // Only a WeatherForecast is used; any other parcelable leaves forecast null.
                    if (parcelable != null && parcelable instanceof WeatherForecast)
                        forecast = (WeatherForecast)parcelable;

                    boolean settingsChanged = Home4x1Prefs.applySettings(widgetPrefs);
                    boolean forecastChanged = WidgetUpdater.syncWeatherForecast(widgetPrefs, forecast);

                    // Both sides of | are plain booleans, so the result matches ||; an unchanged
                    // widget is neither saved nor redrawn.
                    if (settingsChanged || forecastChanged || clockChanged | deviceChanged) {
                        widgetPrefs.save(context);
                        // Parsed from the location as just saved.
                        ExtendedLocationInfo locationInfo = LocationJson.fromJsonExtended(widgetPrefs.getLocation());
                        try {
                            RemoteViews remoteViews = HomeWidget4x1Renderer.buildRemoteViews(context, widgetPrefs, appWidgetId, now);
                            // A null RemoteViews skips the push; exceptions are reported, so the
                            // next widget still gets processed.
                            if (remoteViews != null) appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                        } catch (Exception e) { AnalyticsTracker.sendException(context, e); }

                        // Requested per widget, and only when the caller allows location updates.
                        if (!skipLocationUpdates && WidgetUpdater.needsUpdate(locationInfo)) WidgetUpdater.requestLocationUpdate(context, locationInfo, "aiowidgets.WeatherReceiver.ACTION");
                    }
                }
            }
        }
    }


    @Override protected final String[] getActions() { return new String[]{"android.intent.action.USER_PRESENT", "android.intent.action.TIMEZONE_CHANGED", "android.intent.action.TIME_SET", "android.intent.action.DATE_CHANGED", "android.intent.action.LOCALE_CHANGED", "android.intent.action.MY_PACKAGE_REPLACED", "com.garronex.aiowidgets.UNITS_CHANGED"}; }
    @Override protected final int getWidgetType() { return 2; }
    @Override protected final Class getProviderClass() { return Home4x1.class; }
    @Override protected final String getProviderName() { return "com.garronex.aiowidgets.widgets.HOME4x1"; }
    /**
     * Shares widget type 2 with the other home providers and differs only in the size code.
     */
    @Override protected final byte getWidgetSize() { return 3; }
}
