/*
 * Produces the wide 6x2 widget, a large clock and date over location, current weather, a
 * temperature range and three forecast days, either as a captured Bitmap or as a RemoteViews tree
 * on the same layout resource. Both paths compute colors, shadow type, regular and bold typefaces,
 * the temperature unit and the location time zone from WidgetPrefs and the stored location JSON.
 * Values then go to WidgetViewBinder helpers in a fixed top-to-bottom order. The bitmap path uses
 * fixed short literals and day offsets from its own calendar instant. The RemoteViews path binds
 * from the parsed location, the caller's time and one shared tap intent.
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
 * Builds the wide 6x2 weather widget, either as a bitmap or as RemoteViews.
 */
public final class Weather6x2Layout extends WidgetViewBinder {

    /**
     * Returns null when Resources or the inflater service is unavailable, so no view is inflated
     * in that case.
     */
    public static Bitmap renderBitmap(Context context, WidgetPrefs prefs, ViewGroup parent) {
        Resources res = context.getResources();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (res == null || inflater == null) {
            return null;
        }

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.widget_wide_6x2, parent, false);

        int textColor = getDefaultTextColor(res, prefs.getUnit());
        int textShadowColor = res.getColor(R.color.aio_foreground_shadow);
        int textColorDark = getTextColorOnDark(res, prefs.getUnit());
        ExtendedLocationInfo locationInfo = LocationJson.fromJsonExtended(prefs.getLocation());
        TimeZone timeZone = TimeZones.parseZone(locationInfo == null ? null : locationInfo.getProvider());
        // Anchors the clock, the date and the forecast offsets: day 1 is todayMillis + 86,400,000
        // ms and day 3 is todayMillis + 259,200,000 ms.
        long todayMillis = createCalendar(-1L, timeZone).getTimeInMillis();
        short textShadowType = prefs.getMode();
        Typeface regularTypeface = FontLoader.getTypeface(context);
        Typeface boldTypeface = FontLoader.getBoldTypeface(context);
        int temperatureUnit = WeatherPreferences.getTemperatureUnit(context);

        setWidgetBackgroundView(rootView, getBackgroundDrawable(prefs.getFormat()));

        // The clock uses 70f at 0.9f, larger than the 44f at 1.0f of the 6x1 layout, to fill the
        // taller row.
        updateTimeViews(context, rootView, todayMillis, timeZone, prefs.getStyle(), regularTypeface, getTextColor(res, prefs.getUnit()), textColor, textShadowColor, textColorDark, textShadowType, 70f, 0.9f, 11f, 1.1f);
        updateDateView(context, rootView, todayMillis, timeZone, regularTypeface, textColor, textShadowColor, textColorDark, textShadowType, 14f, 1.1f);
        // The boolean passed here is false where the 6x1 layout passes true; the trailing 25 is
        // the same in both.
        updateLocationView(context, rootView, prefs.getTitle(), regularTypeface, textColor, textShadowColor, textColorDark, textShadowType, 11f, 1.2f, false, 25);
        // The final flag is false here and true in the 6x1 layout; the other trailing arguments
        // are unchanged.
        updateCurrentWeatherViews(context, rootView, (short) 251, temperatureUnit, regularTypeface, textColor, textShadowColor, textColorDark, textShadowType, 19f, 1.1f, 15f, 1.0f, 0, true, false);
        // The range helper receives two fixed literals but no default text color, only the shadow
        // and dark colors.
        updateTemperatureRangeViews(context, rootView, (short) 181, (short) 294, temperatureUnit, regularTypeface, textShadowColor, textColorDark, textShadowType, 14f, 1.1f, true);
        // Forecast text uses 14f and 13f, larger than the 12f and 11f of the 4x1 strip.
        updateForecastDay1Views(context, rootView, todayMillis + DateUtils.DAY_IN_MILLIS, timeZone, (short) 140, (short) 223, temperatureUnit, regularTypeface, boldTypeface, textColor, textShadowColor, textColorDark, textShadowType, 14f, 1.1f, 13f, 1.1f);
        updateForecastDay2Views(context, rootView, todayMillis + DateUtils.DAY_IN_MILLIS * 2, timeZone, (short) 180, (short) 243, temperatureUnit, regularTypeface, boldTypeface, textColor, textShadowColor, textColorDark, textShadowType, 14f, 1.1f, 13f, 1.1f);
        updateForecastDay3Views(context, rootView, todayMillis + DateUtils.DAY_IN_MILLIS * 3, timeZone, (short) -10, (short) 43, temperatureUnit, regularTypeface, boldTypeface, textColor, textShadowColor, textColorDark, textShadowType, 14f, 1.1f, 13f, 1.1f);

