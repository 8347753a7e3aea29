/*
 * Produces the 4x1 weather widget in two forms that share one layout resource: a Bitmap drawn from
 * a locally inflated view tree, and a RemoteViews tree for the widget host. Both paths derive the
 * same colors, shadow type, typefaces, temperature unit and time zone from WidgetPrefs and the
 * stored location JSON. They then fill the location, current-conditions and four forecast-day
 * slots through helpers inherited from WidgetViewBinder. The bitmap path passes fixed short
 * literals and day offsets from its own calendar. The RemoteViews path hands the parsed location,
 * the caller's current time and one tap PendingIntent to the bind helpers.
 */
package com.garronex.aiowidgets.layouts;

import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.device.AppIntents;
import com.garronex.aiowidgets.preferences.WeatherPreferences;
import com.garronex.aiowidgets.text.FontLoader;
import com.garronex.aiowidgets.time.TimeZones;
import com.garronex.aiowidgets.location.model.ExtendedLocationInfo;
import com.garronex.aiowidgets.location.model.LocationJson;
import com.garronex.aiowidgets.widgets.prefs.WidgetPrefs;

import java.util.TimeZone;

/**
 * Builds the 4x1 weather widget, either as a bitmap or as RemoteViews.
 */
public final class Weather4x1Layout extends WidgetViewBinder {

    /**
     * Returns null without rendering when either Resources or the layout inflater service is
     * unavailable, so callers must handle a null Bitmap.
     */
    public static Bitmap renderBitmap(Context context, WidgetPrefs prefs, ViewGroup parent) {
        Resources res = context.getResources();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (res == null || inflater == null) {
            return null;
        }

        // Inflating against parent with attachToRoot false lets the parent supply layout
        // parameters without adding the tree to it, so the tree stays local to this call.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.widget_weather_4x1, parent, false);

        int textColor = getDefaultTextColor(res, prefs.getUnit());
        int textShadowColor = res.getColor(R.color.aio_foreground_shadow);
        int textColorDark = getTextColorOnDark(res, prefs.getUnit());
        short textShadowType = prefs.getMode();
        ExtendedLocationInfo locationInfo = LocationJson.fromJsonExtended(prefs.getLocation());
        // The zone is parsed from the location's provider value, or from null when the location
        // JSON yields no object; every time-based slot below uses this one zone.
        TimeZone timeZone = TimeZones.parseZone(locationInfo == null ? null : locationInfo.getProvider());
        // Forecast slots are offset from this instant by whole days: day 1 is todayMillis +
        // 86,400,000 ms and day 4 is todayMillis + 345,600,000 ms.
        long todayMillis = createCalendar(-1L, timeZone).getTimeInMillis();
        Typeface regularTypeface = FontLoader.getTypeface(context);
        Typeface boldTypeface = FontLoader.getBoldTypeface(context);
        int temperatureUnit = WeatherPreferences.getTemperatureUnit(context);

        setWidgetBackgroundView(rootView, getBackgroundDrawable(prefs.getFormat()));

        // The location label takes getTextColor while the other slots take getDefaultTextColor,
        // and its text comes from the prefs title rather than from locationInfo.
        updateLocationView(context, rootView, prefs.getTitle(), regularTypeface, getTextColor(res, prefs.getUnit()), textShadowColor, textColorDark, textShadowType, 11f, 1.2f, true, 22);
        // Weather values on this path are fixed literals rather than fields of locationInfo, which
        // is used here only to pick the time zone.
        updateWeatherIconViews(context, rootView, (short) 251, temperatureUnit, regularTypeface, textColor, textShadowColor, textColorDark, textShadowType, 14f, 1.1f, true);
        updateForecastDay1Views(context, rootView, todayMillis + DateUtils.DAY_IN_MILLIS, timeZone, (short) 140, (short) 223, temperatureUnit, regularTypeface, boldTypeface, textColor, textShadowColor, textColorDark, textShadowType, 12f, 1.1f, 11f, 1.1f);
        updateForecastDay2Views(context, rootView, todayMillis + DateUtils.DAY_IN_MILLIS * 2, timeZone, (short) 180, (short) 243, temperatureUnit, regularTypeface, boldTypeface, textColor, textShadowColor, textColorDark, textShadowType, 12f, 1.1f, 11f, 1.1f);
        updateForecastDay3Views(context, rootView, todayMillis + DateUtils.DAY_IN_MILLIS * 3, timeZone, (short) -10, (short) 43, temperatureUnit, regularTypeface, boldTypeface, textColor, textShadowColor, textColorDark, textShadowType, 12f, 1.1f, 11f, 1.1f);
        updateForecastDay4Views(context, rootView, todayMillis + DateUtils.DAY_IN_MILLIS * 4, timeZone, (short) 20, (short) 61, temperatureUnit, regularTypeface, boldTypeface, textColor, textShadowColor, textColorDark, textShadowType, 12f, 1.1f, 11f, 1.1f);

        // The capture must run before removeAllViews, because the bitmap is drawn from the
        // populated tree; 480 by 75 gives the strip a 6.4 to 1 aspect.
        Bitmap out = captureViewBitmap(context, rootView, 480f, 75f, true);
        rootView.removeAllViews();
        return out;
    }

