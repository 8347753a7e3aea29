/*
 * Builds the single-row home widget in two forms. renderBitmap inflates the layout, fills it with
 * fixed sample values and the widget's own title, then draws it into a bitmap. buildRemoteViews
 * fills a RemoteViews for the same layout from the stored location, the given fixTime and a
 * weather tap intent. Both methods read text colours from prefs.getUnit() and the background from
 * prefs.getFormat(), and pass prefs.getMode() on as the shadow style. They also pass identical
 * text sizes and scales per row, so a size changed in one method must be changed in the other too.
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

public final class HomeWidget4x1Renderer extends WidgetViewBinder {

    /**
     * Returns null when resources or the inflater service are unavailable. The stored location is
     * parsed only to pick a time zone, because the location row shows prefs.getTitle() instead.
     */
    public static Bitmap renderBitmap(Context context, WidgetPrefs prefs, ViewGroup root) {
        Resources res = context.getResources();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (res == null || inflater == null) {
            return null;
        }

        // With attachToRoot false, root only supplies layout parameters, and the inflated tree is
        // not added to it.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.widget_home_4x1, root, false);
        int defaultTextColor = WidgetRenderUtils.getDefaultTextColor(res, prefs.getUnit());
        int shadowColor = res.getColor(R.color.aio_foreground_shadow);
        int textColorOnDark = WidgetRenderUtils.getTextColorOnDark(res, prefs.getUnit());

        ExtendedLocationInfo location = LocationJson.fromJsonExtended(prefs.getLocation());
        // With no stored location, fromJsonExtended's null result makes the provider null, and
        // that null is handed to TimeZones.parseZone as is.
        TimeZone timeZone = TimeZones.parseZone(location != null ? location.getProvider() : null);
        Calendar now = createCalendar(-1L, timeZone);
        // The millisecond value is read once and then given to the clock views.
        long currentTime = now.getTimeInMillis();

        short shadowStyle = prefs.getMode();
        Typeface primary = FontLoader.getPrimaryTypeface(context);
        int tempUnit = WeatherPreferences.getTemperatureUnit(context);

        WidgetRenderUtils.setWidgetBackgroundView(view,
                WidgetRenderUtils.getBackgroundDrawable(prefs.getFormat()));
        updateTimeViews(context, view, currentTime, timeZone, prefs.getStyle(), primary,
                WidgetRenderUtils.getTextColor(res, prefs.getUnit()), defaultTextColor, shadowColor, textColorOnDark,
                shadowStyle, 44.0f, 1.0f, 11.0f, 1.1f);

        updateLocationView(context, view, prefs.getTitle(), primary, defaultTextColor,
                shadowColor, textColorOnDark, shadowStyle, 11.0f, 1.2f, false, 22);

        // The weather row gets the fixed literal 251 and the user's temperature unit rather than
        // stored forecast data, so the preview does not depend on any fetched weather.
        updateWeatherIconViews(context, view, (short) 251, tempUnit, primary, defaultTextColor,
                shadowColor, textColorOnDark, shadowStyle, 22.0f, 1.1f, true);

        // The capture is 480 by 75, a 6.4 to 1 ratio. Children are removed only after this call,
        // because the bitmap has to be drawn from the filled tree first.
        Bitmap output = WidgetRenderUtils.captureViewBitmap(context, view, 480f, 75f, true);
        view.removeAllViews();
        return output;
    }

    /**
     * Returns null only when resources are missing. Unlike renderBitmap, the clock uses the passed
     * fixTime, and the location and weather rows are bound from the parsed location, which may be
     * null.
     */
    public static RemoteViews buildRemoteViews(Context context, WidgetPrefs prefs, int flags, long fixTime) {
        Resources res = context.getResources();
        if (res == null) {
            return null;
        }

        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_home_4x1);
        int defaultTextColor = WidgetRenderUtils.getDefaultTextColor(res, prefs.getUnit());
        int shadowColor = res.getColor(R.color.aio_foreground_shadow);
        int textColorOnDark = WidgetRenderUtils.getTextColorOnDark(res, prefs.getUnit());

        ExtendedLocationInfo location = LocationJson.fromJsonExtended(prefs.getLocation());
        TimeZone timeZone = TimeZones.parseZone(location != null ? location.getProvider() : null);
        short shadowStyle = prefs.getMode();
        Typeface primary = FontLoader.getPrimaryTypeface(context);
        int tempUnit = WeatherPreferences.getTemperatureUnit(context);
        // The intent uses the location's own fix time, not the fixTime argument. It is null when
        // no location is stored, and that null still goes to the weather binder.
        PendingIntent weatherIntent = location != null
                ? AppIntents.createWeatherIntent(context, location.getFixTime(), flags)
                : null;

        WidgetRenderUtils.setWidgetBackground(view,
                WidgetRenderUtils.getBackgroundDrawable(prefs.getFormat()));
        bindTime(context, view, fixTime, timeZone, prefs.getStyle(), primary,
                WidgetRenderUtils.getTextColor(res, prefs.getUnit()), defaultTextColor, shadowColor, textColorOnDark,
                shadowStyle, 44.0f, 1.0f, 11.0f, 1.1f);
        bindLocation(context, view, location, primary, defaultTextColor, shadowColor, textColorOnDark,
                shadowStyle, 11.0f, 1.2f, false, 22);
        bindCurrentWeatherCompact(context, view, location, fixTime, timeZone, tempUnit, primary,
                defaultTextColor, shadowColor, textColorOnDark, shadowStyle, weatherIntent,
                22.0f, 1.1f, true);
        // Nothing is drawn here; the caller applies the returned views.
        return view;
    }
}
