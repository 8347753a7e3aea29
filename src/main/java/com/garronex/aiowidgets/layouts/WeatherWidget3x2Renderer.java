/*
 * Builds the medium weather widget, with location, current weather, humidity, wind and
 * precipitation rows, as a preview bitmap or as RemoteViews. The colour, background and capture
 * helpers are called unqualified here. With no static import, they resolve through
 * WidgetViewBinder's inheritance, whereas the other renderers call them through WidgetRenderUtils.
 * renderBitmap fills the rows with fixed literals and the user's temperature, wind-speed and
 * precipitation units from WeatherPreferences. buildRemoteViews binds the parsed location and
 * passes one tap intent to every weather row.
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
import com.garronex.aiowidgets.device.AppIntents;
import com.garronex.aiowidgets.preferences.WeatherPreferences;
import com.garronex.aiowidgets.text.FontLoader;
import com.garronex.aiowidgets.time.TimeZones;
import com.garronex.aiowidgets.widgets.prefs.WidgetPrefs;

import java.util.TimeZone;

public final class WeatherWidget3x2Renderer extends WidgetViewBinder {

    /**
     * Returns null when resources or the inflater are missing. No location or time zone is parsed
     * here.
     */
    public static Bitmap renderBitmap(Context context, WidgetPrefs prefs, ViewGroup root) {
        Resources res = context.getResources();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (res == null || inflater == null) {
            return null;
        }

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.widget_weather_3x2, root, false);
        int defaultTextColor = getDefaultTextColor(res, prefs.getUnit());
        int shadowColor = res.getColor(R.color.aio_foreground_shadow);
        int textColorOnDark = getTextColorOnDark(res, prefs.getUnit());

        short shadowStyle = prefs.getMode();
        Typeface primary = FontLoader.getPrimaryTypeface(context);

        setWidgetBackgroundView(view,
                getBackgroundDrawable(prefs.getFormat()));
        // The location row takes getTextColor, not defaultTextColor. Its trailing true, 36 match
        // bindLocation in buildRemoteViews.
        updateLocationView(context, view, prefs.getTitle(), primary,
                getTextColor(res, prefs.getUnit()), shadowColor, textColorOnDark, shadowStyle,
                14.0f, 1.2f, true, 36);

        // Each unit is read from WeatherPreferences at its own call site; humidity takes none. The
        // trailing 0, true, false match the bindCurrentWeather call.
        updateCurrentWeatherViews(context, view, (short) 251, WeatherPreferences.getTemperatureUnit(context),
                primary, defaultTextColor, shadowColor, textColorOnDark, shadowStyle,
                22.0f, 1.1f, 12.0f, 1.0f, 0, true, false);
        // Humidity, wind and precipitation get the fixed literals 350, 62 and 1, and share text
        // size 12 with scale 1.1.
        updateHumidityViews(context, view, primary, (short) 350, defaultTextColor, shadowColor,
                textColorOnDark, shadowStyle, 12.0f, 1.1f, false);
        updateWindViews(context, view, primary, (short) 62, WeatherPreferences.getWindspeedUnit(context),
                defaultTextColor, shadowColor, textColorOnDark, shadowStyle, 12.0f, 1.1f, false);
        updatePrecipitationViews(context, view, primary, (short) 1, WeatherPreferences.getPrecipitationUnit(context),
                defaultTextColor, shadowColor, textColorOnDark, shadowStyle, 12.0f, 1.1f, false);

        // 360 by 150 is a 2.4 to 1 ratio. Children are removed only after the capture.
        Bitmap output = captureViewBitmap(context, view, 360f, 150f, true);
        view.removeAllViews();
        return output;
    }

    /**
     * Returns null when resources are missing. With no stored location, weatherIntent is null and
     * is still passed to every weather binder.
     */
    public static RemoteViews buildRemoteViews(Context context, WidgetPrefs prefs, int flags, long fixTime) {
        Resources res = context.getResources();
        if (res == null) {
            return null;
        }

        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_weather_3x2);
        int defaultTextColor = getDefaultTextColor(res, prefs.getUnit());
        int shadowColor = res.getColor(R.color.aio_foreground_shadow);
        int textColorOnDark = getTextColorOnDark(res, prefs.getUnit());

        ExtendedLocationInfo location = LocationJson.fromJsonExtended(prefs.getLocation());
        TimeZone timeZone = TimeZones.parseZone(location != null ? location.getProvider() : null);
        short shadowStyle = prefs.getMode();
        Typeface primary = FontLoader.getPrimaryTypeface(context);
        PendingIntent weatherIntent = location != null
                ? AppIntents.createWeatherIntent(context, location.getFixTime(), flags)
                : null;

        setWidgetBackground(view, getBackgroundDrawable(prefs.getFormat()));
        bindLocation(context, view, location, primary,
                getTextColor(res, prefs.getUnit()), shadowColor, textColorOnDark, shadowStyle,
                14.0f, 1.2f, true, 36);

        // The time zone and fixTime reach only this binder; the humidity, wind and precipitation
        // rows get just the location and the intent.
        bindCurrentWeather(context, view, location, fixTime, timeZone,
                WeatherPreferences.getTemperatureUnit(context), primary,
                defaultTextColor, shadowColor, textColorOnDark, shadowStyle,
                weatherIntent, 22.0f, 1.1f, 12.0f, 1.0f, 0, true, false);
        // These three binders take primary before location, an order unlike bindCurrentWeather's,
        // so check argument positions when editing them.
        bindHumidity(context, view, primary, location, weatherIntent,
                defaultTextColor, shadowColor, textColorOnDark, shadowStyle, 12.0f, 1.1f, false);
        bindWind(context, view, primary, location, WeatherPreferences.getWindspeedUnit(context),
                weatherIntent, defaultTextColor, shadowColor, textColorOnDark, shadowStyle, 12.0f, 1.1f, false);
        bindPrecipitation(context, view, primary, location, WeatherPreferences.getPrecipitationUnit(context),
                weatherIntent, defaultTextColor, shadowColor, textColorOnDark, shadowStyle, 12.0f, 1.1f, false);
        // Nothing is drawn here; the caller applies the views.
        return view;
    }
}
