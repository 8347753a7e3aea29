/*
 * Builds the two-row home widget, either as a preview bitmap or as live RemoteViews. renderBitmap
 * fills the inflated layout with fixed literals for the weather, battery and temperature-range
 * rows and then captures it. buildRemoteViews binds the stored location, the given fixTime and the
 * battery argument, and attaches a weather tap intent. Both methods take colours from
 * prefs.getUnit() and a time zone from the stored location's provider. They pass identical text
 * sizes and scales per row, so a size edited in one method must be edited in the other to keep
 * preview and widget alike.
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
import com.garronex.aiowidgets.location.model.ExtendedLocationInfo;
import com.garronex.aiowidgets.location.model.LocationJson;
import com.garronex.aiowidgets.render.WidgetRenderUtils;
import com.garronex.aiowidgets.device.AppIntents;
import com.garronex.aiowidgets.preferences.WeatherPreferences;
import com.garronex.aiowidgets.text.FontLoader;
import com.garronex.aiowidgets.time.TimeZones;
import com.garronex.aiowidgets.widgets.prefs.WidgetPrefs;

import java.util.Calendar;
import java.util.TimeZone;

public final class HomeWidget4x2Renderer extends WidgetViewBinder {

    /**
     * Returns null when resources or the inflater are unavailable. Otherwise it returns a bitmap
     * of the filled layout.
     */
    public static Bitmap renderBitmap(Context context, WidgetPrefs prefs, ViewGroup root) {
        Resources res = context.getResources();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (res == null || inflater == null) {
            return null;
        }

        // attachToRoot is false, so root only lends layout parameters and does not receive the
        // inflated tree.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.widget_home_4x2, root, false);
        int defaultTextColor = WidgetRenderUtils.getDefaultTextColor(res, prefs.getUnit());
        int shadowColor = res.getColor(R.color.aio_foreground_shadow);
        int textColorOnDark = WidgetRenderUtils.getTextColorOnDark(res, prefs.getUnit());

        ExtendedLocationInfo location = LocationJson.fromJsonExtended(prefs.getLocation());
        TimeZone timeZone = TimeZones.parseZone(location != null ? location.getProvider() : null);
        // Reading the calendar once and reusing currentTime gives the clock and the date the same
        // instant, even if a minute boundary passes between the two update calls.
        Calendar now = createCalendar(-1L, timeZone);
        long currentTime = now.getTimeInMillis();

        short shadowStyle = prefs.getMode();
        Typeface primary = FontLoader.getPrimaryTypeface(context);
        int tempUnit = WeatherPreferences.getTemperatureUnit(context);

        WidgetRenderUtils.setWidgetBackgroundView(view,
                WidgetRenderUtils.getBackgroundDrawable(prefs.getFormat()));
        updateTimeViews(context, view, currentTime, timeZone, prefs.getStyle(), primary,
                WidgetRenderUtils.getTextColor(res, prefs.getUnit()), defaultTextColor, shadowColor, textColorOnDark,
                shadowStyle, 70.0f, 0.9f, 11.0f, 1.1f);
        updateDateView(context, view, currentTime, timeZone, primary, defaultTextColor,
                shadowColor, textColorOnDark, shadowStyle, 12.0f, 1.1f);
        // The location row shows prefs.getTitle(); the parsed location only feeds the time zone
        // here.
        updateLocationView(context, view, prefs.getTitle(), primary, defaultTextColor,
                shadowColor, textColorOnDark, shadowStyle, 13.0f, 1.1f, true, 30);

        // The current-weather row gets the fixed literal 251 and the user's temperature unit. Its
        // trailing 30, false, true match the bindCurrentWeather call in buildRemoteViews.
        updateCurrentWeatherViews(context, view, (short) 251, tempUnit, primary, defaultTextColor,
                shadowColor, textColorOnDark, shadowStyle, 22.0f, 1.1f, 13.0f, 1.1f,
                30, false, true);
        // The battery row shows the literal 84 instead of a device reading.
        updateBatteryViews(context, view, 84, primary, defaultTextColor, shadowColor, textColorOnDark, shadowStyle);
        // The range row gets the fixed literals 181 and 294. Unlike the other rows, it takes no
        // default text colour argument.
        updateTemperatureRangeViews(context, view, (short) 181, (short) 294, tempUnit, primary,
                shadowColor, textColorOnDark, shadowStyle, 14.0f, 1.1f, true);

        // The capture is 480 by 150: the 4x1 width with twice its height of 75. Children are
        // cleared only after the capture has drawn them.
        Bitmap output = WidgetRenderUtils.captureViewBitmap(context, view, 480f, 150f, true);
        view.removeAllViews();
        return output;
    }

    /**
     * Returns null when resources are missing. The clock and date use fixTime, and battery goes
     * unchanged to bindBattery.
     */
    public static RemoteViews buildRemoteViews(Context context, WidgetPrefs prefs, int flags, long fixTime, int battery) {
        Resources res = context.getResources();
        if (res == null) {
            return null;
        }

        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_home_4x2);
        int defaultTextColor = WidgetRenderUtils.getDefaultTextColor(res, prefs.getUnit());
        int shadowColor = res.getColor(R.color.aio_foreground_shadow);
        int textColorOnDark = WidgetRenderUtils.getTextColorOnDark(res, prefs.getUnit());

        ExtendedLocationInfo location = LocationJson.fromJsonExtended(prefs.getLocation());
        TimeZone timeZone = TimeZones.parseZone(location != null ? location.getProvider() : null);
        short shadowStyle = prefs.getMode();
        Typeface primary = FontLoader.getPrimaryTypeface(context);
        int tempUnit = WeatherPreferences.getTemperatureUnit(context);
        // The intent uses the location's own fix time and is null when no location is stored. This
        // same object goes to both the current-weather and temperature-range binders.
        PendingIntent weatherIntent = location != null
                ? AppIntents.createWeatherIntent(context, location.getFixTime(), flags)
                : null;

        WidgetRenderUtils.setWidgetBackground(view,
                WidgetRenderUtils.getBackgroundDrawable(prefs.getFormat()));
        bindTime(context, view, fixTime, timeZone, prefs.getStyle(), primary,
                WidgetRenderUtils.getTextColor(res, prefs.getUnit()), defaultTextColor, shadowColor, textColorOnDark,
                shadowStyle, 70.0f, 0.9f, 11.0f, 1.1f);
        bindDate(context, view, fixTime, timeZone, primary, defaultTextColor, shadowColor,
                textColorOnDark, shadowStyle, 12.0f, 1.1f);
        bindLocation(context, view, location, primary, defaultTextColor, shadowColor, textColorOnDark,
                shadowStyle, 13.0f, 1.1f, true, 30);
        bindCurrentWeather(context, view, location, fixTime, timeZone, tempUnit, primary,
                defaultTextColor, shadowColor, textColorOnDark, shadowStyle, weatherIntent,
                22.0f, 1.1f, 13.0f, 1.1f, 30, false, true);
        // A missing reading is passed on as negative so the binder can show it as unavailable.
        bindBattery(context, view, battery, primary, defaultTextColor,
                shadowColor, textColorOnDark, shadowStyle);
        bindTemperatureRange(context, view, location, tempUnit, primary, shadowColor, textColorOnDark,
                shadowStyle, weatherIntent, 14.0f, 1.1f, true);
        // The views are returned unapplied; the caller applies them.
        return view;
    }
}
