/*
 * Produces the wide 6x1 widget, a clock beside location, current weather and humidity, wind,
 * precipitation and cloudiness slots, either as a captured Bitmap or as a RemoteViews tree on the
 * same layout resource. Both paths read colors, shadow type, the regular typeface, units and the
 * location time zone from WidgetPrefs and the stored location JSON. No bold typeface is loaded,
 * since neither path fills forecast slots. The bitmap path passes fixed short literals and its own
 * calendar instant. The RemoteViews path binds from the parsed location with the caller's time and
 * a shared tap intent.
 */
package com.garronex.aiowidgets.layouts;

import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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
 * Builds the wide 6x1 weather widget, either as a bitmap or as RemoteViews.
 */
public final class Weather6x1Layout extends WidgetViewBinder {

    /**
     * Returns null when Resources or the inflater service is missing, before anything is inflated.
     */
    public static Bitmap renderBitmap(Context context, WidgetPrefs prefs, ViewGroup parent) {
        Resources res = context.getResources();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (res == null || inflater == null) {
            return null;
        }

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.widget_wide_6x1, parent, false);

        int textColor = getDefaultTextColor(res, prefs.getUnit());
        int textShadowColor = res.getColor(R.color.aio_foreground_shadow);
        int textColorDark = getTextColorOnDark(res, prefs.getUnit());
        ExtendedLocationInfo locationInfo = LocationJson.fromJsonExtended(prefs.getLocation());
        TimeZone timeZone = TimeZones.parseZone(locationInfo == null ? null : locationInfo.getProvider());
        // The clock slot renders this instant from createCalendar(-1L, timeZone), not a time
        // supplied by the caller as in buildRemoteViews.
        long todayMillis = createCalendar(-1L, timeZone).getTimeInMillis();
        short textShadowType = prefs.getMode();
        Typeface regularTypeface = FontLoader.getTypeface(context);
        int temperatureUnit = WeatherPreferences.getTemperatureUnit(context);

        setWidgetBackgroundView(rootView, getBackgroundDrawable(prefs.getFormat()));

        // Here getTextColor colors the time views and the location slot below uses the default
        // text color, the reverse of the 4x1 layout.
        updateTimeViews(context, rootView, todayMillis, timeZone, prefs.getStyle(), regularTypeface, getTextColor(res, prefs.getUnit()), textColor, textShadowColor, textColorDark, textShadowType, 44f, 1.0f, 11f, 1.1f);
        updateLocationView(context, rootView, prefs.getTitle(), regularTypeface, textColor, textShadowColor, textColorDark, textShadowType, 11f, 1.2f, true, 25);
        // Each condition slot gets a fixed literal, and wind and precipitation also get their unit
        // from WeatherPreferences, so the preview follows the chosen units without any location
        // data.
        updateCurrentWeatherViews(context, rootView, (short) 251, temperatureUnit, regularTypeface, textColor, textShadowColor, textColorDark, textShadowType, 22f, 1.1f, 12f, 1.05f, 0, true, true);
        updateHumidityViews(context, rootView, regularTypeface, (short) 350, textColor, textShadowColor, textColorDark, textShadowType, 12f, 1.1f, true);
        updateWindViews(context, rootView, regularTypeface, (short) 62, WeatherPreferences.getWindspeedUnit(context), textColor, textShadowColor, textColorDark, textShadowType, 12f, 1.1f, true);
        updatePrecipitationViews(context, rootView, regularTypeface, (short) 1, WeatherPreferences.getPrecipitationUnit(context), textColor, textShadowColor, textColorDark, textShadowType, 12f, 1.1f, true);
        updateCloudinessViews(context, rootView, regularTypeface, (short) 122, textColor, textShadowColor, textColorDark, textShadowType, 12f, 1.1f, true);

        // Capture precedes removeAllViews, since the bitmap is drawn from the filled tree; 720 by
        // 83 gives roughly an 8.7 to 1 strip.
        Bitmap out = captureViewBitmap(context, rootView, 720f, 83f, true);
        rootView.removeAllViews();
        return out;
    }

    /**
     * Returns null if Resources is unavailable. The clock and current-weather slots both take
     * millisLocalTimeNow, so a single build shows one consistent time; appWidgetId reaches only
     * the tap intent.
     */
    public static RemoteViews buildRemoteViews(Context context, WidgetPrefs prefs, int appWidgetId, long millisLocalTimeNow) {
        Resources res = context.getResources();
        if (res == null) {
            return null;
        }

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_wide_6x1);

        int textColor = getDefaultTextColor(res, prefs.getUnit());
        int textShadowColor = res.getColor(R.color.aio_foreground_shadow);
        int textColorDark = getTextColorOnDark(res, prefs.getUnit());
        ExtendedLocationInfo locationInfo = LocationJson.fromJsonExtended(prefs.getLocation());
        TimeZone timeZone = TimeZones.parseZone(locationInfo == null ? null : locationInfo.getProvider());
        short textShadowType = prefs.getMode();
        Typeface regularTypeface = FontLoader.getTypeface(context);
        int temperatureUnit = WeatherPreferences.getTemperatureUnit(context);

        // A missing location leaves pendingIntent null, and each weather binder below receives
        // that null.
        PendingIntent pendingIntent = null;
        if (locationInfo != null) {
            pendingIntent = AppIntents.createWeatherIntent(context, locationInfo.getFixTime(), appWidgetId);
        }

        setWidgetBackground(rv, getBackgroundDrawable(prefs.getFormat()));

        // The time binder is given no PendingIntent, unlike the weather binders that follow.
        bindTime(context, rv, millisLocalTimeNow, timeZone, prefs.getStyle(), regularTypeface, getTextColor(res, prefs.getUnit()), textColor, textShadowColor, textColorDark, textShadowType, 44f, 1.0f, 11f, 1.1f);
        bindLocation(context, rv, locationInfo, regularTypeface, textColor, textShadowColor, textColorDark, textShadowType, 11f, 1.2f, true, 25);
        // The trailing 0, true, true and the font sizes match the bitmap call, so both renderings
        // configure this slot alike.
        bindCurrentWeather(context, rv, locationInfo, millisLocalTimeNow, timeZone, temperatureUnit, regularTypeface, textColor, textShadowColor, textColorDark, textShadowType, pendingIntent, 22f, 1.1f, 12f, 1.05f, 0, true, true);
        bindHumidity(context, rv, regularTypeface, locationInfo, pendingIntent, textColor, textShadowColor, textColorDark, textShadowType, 12f, 1.1f, true);
        bindWind(context, rv, regularTypeface, locationInfo, WeatherPreferences.getWindspeedUnit(context), pendingIntent, textColor, textShadowColor, textColorDark, textShadowType, 12f, 1.1f, true);
        bindPrecipitation(context, rv, regularTypeface, locationInfo, WeatherPreferences.getPrecipitationUnit(context), pendingIntent, textColor, textShadowColor, textColorDark, textShadowType, 12f, 1.1f, true);
        bindCloudiness(context, rv, regularTypeface, locationInfo, pendingIntent, textColor, textShadowColor, textColorDark, textShadowType, 12f, 1.1f, true);

        return rv;
    }
}