    /**
     * Returns null when Resources is unavailable; otherwise builds a RemoteViews keyed by this
     * package and layout so the host process can inflate it. millisLocalTimeNow drives the
     * current-weather slot, and appWidgetId reaches only the tap intent.
     */
    public static RemoteViews buildRemoteViews(Context context, WidgetPrefs prefs, int appWidgetId, long millisLocalTimeNow) {
        Resources res = context.getResources();
        if (res == null) {
            return null;
        }

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_weather_4x1);

        int textColor = getDefaultTextColor(res, prefs.getUnit());
        int textShadowColor = res.getColor(R.color.aio_foreground_shadow);
        int textColorDark = getTextColorOnDark(res, prefs.getUnit());
        ExtendedLocationInfo locationInfo = LocationJson.fromJsonExtended(prefs.getLocation());
        TimeZone timeZone = TimeZones.parseZone(locationInfo == null ? null : locationInfo.getProvider());
        short textShadowType = prefs.getMode();
        Typeface regularTypeface = FontLoader.getTypeface(context);
        Typeface boldTypeface = FontLoader.getBoldTypeface(context);
        int temperatureUnit = WeatherPreferences.getTemperatureUnit(context);

        // Without a parsed location no intent is created, and every bind call below that takes an
        // intent receives null.
        PendingIntent pendingIntent = null;
        if (locationInfo != null) {
            pendingIntent = AppIntents.createWeatherIntent(context, locationInfo.getFixTime(), appWidgetId);
        }

        setWidgetBackground(rv, getBackgroundDrawable(prefs.getFormat()));

        // Unlike the bitmap path, the location slot is bound from locationInfo, which may be null,
        // instead of from the prefs title.
        bindLocation(context, rv, locationInfo, regularTypeface, getTextColor(res, prefs.getUnit()), textShadowColor, textColorDark, textShadowType, 11f, 1.2f, true, 22);
        bindCurrentWeatherCompact(context, rv, locationInfo, millisLocalTimeNow, timeZone, temperatureUnit, regularTypeface, textColor, textShadowColor, textColorDark, textShadowType, pendingIntent, 14f, 1.1f, true);
        // Forecast binders receive no day timestamp here, only the zone and locationInfo, whereas
        // the bitmap path passes explicit day offsets.
        bindForecastDay1(context, rv, timeZone, locationInfo, temperatureUnit, regularTypeface, boldTypeface, textColor, textShadowColor, textColorDark, textShadowType, pendingIntent, 12f, 1.1f, 11f, 1.1f);
        bindForecastDay2(context, rv, timeZone, locationInfo, temperatureUnit, regularTypeface, boldTypeface, textColor, textShadowColor, textColorDark, textShadowType, pendingIntent, 12f, 1.1f, 11f, 1.1f);
        bindForecastDay3(context, rv, timeZone, locationInfo, temperatureUnit, regularTypeface, boldTypeface, textColor, textShadowColor, textColorDark, textShadowType, pendingIntent, 12f, 1.1f, 11f, 1.1f);
        bindForecastDay4(context, rv, timeZone, locationInfo, temperatureUnit, regularTypeface, boldTypeface, textColor, textShadowColor, textColorDark, textShadowType, pendingIntent, 12f, 1.1f, 11f, 1.1f);

        return rv;
    }
}
