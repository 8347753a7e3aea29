/*
 * Builds the large home widget, either as a preview bitmap or as RemoteViews. It has rows for the
 * clock, date, location title, battery, current weather and a three-day forecast. renderBitmap
 * fills each row with fixed literals, dates the forecast rows one, two and three days after a
 * single current instant, and draws the inflated tree into a 540 by 405 bitmap. buildRemoteViews
 * binds the stored location, fixTime and battery reading, and gives every weather row the same tap
 * intent. Both methods use a primary typeface everywhere plus a secondary typeface that only the
 * forecast rows receive. Both also pass the same sizes per row.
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

public final class HomeWidgetRenderer extends WidgetViewBinder {

    /**
     * Returns null if resources or the inflater are unavailable. Otherwise it returns the captured
     * bitmap.
     */
    public static Bitmap renderBitmap(Context context, WidgetPrefs prefs, ViewGroup root) {
        Resources res = context.getResources();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (res == null || inflater == null) {
            return null;
        }

        // attachToRoot is false, so root only provides layout parameters.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.widget_home, root, false);
        int defaultTextColor = WidgetRenderUtils.getDefaultTextColor(res, prefs.getUnit());
        int shadowColor = res.getColor(R.color.aio_foreground_shadow);
        int textColorOnDark = WidgetRenderUtils.getTextColorOnDark(res, prefs.getUnit());
        ExtendedLocationInfo location = LocationJson.fromJsonExtended(prefs.getLocation());
        TimeZone timeZone = TimeZones.parseZone(location != null ? location.getProvider() : null);
        Calendar now = createCalendar(0L, timeZone);
        // currentTime is read once and reused for the clock, the date and all three forecast
        // offsets, so every row is derived from one instant.
        long currentTime = now.getTimeInMillis();
        short shadowStyle = prefs.getMode();
        Typeface primary = FontLoader.getPrimaryTypeface(context);
        Typeface secondary = FontLoader.getSecondaryTypeface(context);
        int tempUnit = WeatherPreferences.getTemperatureUnit(context);

        WidgetRenderUtils.setWidgetBackgroundView(view,
                WidgetRenderUtils.getBackgroundDrawable(prefs.getFormat()));
        updateTimeViews(context, view, currentTime, timeZone, prefs.getStyle(), primary,
                WidgetRenderUtils.getTextColor(res, prefs.getUnit()), defaultTextColor, shadowColor, textColorOnDark, shadowStyle,
                88.0f, 1.0f, 11.0f, 1.1f);
        updateDateView(context, view, currentTime, timeZone, primary, defaultTextColor, shadowColor, textColorOnDark,
                shadowStyle, 14.0f, 1.1f);
        // The parsed location only supplies the time zone; the row's text comes from
        // prefs.getTitle().
        updateLocationView(context, view, prefs.getTitle(), primary, defaultTextColor, shadowColor, textColorOnDark,
                shadowStyle, 14.0f, 1.1f, false, 0);
        // The battery row shows the literal 84 rather than a reading.
        updateBatteryViews(context, view, 84, primary, defaultTextColor, shadowColor, textColorOnDark, shadowStyle);

        // The weather-with-date row gets the fixed literal 251 and the user's temperature unit.
        updateWeatherWithDateViews(context, view, (short) 251, tempUnit, primary, defaultTextColor,
                shadowColor, textColorOnDark, shadowStyle, 15.0f, 1.1f, 12.0f, 1.1f);

        // 86,400,000 is 24 × 60 × 60 × 1000 milliseconds. Because dayMillis is a long, 2 *
        // dayMillis and 3 * dayMillis are computed in long arithmetic and cannot overflow int. For
        // example, day 3 is currentTime + 259,200,000.
        long dayMillis = 86_400_000L;
        // The three forecast calls differ only in their day offset and their pair of short
        // literals. All of them share sizes 14 / 1.1 and 13 / 1.1, and the third pair starts at
        // -10, a negative value.
        updateForecastDay1Views(context, view, currentTime + dayMillis, timeZone, (short) 140, (short) 223,
                tempUnit, primary, secondary, defaultTextColor, shadowColor, textColorOnDark, shadowStyle,
                14.0f, 1.1f, 13.0f, 1.1f);
        updateForecastDay2Views(context, view, currentTime + 2 * dayMillis, timeZone, (short) 180, (short) 243,
                tempUnit, primary, secondary, defaultTextColor, shadowColor, textColorOnDark, shadowStyle,
                14.0f, 1.1f, 13.0f, 1.1f);
        updateForecastDay3Views(context, view, currentTime + 3 * dayMillis, timeZone, (short) -10, (short) 43,
                tempUnit, primary, secondary, defaultTextColor, shadowColor, textColorOnDark, shadowStyle,
                14.0f, 1.1f, 13.0f, 1.1f);

        // 540 by 405 is a 4 to 3 ratio. Children are removed only after the capture has drawn
        // them.
        Bitmap output = WidgetRenderUtils.captureViewBitmap(context, view, 540f, 405f, true);
        view.removeAllViews();
        return output;
    }

    /**
     * A negative battery value means no reading is available. Clock and date use fixTime, not the current time.
     */
    public static RemoteViews buildRemoteViews(Context context, WidgetPrefs prefs, int flags, long fixTime, int battery) {
        // Returns null when resources are missing. The parsed location may be null; in that case
        // weatherIntent is also null, and both are passed to every binder as they are.
        Resources res = context.getResources();
        if (res == null) {
            return null;
        }

        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_home);
        int defaultTextColor = WidgetRenderUtils.getDefaultTextColor(res, prefs.getUnit());
        int shadowColor = res.getColor(R.color.aio_foreground_shadow);
        int textColorOnDark = WidgetRenderUtils.getTextColorOnDark(res, prefs.getUnit());
        ExtendedLocationInfo location = LocationJson.fromJsonExtended(prefs.getLocation());
        TimeZone timeZone = TimeZones.parseZone(location != null ? location.getProvider() : null);
        short shadowStyle = prefs.getMode();
        Typeface primary = FontLoader.getPrimaryTypeface(context);
        Typeface secondary = FontLoader.getSecondaryTypeface(context);
        int tempUnit = WeatherPreferences.getTemperatureUnit(context);
        // The intent uses the location's own fix time, not the fixTime argument.
        PendingIntent weatherIntent = location != null
                ? AppIntents.createWeatherIntent(context, location.getFixTime(), flags)
                : null;

        WidgetRenderUtils.setWidgetBackground(view,
                WidgetRenderUtils.getBackgroundDrawable(prefs.getFormat()));
        bindTime(context, view, fixTime, timeZone, prefs.getStyle(), primary,
                WidgetRenderUtils.getTextColor(res, prefs.getUnit()), defaultTextColor, shadowColor, textColorOnDark,
                shadowStyle, 88.0f, 1.0f, 11.0f, 1.1f);
        bindDate(context, view, fixTime, timeZone, primary, defaultTextColor, shadowColor,
                textColorOnDark, shadowStyle, 14.0f, 1.1f);
        bindLocation(context, view, location, primary, defaultTextColor, shadowColor, textColorOnDark,
                shadowStyle, 14.0f, 1.1f, false, 0);
        bindBattery(context, view, battery, primary, defaultTextColor,
                shadowColor, textColorOnDark, shadowStyle);

        // The weather row gets fixTime, the time zone and the location, along with the shared tap
        // intent.
        bindCurrentWeatherWithDate(context, view, location, fixTime, timeZone, tempUnit, primary,
                defaultTextColor, shadowColor, textColorOnDark, shadowStyle, weatherIntent,
                15.0f, 1.1f, 12.0f, 1.1f);
        // Unlike renderBitmap's fixed day offsets, the forecast binders receive no time value,
        // only the time zone and location. Each gets the same intent and sizes as the other two.
        bindForecastDay1(context, view, timeZone, location, tempUnit, primary, secondary, defaultTextColor,
                shadowColor, textColorOnDark, shadowStyle, weatherIntent, 14.0f, 1.1f, 13.0f, 1.1f);
        bindForecastDay2(context, view, timeZone, location, tempUnit, primary, secondary, defaultTextColor,
                shadowColor, textColorOnDark, shadowStyle, weatherIntent, 14.0f, 1.1f, 13.0f, 1.1f);
        bindForecastDay3(context, view, timeZone, location, tempUnit, primary, secondary, defaultTextColor,
                shadowColor, textColorOnDark, shadowStyle, weatherIntent, 14.0f, 1.1f, 13.0f, 1.1f);
        // Nothing is drawn here; the caller applies the returned views.
        return view;
    }
}