        // Capture must run before removeAllViews clears the tree; 720 by 165 is the same width as
        // the 6x1 strip at about twice its height.
        Bitmap out = captureViewBitmap(context, rootView, 720f, 165f, true);
        rootView.removeAllViews();
        return out;
    }

    /**
     * Returns null if Resources is unavailable. Time and date both come from millisLocalTimeNow
     * rather than a computed calendar instant, and appWidgetId only reaches the tap intent.
     */
    public static RemoteViews buildRemoteViews(Context context, WidgetPrefs prefs, int appWidgetId, long millisLocalTimeNow) {
        Resources res = context.getResources();
        if (res == null) {
            return null;
        }

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_wide_6x2);

        int textColor = getDefaultTextColor(res, prefs.getUnit());
        int textShadowColor = res.getColor(R.color.aio_foreground_shadow);
        int textColorDark = getTextColorOnDark(res, prefs.getUnit());
        ExtendedLocationInfo locationInfo = LocationJson.fromJsonExtended(prefs.getLocation());
        TimeZone timeZone = TimeZones.parseZone(locationInfo == null ? null : locationInfo.getProvider());
        short textShadowType = prefs.getMode();
        Typeface regularTypeface = FontLoader.getTypeface(context);
        Typeface boldTypeface = FontLoader.getBoldTypeface(context);
        int temperatureUnit = WeatherPreferences.getTemperatureUnit(context);

        // With no parsed location the intent stays null, and each weather and forecast binder
        // below receives null.
        PendingIntent pendingIntent = null;
        if (locationInfo != null) {
            pendingIntent = AppIntents.createWeatherIntent(context, locationInfo.getFixTime(), appWidgetId);
        }

        setWidgetBackground(rv, getBackgroundDrawable(prefs.getFormat()));

        bindTime(context, rv, millisLocalTimeNow, timeZone, prefs.getStyle(), regularTypeface, getTextColor(res, prefs.getUnit()), textColor, textShadowColor, textColorDark, textShadowType, 70f, 0.9f, 11f, 1.1f);
        // The date binder takes no PendingIntent, like the time binder above it.
        bindDate(context, rv, millisLocalTimeNow, timeZone, regularTypeface, textColor, textShadowColor, textColorDark, textShadowType, 14f, 1.1f);
        bindLocation(context, rv, locationInfo, regularTypeface, textColor, textShadowColor, textColorDark, textShadowType, 11f, 1.2f, false, 25);
        bindCurrentWeather(context, rv, locationInfo, millisLocalTimeNow, timeZone, temperatureUnit, regularTypeface, textColor, textShadowColor, textColorDark, textShadowType, pendingIntent, 19f, 1.1f, 15f, 1.0f, 0, true, false);
        // As on the bitmap path, the range binder gets no default text color.
        bindTemperatureRange(context, rv, locationInfo, temperatureUnit, regularTypeface, textShadowColor, textColorDark, textShadowType, pendingIntent, 14f, 1.1f, true);
        // Only three forecast days are bound, matching the three the bitmap path fills; the
        // binders take no explicit day timestamps.
        bindForecastDay1(context, rv, timeZone, locationInfo, temperatureUnit, regularTypeface, boldTypeface, textColor, textShadowColor, textColorDark, textShadowType, pendingIntent, 14f, 1.1f, 13f, 1.1f);
        bindForecastDay2(context, rv, timeZone, locationInfo, temperatureUnit, regularTypeface, boldTypeface, textColor, textShadowColor, textColorDark, textShadowType, pendingIntent, 14f, 1.1f, 13f, 1.1f);
        bindForecastDay3(context, rv, timeZone, locationInfo, temperatureUnit, regularTypeface, boldTypeface, textColor, textShadowColor, textColorDark, textShadowType, pendingIntent, 14f, 1.1f, 13f, 1.1f);

        return rv;
    }
}
