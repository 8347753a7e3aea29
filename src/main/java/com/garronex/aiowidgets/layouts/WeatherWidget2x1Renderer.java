/*
 * Builds the small weather widget, which has a location row and a compact current-weather row,
 * either as a preview bitmap or as RemoteViews. renderBitmap fills the inflated layout with
 * prefs.getTitle() and a fixed literal, draws it at 240 by 75, and parses no location or time
 * zone. buildRemoteViews parses the stored location to get a time zone and a tap intent, then
 * binds live data with fixTime. In both methods the location text uses getTextColor, while the
 * weather row uses the default text colour.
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

import java.util.TimeZone;

public final class WeatherWidget2x1Renderer extends WidgetViewBinder {

    /**
     * Returns null when resources or the inflater are unavailable. The stored location is not read
     * here at all.
     */
    public static Bitmap renderBitmap(Context context, WidgetPrefs prefs, ViewGroup root) {
        Resources res = context.getResources();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (res == null || inflater == null) {
            return null;
        }

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.widget_weather_2x1, root, false);
        int defaultTextColor = WidgetRenderUtils.getDefaultTextColor(res, prefs.getUnit());
        int shadowColor = res.getColor(R.color.aio_foreground_shadow);
        int textColorOnDark = WidgetRenderUtils.getTextColorOnDark(res, prefs.getUnit());

        short shadowStyle = prefs.getMode();
        Typeface primary = FontLoader.getPrimaryTypeface(context);
        int tempUnit = WeatherPreferences.getTemperatureUnit(context);

        WidgetRenderUtils.setWidgetBackgroundView(view,
                WidgetRenderUtils.getBackgroundDrawable(prefs.getFormat()));

        // The location row takes getTextColor rather than defaultTextColor, matching the
        // bindLocation call in buildRemoteViews. Its trailing true, 18 are also the same there.
        updateLocationView(context, view, prefs.getTitle(), primary,
                WidgetRenderUtils.getTextColor(res, prefs.getUnit()), shadowColor, textColorOnDark,
                shadowStyle, 11.0f, 1.2f, true, 18);

        // The weather row gets the fixed literal 251 and the user's temperature unit instead of
        // stored data.
        updateWeatherIconViews(context, view, (short) 251, tempUnit, primary, defaultTextColor,
                shadowColor, textColorOnDark, shadowStyle, 14.0f, 1.2f, true);

        // 240 by 75 is half the 4x1 width at the same height. Children are cleared only after the
        // bitmap is drawn.
        Bitmap output = WidgetRenderUtils.captureViewBitmap(context, view, 240f, 75f, true);
        view.removeAllViews();
        return output;
    }

    /**
     * Returns null if resources are missing. The time zone and fixTime go only to the compact
     * weather binder, because this layout binds no clock or date.
     */
    public static RemoteViews buildRemoteViews(Context context, WidgetPrefs prefs, int flags, long fixTime) {
        Resources res = context.getResources();
        if (res == null) {
            return null;
        }

        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_weather_2x1);
        int defaultTextColor = WidgetRenderUtils.getDefaultTextColor(res, prefs.getUnit());
        int shadowColor = res.getColor(R.color.aio_foreground_shadow);
        int textColorOnDark = WidgetRenderUtils.getTextColorOnDark(res, prefs.getUnit());

        ExtendedLocationInfo location = LocationJson.fromJsonExtended(prefs.getLocation());
        TimeZone timeZone = TimeZones.parseZone(location != null ? location.getProvider() : null);
        short shadowStyle = prefs.getMode();
        Typeface primary = FontLoader.getPrimaryTypeface(context);
        int tempUnit = WeatherPreferences.getTemperatureUnit(context);
        // The intent carries the location's own fix time and is null when no location is stored.
        // The weather binder receives it either way.
        PendingIntent weatherIntent = location != null
                ? AppIntents.createWeatherIntent(context, location.getFixTime(), flags)
                : null;

        WidgetRenderUtils.setWidgetBackground(view,
                WidgetRenderUtils.getBackgroundDrawable(prefs.getFormat()));

        bindLocation(context, view, location, primary,
                WidgetRenderUtils.getTextColor(res, prefs.getUnit()), shadowColor, textColorOnDark,
                shadowStyle, 11.0f, 1.2f, true, 18);

        bindCurrentWeatherCompact(context, view, location, fixTime, timeZone, tempUnit, primary,
                defaultTextColor, shadowColor, textColorOnDark, shadowStyle, weatherIntent,
                14.0f, 1.2f, true);
        // The caller applies the returned views.
        return view;
    }
}
