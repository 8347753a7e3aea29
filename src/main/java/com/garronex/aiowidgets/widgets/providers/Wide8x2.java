/*
 * Weather provider for the 8x2 widget. Its type of 2 routes weather-updated broadcasts here, and
 * its action list adds time, date, locale, unlock, package-replace and unit-change events.
 * updateWidgets loads each widget's settings, syncs them with the time and the forecast, and
 * redraws only when something changed or a redraw is forced. updateWidget saves the settings,
 * pushes the built RemoteViews, and may then request a location update.
 */
package com.garronex.aiowidgets.widgets.providers;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.RemoteViews;

import com.garronex.aiowidgets.layouts.Weather8x2Layout;
import com.garronex.aiowidgets.location.model.ExtendedLocationInfo;
import com.garronex.aiowidgets.location.model.LocationJson;
import com.garronex.aiowidgets.location.weather.WeatherForecast;
import com.garronex.aiowidgets.network.AnalyticsTracker;
import com.garronex.aiowidgets.widgetupdate.WidgetUpdater;
import com.garronex.aiowidgets.widgets.prefs.AppWidgetSettings;
import com.garronex.aiowidgets.widgets.prefs.Wide8x2Prefs;

public final class Wide8x2 extends BaseWidgetProvider {
	
	@Override
	protected final String[] getActions() {
		// USER_PRESENT, TIME_CHANGED, LOCALE_CHANGED and MY_PACKAGE_REPLACED are base-class
		// refresh actions and force a redraw. The timezone, date and units actions dispatch with
		// both flags false.
		return new String[] { Intent.ACTION_USER_PRESENT, Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED,             
                Intent.ACTION_LOCALE_CHANGED, Intent.ACTION_MY_PACKAGE_REPLACED, "com.garronex.aiowidgets.UNITS_CHANGED" };
	}

	@Override
	protected final int getWidgetType() {
		return 2;
	}
	
	@Override
	protected final Class getProviderClass() {
		return Wide8x2.class;
	}
	
	@Override
	protected final String getProviderName() {
		return "com.garronex.aiowidgets.widgets.WIDE8x2";
	}

	@Override
	protected final byte getWidgetSize() {
		return 10;
	}
	
	/**
	 * Redraws each of the given widgets whose settings changed, whose forecast is stale or expired,
	 * or every one of them when forceRefresh is set.
	 *
	 * @param forecast a forecast if one is available, else null.
	 * @param forceRefresh redraw the widgets even if nothing changed.
	 * @param refresh when false, a location refresh is requested for widgets whose location needs one.
	 * @param appWidgetIds the widgets to check.
	 */
	public static void updateWidgets(Context mAppContext, AppWidgetManager mgr, Parcelable forecast, boolean forceRefresh, boolean refresh, final int[] appWidgetIds) {

		if(mAppContext==null || mgr==null || appWidgetIds==null || appWidgetIds.length==0) return;
		// A single timestamp serves the whole batch, so the minute key and the layout of each
		// widget see the same time.
		final long now = System.currentTimeMillis();

        for(int appWidgetId: appWidgetIds) {
            final AppWidgetSettings settings = AppWidgetSettings.load(mAppContext, appWidgetId);
            if(settings==null) continue;
            final boolean emptyForecast = Wide8x2Prefs.updateMinuteKey(settings, now);
            // A parcel of any other type is treated as no forecast.
            WeatherForecast fore = forecast!= null && (forecast instanceof WeatherForecast) ? (WeatherForecast) forecast : null;
            boolean changed = Wide8x2Prefs.applySettings(settings);
            boolean stale = WidgetUpdater.syncWeatherForecast(settings, fore);
            // All three settings calls above run for every loaded widget before this test, even
            // when forceRefresh alone would decide it.
            if(changed || stale || emptyForecast || forceRefresh)
            	updateWidget(mAppContext, mgr, settings, appWidgetId, refresh, now);
        }
		
	}

    private static void updateWidget(final Context mAppContext, final AppWidgetManager mgr, final AppWidgetSettings settings, int appWidgetId, final boolean refresh, final long now) {

        // Settings are saved before the views are built, so synced values persist even if the
        // layout throws.
        settings.save(mAppContext);

        final ExtendedLocationInfo loc = LocationJson.fromJsonExtended(settings.getLocation());

        // A failure in building or pushing the views is reported but does not stop the location
        // check below.
        try {
            final RemoteViews rv = Weather8x2Layout.buildRemoteViews(mAppContext, settings, appWidgetId, now);
            if(rv!=null) mgr.updateAppWidget(appWidgetId, rv);
        } catch(Exception e) {
            AnalyticsTracker.sendException(mAppContext, e);
        }

        // The location request is skipped when refresh is true or when the stored location does
        // not need an update.
        if(!refresh && WidgetUpdater.needsUpdate(loc)) {                        
            WidgetUpdater.requestLocationUpdate(mAppContext, loc, "aiowidgets.WeatherReceiver.ACTION");
        }
    }

}
