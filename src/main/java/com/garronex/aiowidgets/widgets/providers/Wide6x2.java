/*
 * Redraws the wide 6x2 weather widgets and may request a new location after drawing.
 * updateWide6x2Widgets takes one timestamp, has Wide6x2Prefs and WidgetUpdater decide per widget
 * whether the minute key, settings or forecast changed, and sends those widgets to
 * updateWide6x2Widget. That method saves the settings, renders through Weather6x2Layout, then,
 * unless the forecast is marked cached, asks for a location update when the stored location needs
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
import com.garronex.aiowidgets.layouts.Weather6x2Layout;
import com.garronex.aiowidgets.widgets.prefs.AppWidgetSettings;
import com.garronex.aiowidgets.widgets.prefs.Wide6x2Prefs;

public final class Wide6x2 extends BaseWidgetProvider {

    @Override
    protected final int getWidgetType() {
        return 2;
    }

    @Override
    protected final byte getWidgetSize() {
        return 9;
    }

    @Override
    protected final Class getProviderClass() {
        return getClass();
    }

    @Override
    protected final String getProviderName() {
        return "com.garronex.aiowidgets.widgets.WIDE6x2";
    }

    @Override
    protected final String[] getActions() {
        // Besides the standard time and locale broadcasts, the app's units-changed action triggers
        // updates.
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
     * forceLocation forces a redraw of every loaded widget; cachedForecast stops the location
     * request that would follow.
     */
    public static void updateWide6x2Widgets(final Context context,
                                            final AppWidgetManager appWidgetManager,
                                            final Parcelable parcel,
                                            final boolean forceLocation,
                                            final boolean cachedForecast,
                                            final int[] appWidgetIds) {
        if (context != null && appWidgetManager != null &&
                appWidgetIds != null && appWidgetIds.length > 0) {
            // One instant for the batch, so minute keys and drawn times agree across widgets.
            final long dateTimeMillis = System.currentTimeMillis();

            for (final int appWidgetId : appWidgetIds) {
                final AppWidgetSettings settings = AppWidgetSettings.load(context, appWidgetId);
                if (settings != null) {
                    final boolean needsTzLoc = Wide6x2Prefs.updateMinuteKey(settings, dateTimeMillis);
                    // Parcels of any other type, or null, give syncWeatherForecast a null
                    // forecast.
                    final WeatherForecast weatherInfoParams = (parcel != null && parcel instanceof WeatherForecast) ?
                            (WeatherForecast) parcel : null;

                    // Stored before the if so short-circuiting never skips either prefs call.
                    final boolean updateRequested = Wide6x2Prefs.applySettings(settings);
                    final boolean forecastChanged = WidgetUpdater.syncWeatherForecast(settings, weatherInfoParams);
                    if (updateRequested || forecastChanged || needsTzLoc || forceLocation) {
                        updateWide6x2Widget(context, appWidgetManager, settings, appWidgetId,
                                cachedForecast, dateTimeMillis);
                    }
                }
            }
        }
    }

    private static void updateWide6x2Widget(final Context context,
                                            final AppWidgetManager appWidgetManager,
                                            final AppWidgetSettings settings,
                                            final int appWidgetId,
                                            final boolean cachedForecast,
                                            final long dateTimeMillis) {
        // Saving first keeps minute key and forecast even if the views cannot be built.
        settings.save(context);

        // Built from the saved settings and checked after drawing.
        final ExtendedLocationInfo lastLocInfo = LocationJson.fromJsonExtended(settings.getLocation());

        try {
            final RemoteViews remoteViews = Weather6x2Layout.buildRemoteViews(context, settings,
                    appWidgetId, dateTimeMillis);
            if (remoteViews != null) {
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }
        } catch (Exception e) {
            // Reported, not rethrown; execution goes on to the location check.
            AnalyticsTracker.sendException(context, e);
        }

        // cachedForecast true suppresses the request even when needsUpdate reports the location is
        // due.
        if (!cachedForecast && WidgetUpdater.needsUpdate(lastLocInfo)) {
            WidgetUpdater.requestLocationUpdate(context, lastLocInfo,
                    "aiowidgets.WeatherReceiver.ACTION");
        }
    }
}
