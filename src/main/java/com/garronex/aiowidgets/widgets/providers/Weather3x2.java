/*
 * Redraws the 3x2 weather widgets and may ask for a fresh location afterwards.
 * updateWeather3x2Widgets captures the current time once, asks Weather3x2Prefs and WidgetUpdater
 * per widget whether the minute key, settings or forecast changed, and hands such widgets to
 * updateWeather3x2Widget. That method saves the settings, renders through WeatherWidget3x2Renderer
 * and, unless the forecast was cached, requests a location update when the stored location needs
 * one.
 */
package com.garronex.aiowidgets.widgets.providers;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.RemoteViews;

import com.garronex.aiowidgets.network.AnalyticsTracker;
import com.garronex.aiowidgets.widgetupdate.WidgetUpdater;
import com.garronex.aiowidgets.location.model.ExtendedLocationInfo;
import com.garronex.aiowidgets.location.model.LocationJson;
import com.garronex.aiowidgets.location.weather.WeatherForecast;
import com.garronex.aiowidgets.layouts.WeatherWidget3x2Renderer;
import com.garronex.aiowidgets.widgets.prefs.AppWidgetSettings;
import com.garronex.aiowidgets.widgets.prefs.Weather3x2Prefs;

public final class Weather3x2 extends BaseWidgetProvider {

    @Override
    protected final int getWidgetType() {
        return 2;
    }

    @Override
    protected final byte getWidgetSize() {
        return 6;
    }

    @Override
    protected final Class getProviderClass() {
        return getClass();
    }

    @Override
    protected final String getProviderName() {
        return "com.garronex.aiowidgets.widgets.WEATHER3x2";
    }

    @Override
    protected final String[] getActions() {
        // Alongside the system time, date, zone and locale broadcasts is the app's own
        // units-changed action.
        return new String[] {
                Intent.ACTION_USER_PRESENT,
                Intent.ACTION_TIMEZONE_CHANGED,
                Intent.ACTION_TIME_CHANGED,
                Intent.ACTION_DATE_CHANGED,
                Intent.ACTION_LOCALE_CHANGED,
                Intent.ACTION_MY_PACKAGE_REPLACED,
                "com.garronex.aiowidgets.UNITS_CHANGED"
        };
    }

    /**
     * A WeatherForecast parcel is merged into each widget's settings; forceLocation redraws all,
     * and cachedForecast skips the follow-up location request.
     */
    public static void updateWeather3x2Widgets(final Context context,
                                               final AppWidgetManager appWidgetManager,
                                               final Parcelable parcel,
                                               final boolean forceLocation,
                                               final boolean cachedForecast,
                                               final int[] appWidgetIds) {
        if (context != null && appWidgetManager != null &&
                appWidgetIds != null && appWidgetIds.length > 0) {
            // One timestamp for the whole batch keeps all widgets consistent with each other.
            final long dateTimeMillis = System.currentTimeMillis();

            for (final int appWidgetId : appWidgetIds) {
                final AppWidgetSettings settings = AppWidgetSettings.load(context, appWidgetId);
                if (settings != null) {
                    final boolean needsTzLoc = Weather3x2Prefs.updateMinuteKey(settings, dateTimeMillis);
                    // The instanceof test also rejects null, so a missing or foreign parcel
                    // becomes a null forecast.
                    final WeatherForecast weatherInfoParams = (parcel != null && parcel instanceof WeatherForecast) ?
                            (WeatherForecast) parcel : null;

                    // Evaluated into variables first, so neither prefs call is skipped by
                    // short-circuiting in the if.
                    final boolean updateRequested = Weather3x2Prefs.applySettings(settings);
                    final boolean forecastChanged = WidgetUpdater.syncWeatherForecast(settings, weatherInfoParams);
                    if (updateRequested || forecastChanged || needsTzLoc || forceLocation) {
                        updateWeather3x2Widget(context, appWidgetManager, settings, appWidgetId,
                                cachedForecast, dateTimeMillis);
                    }
                }
            }
        }
    }

    private static void updateWeather3x2Widget(final Context context,
                                               final AppWidgetManager appWidgetManager,
                                               final AppWidgetSettings settings,
                                               final int appWidgetId,
                                               final boolean cachedForecast,
                                               final long dateTimeMillis) {
        // Persisting before rendering means the stored keys survive a rendering failure.
        settings.save(context);

        // Read from the just-saved settings; this drives the location check after drawing.
        final ExtendedLocationInfo lastLocInfo = LocationJson.fromJsonExtended(settings.getLocation());

        try {
            final RemoteViews remoteViews = WeatherWidget3x2Renderer.buildRemoteViews(context, settings,
                    appWidgetId, dateTimeMillis);
            if (remoteViews != null) {
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }
        } catch (Exception e) {
            // Swallowing the exception lets the caller continue with the remaining widgets.
            AnalyticsTracker.sendException(context, e);
        }

        // Runs after the try, whether or not the views were pushed.
        if (!cachedForecast && WidgetUpdater.needsUpdate(lastLocInfo)) {
            WidgetUpdater.requestLocationUpdate(context, lastLocInfo,
                    "aiowidgets.WeatherReceiver.ACTION");
        }
    }
}
