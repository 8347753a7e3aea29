/*
 * Produces the wide 8x2 widget, the largest of these layouts, combining the clock, date, location,
 * current weather and temperature range of the 6x2 layout with the humidity, wind, precipitation
 * and cloudiness slots of the 6x1 layout and four forecast days. It yields either a captured
 * Bitmap or a RemoteViews tree on the same layout resource. Both paths first derive colors, shadow
 * type, regular and bold typefaces, the temperature unit and the location time zone from
 * WidgetPrefs and the stored location JSON. The bitmap path then fills slots with fixed short
 * literals and day offsets from its own calendar instant. The RemoteViews path binds from the
 * parsed location, the caller's time and one tap PendingIntent shared by every weather slot.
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
 * Builds the wide 8x2 weather widget, either as a bitmap or as RemoteViews.
 */
public final class Weather8x2Layout extends WidgetViewBinder {

    /**
     * Returns null when Resources or the inflater service is missing; nothing is inflated in that
     * case.
     */
    public static Bitmap renderBitmap(Context context, WidgetPrefs prefs, ViewGroup parent) {
        Resources res = context.getResources();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (res == null || inflater == null) {
            return null;
        }

        // Inflated with attachToRoot false, so parent only supplies layout parameters and the tree
        // is not added to it.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.widget_wide_8x2, parent, false);

        int textColor = getDefaultTextColor(res, prefs.getUnit());
        int textShadowColor = res.getColor(R.color.aio_foreground_shadow);
        int textColorDark = getTextColorOnDark(res, prefs.getUnit());
        ExtendedLocationInfo locationInfo = LocationJson.fromJsonExtended(prefs.getLocation());
        // The provider value of the parsed location selects the zone; when parsing yields null,
        // parseZone receives null.
        TimeZone timeZone = TimeZones.parseZone(locationInfo == null ? null : locationInfo.getProvider());
        // Anchors the clock, the date and four forecast offsets: day 1 is todayMillis + 86,400,000
        // ms and day 4 is todayMillis + 345,600,000 ms.
        long todayMillis = createCalendar(-1L, timeZone).getTimeInMillis();
        short textShadowType = prefs.getMode();
        Typeface regularTypeface = FontLoader.getTypeface(context);
        Typeface boldTypeface = FontLoader.getBoldTypeface(context);
        int temperatureUnit = WeatherPreferences.getTemperatureUnit(context);

        setWidgetBackgroundView(rootView, getBackgroundDrawable(prefs.getFormat()));

        // Clock, date, location and current weather use the same sizes and flags as the 6x2
        // layout.
        updateTimeViews(context, rootView, todayMillis, timeZone, prefs.getStyle(), regularTypeface, getTextColor(res, prefs.getUnit()), textColor, textShadowColor, textColorDark, textShadowType, 70f, 0.9f, 11f, 1.1f);
        updateDateView(context, rootView, todayMillis, timeZone, regularTypeface, textColor, textShadowColor, textColorDark, textShadowType, 14f, 1.1f);
        updateLocationView(context, rootView, prefs.getTitle(), regularTypeface, textColor, textShadowColor, textColorDark, textShadowType, 11f, 1.2f, false, 25);
        updateCurrentWeatherViews(context, rootView, (short) 251, temperatureUnit, regularTypeface, textColor, textShadowColor, textColorDark, textShadowType, 19f, 1.1f, 15f, 1.0f, 0, true, false);
        updateTemperatureRangeViews(context, rootView, (short) 181, (short) 294, temperatureUnit, regularTypeface, textShadowColor, textColorDark, textShadowType, 14f, 1.1f, true);
        // The condition slots get the same literals, units and sizes as the 6x1 layout, so a
        // change there should be mirrored here to keep previews alike.
        updateHumidityViews(context, rootView, regularTypeface, (short) 350, textColor, textShadowColor, textColorDark, textShadowType, 12f, 1.1f, true);
        updateWindViews(context, rootView, regularTypeface, (short) 62, WeatherPreferences.getWindspeedUnit(context), textColor, textShadowColor, textColorDark, textShadowType, 12f, 1.1f, true);
        updatePrecipitationViews(context, rootView, regularTypeface, (short) 1, WeatherPreferences.getPrecipitationUnit(context), textColor, textShadowColor, textColorDark, textShadowType, 12f, 1.1f, true);
        updateCloudinessViews(context, rootView, regularTypeface, (short) 122, textColor, textShadowColor, textColorDark, textShadowType, 12f, 1.1f, true);
        // Forecast text uses 14f and 13f as in 6x2, but this layout fills a fourth day.
        updateForecastDay1Views(context, rootView, todayMillis + DateUtils.DAY_IN_MILLIS, timeZone, (short) 140, (short) 223, temperatureUnit, regularTypeface, boldTypeface, textColor, textShadowColor, textColorDark, textShadowType, 14f, 1.1f, 13f, 1.1f);
        updateForecastDay2Views(context, rootView, todayMillis + DateUtils.DAY_IN_MILLIS * 2, timeZone, (short) 180, (short) 243, temperatureUnit, regularTypeface, boldTypeface, textColor, textShadowColor, textColorDark, textShadowType, 14f, 1.1f, 13f, 1.1f);
        updateForecastDay3Views(context, rootView, todayMillis + DateUtils.DAY_IN_MILLIS * 3, timeZone, (short) -10, (short) 43, temperatureUnit, regularTypeface, boldTypeface, textColor, textShadowColor, textColorDark, textShadowType, 14f, 1.1f, 13f, 1.1f);
        updateForecastDay4Views(context, rootView, todayMillis + DateUtils.DAY_IN_MILLIS * 4, timeZone, (short) 20, (short) 61, temperatureUnit, regularTypeface, boldTypeface, textColor, textShadowColor, textColorDark, textShadowType, 14f, 1.1f, 13f, 1.1f);

        // Capture precedes removeAllViews, since the bitmap is drawn from the filled tree; 960 by
        // 195 is about a 4.9 to 1 aspect.
        Bitmap out = captureViewBitmap(context, rootView, 960f, 195f, true);
        rootView.removeAllViews();
        return out;
    }

    /**
     * Returns null if Resources is unavailable. The time, date and current-weather slots all take
     * millisLocalTimeNow, and appWidgetId reaches only the tap intent.
     */
    public static RemoteViews buildRemoteViews(Context context, WidgetPrefs prefs, int appWidgetId, long millisLocalTimeNow) {
        Resources res = context.getResources();
        if (res == null) {
            return null;
        }

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_wide_8x2);

        int textColor = getDefaultTextColor(res, prefs.getUnit());
        int textShadowColor = res.getColor(R.color.aio_foreground_shadow);
        int textColorDark = getTextColorOnDark(res, prefs.getUnit());
        ExtendedLocationInfo locationInfo = LocationJson.fromJsonExtended(prefs.getLocation());
        TimeZone timeZone = TimeZones.parseZone(locationInfo == null ? null : locationInfo.getProvider());
        short textShadowType = prefs.getMode();
        Typeface regularTypeface = FontLoader.getTypeface(context);
        Typeface boldTypeface = FontLoader.getBoldTypeface(context);
        int temperatureUnit = WeatherPreferences.getTemperatureUnit(context);

        // If the location JSON does not parse, pendingIntent stays null and every weather binder
        // below receives null.
        PendingIntent pendingIntent = null;
        if (locationInfo != null) {
            pendingIntent = AppIntents.createWeatherIntent(context, locationInfo.getFixTime(), appWidgetId);
        }

        setWidgetBackground(rv, getBackgroundDrawable(prefs.getFormat()));

        // The time and date binders receive no intent, unlike the weather and forecast binders.
        bindTime(context, rv, millisLocalTimeNow, timeZone, prefs.getStyle(), regularTypeface, getTextColor(res, prefs.getUnit()), textColor, textShadowColor, textColorDark, textShadowType, 70f, 0.9f, 11f, 1.1f);
        bindDate(context, rv, millisLocalTimeNow, timeZone, regularTypeface, textColor, textShadowColor, textColorDark, textShadowType, 14f, 1.1f);
        bindLocation(context, rv, locationInfo, regularTypeface, textColor, textShadowColor, textColorDark, textShadowType, 11f, 1.2f, false, 25);
        bindCurrentWeather(context, rv, locationInfo, millisLocalTimeNow, timeZone, temperatureUnit, regularTypeface, textColor, textShadowColor, textColorDark, textShadowType, pendingIntent, 19f, 1.1f, 15f, 1.0f, 0, true, false);
        bindTemperatureRange(context, rv, locationInfo, temperatureUnit, regularTypeface, textShadowColor, textColorDark, textShadowType, pendingIntent, 14f, 1.1f, true);
        // Wind and precipitation units are read from WeatherPreferences on each build, so a unit
        // change shows at the next rebuild.
        bindHumidity(context, rv, regularTypeface, locationInfo, pendingIntent, textColor, textShadowColor, textColorDark, textShadowType, 12f, 1.1f, true);
        bindWind(context, rv, regularTypeface, locationInfo, WeatherPreferences.getWindspeedUnit(context), pendingIntent, textColor, textShadowColor, textColorDark, textShadowType, 12f, 1.1f, true);
        bindPrecipitation(context, rv, regularTypeface, locationInfo, WeatherPreferences.getPrecipitationUnit(context), pendingIntent, textColor, textShadowColor, textColorDark, textShadowType, 12f, 1.1f, true);
        bindCloudiness(context, rv, regularTypeface, locationInfo, pendingIntent, textColor, textShadowColor, textColorDark, textShadowType, 12f, 1.1f, true);

        // Four forecast days are bound, matching the four the bitmap path fills; no explicit day
        // timestamps are passed.
        bindForecastDay1(context, rv, timeZone, locationInfo, temperatureUnit, regularTypeface, boldTypeface, textColor, textShadowColor, textColorDark, textShadowType, pendingIntent, 14f, 1.1f, 13f, 1.1f);
        bindForecastDay2(context, rv, timeZone, locationInfo, temperatureUnit, regularTypeface, boldTypeface, textColor, textShadowColor, textColorDark, textShadowType, pendingIntent, 14f, 1.1f, 13f, 1.1f);
        bindForecastDay3(context, rv, timeZone, locationInfo, temperatureUnit, regularTypeface, boldTypeface, textColor, textShadowColor, textColorDark, textShadowType, pendingIntent, 14f, 1.1f, 13f, 1.1f);
        bindForecastDay4(context, rv, timeZone, locationInfo, temperatureUnit, regularTypeface, boldTypeface, textColor, textShadowColor, textColorDark, textShadowType, pendingIntent, 14f, 1.1f, 13f, 1.1f);

        // Nothing is sent to the widget host here; the caller receives the tree to apply.
        return rv;
    }
}
