/*
 * Turns weather, location, time and battery values into text bitmaps and icons for widget layouts,
 * along two parallel paths. The bind methods record image, visibility and click operations on a
 * RemoteViews, and most of them check their source values against a Short.MIN_VALUE or
 * Integer.MIN_VALUE marker, hiding the matching views when a value is absent. The update methods
 * look up ImageViews in an already inflated ViewGroup and draw straight into them from plain
 * arguments. They do nothing when a view is missing, and their weather icons are fixed drawables.
 * Every text goes through the inherited renderTextBitmap, so shadow, outline, style, typeface,
 * size and spacing pass straight into it. No state is kept between calls, so the methods can be
 * called in any order.
 */
package com.garronex.aiowidgets.layouts;

import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.device.AppIntents;
import com.garronex.aiowidgets.location.model.ExtendedLocationInfo;
import com.garronex.aiowidgets.render.WidgetRenderUtils;
import com.garronex.aiowidgets.text.StringUtils;
import com.garronex.aiowidgets.time.DateLongConverter;
import com.garronex.aiowidgets.time.TimeFormatter;
import com.garronex.aiowidgets.weather.format.WeatherIconMapper;
import com.garronex.aiowidgets.weather.format.WeatherValueFormatter;
import com.garronex.aiowidgets.widgetupdate.WidgetUpdater;

import java.util.TimeZone;

/**
 * Abstract and made only of static methods, so it is never instantiated. Extending
 * WidgetRenderUtils lets every body call renderTextBitmap, getStyleTypeface and getStyleScale
 * without qualification. Each text item is rendered to a bitmap and set on an image view, so all
 * styling is baked into pixels by those helpers before it reaches the widget.
 */
abstract class WidgetViewBinder extends WidgetRenderUtils {

    /**
     * Fills the battery icon and percentage views of a RemoteViews, and Integer.MIN_VALUE means
     * there is no reading, which hides both views. The percentage is always drawn at size 12 and
     * spacing 1.05 with false as the final flag, whatever the other texts use. updateBatteryViews
     * uses the same constants, so both paths look alike.
     */
    static void bindBattery(
            Context context,
            RemoteViews views, int batteryLevel,
            Typeface tf, int textColor, int shadowColor, int outlineColor, short style
    ) {
        // INVISIBLE rather than GONE keeps the space the two views take, so neighbouring views
        // don't shift when the reading is missing.
        if (batteryLevel == Integer.MIN_VALUE) {
            views.setViewVisibility(R.id.widget_battery_icon, View.INVISIBLE);
            views.setViewVisibility(R.id.widget_battery, View.INVISIBLE);
        }
        else {
            // Values at or above 100 are clamped. A reading of 100, and also a larger one such as
            // 120, shows ic_battery_100_tiny and the fixed text "100 %".
            if (batteryLevel >= 100) {
                views.setImageViewResource(R.id.widget_battery_icon, R.drawable.ic_battery_100_tiny);
                views.setImageViewBitmap(
                        R.id.widget_battery,
                        renderTextBitmap(
                                context, "100 %", textColor, shadowColor, outlineColor, style,
                                tf, 12.f, 1.05f, false)
                );
            }
            else if (batteryLevel <= 0) {
                // Zero and any negative reading other than the Integer.MIN_VALUE marker, such as
                // -5, are clamped to ic_battery_0_tiny and the text "0 %".
                views.setImageViewResource(R.id.widget_battery_icon, R.drawable.ic_battery_0_tiny);
                views.setImageViewBitmap(
                        R.id.widget_battery,
                        renderTextBitmap(
                                context, "0 %", textColor, shadowColor, outlineColor, style,
                                tf, 12.f, 1.05f, false)
                );
            }
            else {
                // Only 1 to 99 reach this branch, and the icon is picked by bucket:
                // ic_battery_100_tiny for 90–99, ic_battery_66_tiny for 50–89, ic_battery_33_tiny
                // for 10–49 and ic_battery_0_tiny for 1–9. For 73 the ic_battery_66_tiny icon is
                // chosen, and 9 and 10 fall on either side of the lowest boundary.
                if (batteryLevel >= 90)
                    views.setImageViewResource(R.id.widget_battery_icon, R.drawable.ic_battery_100_tiny);
                else if (batteryLevel >= 50)
                    views.setImageViewResource(R.id.widget_battery_icon, R.drawable.ic_battery_66_tiny);
                else if (batteryLevel >= 10)
                    views.setImageViewResource(R.id.widget_battery_icon, R.drawable.ic_battery_33_tiny);
                else
                    views.setImageViewResource(R.id.widget_battery_icon, R.drawable.ic_battery_0_tiny);
                // The exact number is shown here, so 95 shares the full icon with 100 but reads
                // "95 %"; for 73 the text becomes "73 %".
                views.setImageViewBitmap(
                        R.id.widget_battery,
                        renderTextBitmap(
                                context, Integer.toString(batteryLevel) + " %",
                                textColor, shadowColor, outlineColor, style,
                                tf, 12.f, 1.05f, false)
                );
            }

            // Visibility is restored only in this branch, after the bitmaps are set, so views that
            // an earlier missing reading left invisible come back once a value arrives.
            views.setViewVisibility(R.id.widget_battery_icon, View.VISIBLE);
            views.setViewVisibility(R.id.widget_battery, View.VISIBLE);
        }
    }

    /**
     * Draws the main time text and the am/pm text from the two entries that
     * TimeFormatter.formatTimeParts returns, and hides either view when its entry is null. Both
     * views open the same launcher PendingIntent on click. The main part uses the typeface that
     * getStyleTypeface picks for typefaceStyle, while the am/pm part uses baseTypeFace with its
     * own size and spacing.
     */
    static void bindTime(
            Context context,
            RemoteViews views,
            long time, TimeZone timeZone,
            short typefaceStyle, Typeface baseTypeFace,
            int textColorTime, int textColorAmPm, int shadowColor, int outlineColor, short style,
            float textSize, float spacing, float amPmTextSize, float amPmSpacing
    ) {
        // Fetched once and shared by both time views, so both parts open the same intent.
        PendingIntent showIntent = AppIntents.getLauncherIntent(context);
        // Index 0 is the main time text and index 1 the am/pm text. Both indexes are read, so the
        // array must have at least two entries, and a null entry means that part is not shown.
        String[] timeParts = TimeFormatter.formatTimeParts(context, time, timeZone);

        // A null main part hides only the time view; the am/pm entry is still checked on its own
        // below.
        if (timeParts[0] == null) {
            views.setViewVisibility(R.id.widget_time, View.INVISIBLE);
        }
        else {
            // Spacing is multiplied by getStyleScale(typefaceStyle) while text size is left as
            // given. With spacing 1.0 and a scale of 1.2 the main time is drawn at spacing 1.2.
            views.setImageViewBitmap(
                    R.id.widget_time,
                    renderTextBitmap(
                            context, timeParts[0], textColorTime, shadowColor, outlineColor, style,
                            getStyleTypeface(context, typefaceStyle), textSize, spacing * getStyleScale(typefaceStyle),
                            false
                    )
            );
            views.setOnClickPendingIntent(R.id.widget_time, showIntent);
            views.setViewVisibility(R.id.widget_time, View.VISIBLE);
        }

        // The am/pm part is handled separately, so a format that gives only index 0 shows the main
        // time and hides this view, for example a null index 1.
        if (timeParts[1] == null) {
            views.setViewVisibility(R.id.widget_ampm, View.INVISIBLE);
        }
        else {
            // Unlike the main time, the am/pm text ignores typefaceStyle: it takes baseTypeFace
            // and uses amPmSpacing unscaled.
            views.setImageViewBitmap(
                    R.id.widget_ampm,
                    renderTextBitmap(
                            context, timeParts[1], textColorAmPm, shadowColor, outlineColor, style,
                            baseTypeFace, amPmTextSize, amPmSpacing,
                            false
                    )
            );
            views.setOnClickPendingIntent(R.id.widget_ampm, showIntent);
            views.setViewVisibility(R.id.widget_ampm, View.VISIBLE);
        }
    }

    /**
     * Renders the long day text from TimeFormatter.formatDayLong for the given time and zone into
     * widget_date and always shows it, because there is no absent-value branch. A fresh launcher
     * intent is set on the widget_time id, the same id bindTime uses.
     */
    static void bindDate(
            Context context,
            RemoteViews views,
            long time, TimeZone timeZone,
            Typeface tf, int textColor, int shadowColor, int outlineColor, short style,
            float textSize, float spacing
    ) {
        views.setImageViewBitmap(
                R.id.widget_date,
                renderTextBitmap(
                        context,
                        TimeFormatter.formatDayLong(context.getResources(), time, timeZone),
                        textColor, shadowColor, outlineColor, style,
                        tf, textSize, spacing,
                        false
                )
        );
        views.setOnClickPendingIntent(R.id.widget_time, AppIntents.getLauncherIntent(context));
        // Made visible on every call, so a date view hidden by other code is shown again here.
        views.setViewVisibility(R.id.widget_date, View.VISIBLE);
    }

    /**
     * Draws a location label, falling back to the text_weaz_unknown_loc string when locationInfo
     * or its label is null. The chosen text is cut to maxLength with StringUtils.truncate before
     * rendering, and noBreaks is passed through unchanged. The view is always made visible, so a
     * missing location shows the fallback text instead of leaving a gap.
     */
    static void bindLocation(
            Context context,
            RemoteViews views,
            ExtendedLocationInfo locationInfo,
            Typeface tf, int textColor, int shadowColor, int outlineColor, short style,
            float textSize, float spacing,
            boolean noBreaks, int maxLength
    ) {
        // Both null checks lead to the same fallback. Null info gives the fallback string,
        // non-null info with a null label also gives it, and only a non-null label is used as is;
        // whichever is chosen is then truncated.
        views.setImageViewBitmap(
                R.id.widget_location,
                renderTextBitmap(
                        context,
                        StringUtils.truncate((locationInfo != null) ?
                                (
                                (locationInfo.getLabel() != null) ?
                                locationInfo.getLabel()
                                : context.getString(R.string.text_weaz_unknown_loc)
                        ) : context.getString(R.string.text_weaz_unknown_loc), maxLength),
                        textColor, shadowColor, outlineColor, style,
                        tf, textSize, spacing,
                        noBreaks
                )
        );
        views.setViewVisibility(R.id.widget_location, View.VISIBLE);
    }

    /**
     * Shows two temperatures from weatherInfo. getTimeoutSeconds fills the min view and
     * getMaxRetries fills the max view, each formatted by WeatherValueFormatter.formatTemp in
     * unitSystem. The two are shown or hidden together, and there is no text color parameter: each
     * side takes its color from the aio_temp_min or aio_temp_max color resource.
     */
    static void bindTemperatureRange(
            Context context,
            RemoteViews views,
            ExtendedLocationInfo weatherInfo, int unitSystem,
            Typeface tf, int shadowColor, int outlineColor, short style,
            PendingIntent clickIntent,
            float textSize, float spacing,
            boolean noBreaks
    ) {
        Resources resources = context.getResources();

        // The && chain short-circuits, so weatherInfo is queried only after its null check and
        // isActive is tested before either value is read. A Short.MIN_VALUE in either value sends
        // both views to the hidden branch.
        if ((resources != null) &&
                weatherInfo != null && weatherInfo.isActive() &&
                weatherInfo.getTimeoutSeconds() != Short.MIN_VALUE &&
                weatherInfo.getMaxRetries() != Short.MIN_VALUE) {
            // Min and max share typeface, size, spacing and noBreaks; only the value and the color
            // resource differ between the two bitmaps.
            views.setImageViewBitmap(
                    R.id.widget_weather_temperature_min,
                    renderTextBitmap(
                            context,
                            WeatherValueFormatter.formatTemp(resources, weatherInfo.getTimeoutSeconds(), unitSystem),
                            resources.getColor(R.color.aio_temp_min), shadowColor, outlineColor, style,
                            tf, textSize, spacing,
                            noBreaks
                    )
            );
            views.setImageViewBitmap(
                    R.id.widget_weather_temperature_max,
                    renderTextBitmap(
                            context,
                            WeatherValueFormatter.formatTemp(resources, weatherInfo.getMaxRetries(), unitSystem),
                            resources.getColor(R.color.aio_temp_max), shadowColor, outlineColor, style,
                            tf, textSize, spacing,
                            noBreaks
                    )
            );

            // A null clickIntent sets no handler on either view, but their visibility is still
            // updated below.
            if (clickIntent != null) {
                views.setOnClickPendingIntent(R.id.widget_weather_temperature_min, clickIntent);
                views.setOnClickPendingIntent(R.id.widget_weather_temperature_max, clickIntent);
            }

            views.setViewVisibility(R.id.widget_weather_temperature_min, View.VISIBLE);
            views.setViewVisibility(R.id.widget_weather_temperature_max, View.VISIBLE);
        }
        else {
            // Both are hidden with INVISIBLE so the layout keeps its size, and no bitmap is set in
            // this branch.
            views.setViewVisibility(R.id.widget_weather_temperature_min, View.INVISIBLE);
            views.setViewVisibility(R.id.widget_weather_temperature_max, View.INVISIBLE);
        }
    }

    /**
     * Shows the current weather icon, temperature and status text. getSampleRate gives the weather
     * code behind both the icon and the status string, and getGain gives the temperature; both
     * must differ from Short.MIN_VALUE before anything but the fallback is drawn. A day or night
     * decision, made from the sunrise and sunset values, changes the second code passed to
     * WeatherIconMapper.getIconRes and the flag passed to getStatusStringRes.
     */
    static void bindCurrentWeather(
            Context context,
            RemoteViews views,
            ExtendedLocationInfo weatherInfo, long time, TimeZone timeZone, int unitSystem,
            Typeface tf, int textColor, int shadowColor, int outlineColor, short style,
            PendingIntent clickIntent,
            float textSize, float spacing,
            float statusTextSize, float statusSpacing,
            int maxStatusLength,
            boolean noBreaks, boolean statusNoBreaks
    ) {
        Resources resources = context.getResources();

        if ((resources != null) &&
                weatherInfo != null && weatherInfo.isActive() &&
                weatherInfo.getGain() != Short.MIN_VALUE &&
                weatherInfo.getSampleRate() != Short.MIN_VALUE) {
            boolean night;
            long sunrise, sunset;
            short weatherCode, condCode;

            // Read once and used for both the icon and the status string, so the two always
            // describe the same code.
            weatherCode = weatherInfo.getSampleRate();

            // getLatencyA is taken as the sunrise and turned by DateLongConverter.toCalendarMinute
            // in timeZone into epoch milliseconds. Long.MIN_VALUE marks it absent and is stored as
            // 0.
            if (weatherInfo.getLatencyA() != Long.MIN_VALUE)
                sunrise = DateLongConverter.toCalendarMinute(weatherInfo.getLatencyA(), timeZone).getTimeInMillis();
            else
                sunrise = 0L;
            // getLatencyB is handled the same way as the sunset, with 0 again standing for absent.
            if (weatherInfo.getLatencyB() != Long.MIN_VALUE)
                sunset = DateLongConverter.toCalendarMinute(weatherInfo.getLatencyB(), timeZone).getTimeInMillis();
            else
                sunset = 0L;
            // Night needs both bounds above 0 and a time before sunrise or at or after sunset.
            // With sunrise at 06:00 and sunset at 20:00 that day, 05:30, 20:00 and 21:00 count as
            // night and 12:00 as day. If either bound is missing it is always day.
            if (sunrise > 0L && sunset > 0L && (time < sunrise || time >= sunset)) {
                night = true;
                // At night getOffsetZ gives the second code for the icon; by day that code is 0.
                condCode = weatherInfo.getOffsetZ();
            }
            else {
                night = false;
                condCode = (short) 0;
            }

            // The third argument to getIconRes is true in every call in this class.
            views.setImageViewResource(
                    R.id.widget_weather_icon,
                    WeatherIconMapper.getIconRes(weatherCode, condCode, true));
            views.setImageViewBitmap(
                    R.id.widget_weather_temperature,
                    renderTextBitmap(
                            context,
                            WeatherValueFormatter.formatTemp(resources, weatherInfo.getGain(), unitSystem),
                            textColor, shadowColor, outlineColor, style,
                            tf, textSize, spacing,
                            noBreaks
                    )
            );
            // The status string is looked up from the weather code and the night flag, then cut to
            // maxStatusLength and drawn with its own size, spacing and statusNoBreaks.
            views.setImageViewBitmap(
                    R.id.widget_weather_status,
                    renderTextBitmap(
                            context,
                            StringUtils.truncate(resources.getString(WeatherIconMapper.getStatusStringRes(weatherCode, night)), maxStatusLength),
                            textColor, shadowColor, outlineColor, style,
                            tf, statusTextSize, statusSpacing,
                            statusNoBreaks
                    )
            );

            // RemoteViews binds clicks per view id, so the one intent is registered on each of the
            // three views.
            if (clickIntent != null) {
                views.setOnClickPendingIntent(R.id.widget_weather_icon, clickIntent);
                views.setOnClickPendingIntent(R.id.widget_weather_temperature, clickIntent);
                views.setOnClickPendingIntent(R.id.widget_weather_status, clickIntent);
            }

            // Visibility comes last and is set only in the valid branch, showing views a previous
            // missing-data bind hid.
            views.setViewVisibility(R.id.widget_weather_temperature, View.VISIBLE);
            views.setViewVisibility(R.id.widget_weather_icon, View.VISIBLE);
            views.setViewVisibility(R.id.widget_weather_status, View.VISIBLE);
        }
        else {
            // The fallback hides the texts but keeps an icon, the one getIconRes returns for both
            // codes 0, so the slot never turns blank.
            views.setViewVisibility(R.id.widget_weather_temperature, View.INVISIBLE);
            views.setViewVisibility(R.id.widget_weather_status, View.INVISIBLE);
            views.setImageViewResource(
                    R.id.widget_weather_icon,
                    WeatherIconMapper.getIconRes((short) 0, (short) 0, true));
            views.setViewVisibility(R.id.widget_weather_icon, View.VISIBLE);
        }
    }

    /**
     * Same icon and temperature logic as bindCurrentWeather, without the status text, so it needs
     * no status size, spacing or length. Validity still requires getGain and getSampleRate both to
     * differ from Short.MIN_VALUE, and the same sunrise and sunset rule chooses the night code.
     */
    static void bindCurrentWeatherCompact(
            Context context,
            RemoteViews views,
            ExtendedLocationInfo weatherInfo, long time, TimeZone timeZone, int unitSystem,
            Typeface tf, int textColor, int shadowColor, int outlineColor, short style,
            PendingIntent clickIntent,
            float textSize, float spacing,
            boolean noBreaks
    ) {
        Resources resources = context.getResources();

        if ((resources != null) &&
                weatherInfo != null && weatherInfo.isActive() &&
                weatherInfo.getGain() != Short.MIN_VALUE &&
                weatherInfo.getSampleRate() != Short.MIN_VALUE) {
            boolean night;
            long sunrise, sunset;

            // Same conversion as in bindCurrentWeather: a Long.MIN_VALUE sunrise becomes 0 and
            // counts as absent.
            if (weatherInfo.getLatencyA() != Long.MIN_VALUE)
                sunrise = DateLongConverter.toCalendarMinute(weatherInfo.getLatencyA(), timeZone).getTimeInMillis();
            else
                sunrise = 0L;
            if (weatherInfo.getLatencyB() != Long.MIN_VALUE)
                sunset = DateLongConverter.toCalendarMinute(weatherInfo.getLatencyB(), timeZone).getTimeInMillis();
            else
                sunset = 0L;
            // The same night rule folded into one expression: both bounds above 0 and time outside
            // the interval from sunrise up to but not including sunset.
            night = (sunrise > 0L && sunset > 0L && (time < sunrise || time >= sunset));

            // The night flag picks getOffsetZ or 0 inline, and getSampleRate is read directly
            // instead of through a local.
            views.setImageViewResource(
                    R.id.widget_weather_icon,
                    WeatherIconMapper.getIconRes(weatherInfo.getSampleRate(), night ? weatherInfo.getOffsetZ() : (short) 0, true)
            );
            views.setImageViewBitmap(
                    R.id.widget_weather_temperature,
                    renderTextBitmap(
                            context,
                            WeatherValueFormatter.formatTemp(resources, weatherInfo.getGain(), unitSystem),
                            textColor, shadowColor, outlineColor, style,
                            tf, textSize, spacing,
                            noBreaks
                    )
            );

            // Only the icon and the temperature get the click intent, because this layout has no
            // status view.
            if (clickIntent != null) {
                views.setOnClickPendingIntent(R.id.widget_weather_icon, clickIntent);
                views.setOnClickPendingIntent(R.id.widget_weather_temperature, clickIntent);
            }

            views.setViewVisibility(R.id.widget_weather_temperature, View.VISIBLE);
            views.setViewVisibility(R.id.widget_weather_icon, View.VISIBLE);
        }
        else {
            // Only the temperature is hidden; the icon falls back to the code 0 icon and stays
            // visible.
            views.setViewVisibility(R.id.widget_weather_temperature, View.INVISIBLE);
            views.setImageViewResource(
                    R.id.widget_weather_icon,
                    WeatherIconMapper.getIconRes((short) 0, (short) 0, true)
            );
            views.setViewVisibility(R.id.widget_weather_icon, View.VISIBLE);
        }
    }

    /**
     * Shows the current icon and temperature plus the fixed info_weaz_fcast_tit_date_current label
     * in widget_date_next_0, an id numbered ahead of the _next_1 to _next_4 views the forecast
     * binders fill. Its guard tests getGain only, so getSampleRate reaches getIconRes without a
     * Short.MIN_VALUE test of its own.
     */
    static void bindCurrentWeatherWithDate(
            Context context,
            RemoteViews views,
            ExtendedLocationInfo weatherInfo, long time, TimeZone timeZone, int unitSystem,
            Typeface tf, int textColor, int shadowColor, int outlineColor, short style,
            PendingIntent clickIntent,
            float textSize, float spacing,
            float dateTextSize, float dateSpacing
    ) {
        Resources resources = context.getResources();

        if ((resources != null) &&
                weatherInfo != null && weatherInfo.isActive() &&
                weatherInfo.getGain() != Short.MIN_VALUE) {
            boolean night;
            long sunrise, sunset;

            if (weatherInfo.getLatencyA() != Long.MIN_VALUE)
                sunrise = DateLongConverter.toCalendarMinute(weatherInfo.getLatencyA(), timeZone).getTimeInMillis();
            else
                sunrise = 0L;
            if (weatherInfo.getLatencyB() != Long.MIN_VALUE)
                sunset = DateLongConverter.toCalendarMinute(weatherInfo.getLatencyB(), timeZone).getTimeInMillis();
            else
                sunset = 0L;
            // Same night rule as the other current weather binders: both bounds present and time
            // before sunrise or at or after sunset.
            night = (sunrise > 0L && sunset > 0L && (time < sunrise || time >= sunset));

            views.setImageViewResource(
                    R.id.widget_weather_icon,
                    WeatherIconMapper.getIconRes(weatherInfo.getSampleRate(), night ? weatherInfo.getOffsetZ() : (short) 0, true)
            );
            // Both the temperature and the label pass false as the final flag, where the other
            // current weather binders take noBreaks from the caller.
            views.setImageViewBitmap(
                    R.id.widget_weather_temperature,
                    renderTextBitmap(
                            context,
                            WeatherValueFormatter.formatTemp(resources, weatherInfo.getGain(), unitSystem),
                            textColor, shadowColor, outlineColor, style,
                            tf, textSize, spacing,
                            false
                    )
            );
            // The label is a fixed string resource and does not depend on time, which is used here
            // only for the night check.
            views.setImageViewBitmap(
                    R.id.widget_date_next_0,
                    renderTextBitmap(
                            context,
                            resources.getString(R.string.info_weaz_fcast_tit_date_current),
                            textColor, shadowColor, outlineColor, style,
                            tf, dateTextSize, dateSpacing,
                            false
                    )
            );

            // The label view gets the same click intent as the icon and temperature.
            if (clickIntent != null) {
                views.setOnClickPendingIntent(R.id.widget_weather_icon, clickIntent);
                views.setOnClickPendingIntent(R.id.widget_weather_temperature, clickIntent);
                views.setOnClickPendingIntent(R.id.widget_date_next_0, clickIntent);
            }

            views.setViewVisibility(R.id.widget_date_next_0, View.VISIBLE);
            views.setViewVisibility(R.id.widget_weather_temperature, View.VISIBLE);
            views.setViewVisibility(R.id.widget_weather_icon, View.VISIBLE);
        }
        else {
            // On missing data the label and the temperature hide together, while the icon shows
            // the code 0 fallback.
            views.setViewVisibility(R.id.widget_date_next_0, View.INVISIBLE);
            views.setViewVisibility(R.id.widget_weather_temperature, View.INVISIBLE);
            views.setImageViewResource(
                    R.id.widget_weather_icon,
                    WeatherIconMapper.getIconRes((short) 0, (short) 0, true)
            );
            views.setViewVisibility(R.id.widget_weather_icon, View.VISIBLE);
        }
    }

    /**
     * Fills the first forecast column: an icon from getMinDistance, two whole temperatures from
     * getMinInterval and getMaxSpeed joined by a slash, and a short date from getMaxAge. Only the
     * two temperature values are checked against Short.MIN_VALUE, and the icon code and the date
     * value are used as they come. The four forecast binders share this exact shape and differ
     * only in view ids and getters.
     */
    static void bindForecastDay1(
            Context context,
            RemoteViews views, TimeZone timeZone,
            ExtendedLocationInfo weatherInfo, int unitSystem,
            Typeface tf, Typeface tfDate, int textColor, int shadowColor, int outlineColor, short style,
            PendingIntent clickIntent,
            float textSize, float spacing,
            float dateTextSize, float dateSpacing
    ) {
        Resources resources = context.getResources();

        if ((resources != null) &&
                weatherInfo != null && weatherInfo.isActive() &&
                weatherInfo.getMinInterval() != Short.MIN_VALUE &&
                weatherInfo.getMaxSpeed() != Short.MIN_VALUE) {
            // Forecast icons always pass 0 as the second code, so no night code is chosen for
            // these columns.
            views.setImageViewResource(
                    R.id.widget_weather_icon_next_1,
                    WeatherIconMapper.getIconRes(weatherInfo.getMinDistance(), (short) 0, true));
            // formatTempWhole is used here instead of formatTemp, and the two results are joined
            // around "/". If they came back as "12°" and "20°" the text would be "12°/20°", first
            // value first.
            views.setImageViewBitmap(
                    R.id.widget_weather_temperature_next_1,
                    renderTextBitmap(
                            context,
                            WeatherValueFormatter.formatTempWhole(resources, weatherInfo.getMinInterval(), unitSystem) + "/" +
                                    WeatherValueFormatter.formatTempWhole(resources, weatherInfo.getMaxSpeed(), unitSystem),
                            textColor, shadowColor, outlineColor, style,
                            tf, textSize, spacing,
                            false
                    )
            );
            // getMaxAge is made a calendar date in timeZone by DateLongConverter.toCalendarDate,
            // read as epoch milliseconds and formatted by formatDateShort in the same zone. The
            // date uses tfDate rather than tf and passes true as the final flag, like every
            // forecast date.
            views.setImageViewBitmap(
                    R.id.widget_date_next_1,
                    renderTextBitmap(
                            context,
                            TimeFormatter.formatDateShort(
                                    resources,
                                    DateLongConverter.toCalendarDate(weatherInfo.getMaxAge(), timeZone).getTimeInMillis(),
                                    timeZone
                            ),
                            textColor, shadowColor, outlineColor, style,
                            tfDate, dateTextSize, dateSpacing,
                            true
                    )
            );

            // All three views of the column share one click intent, set only when it is non-null.
            if (clickIntent != null) {
                views.setOnClickPendingIntent(R.id.widget_weather_icon_next_1, clickIntent);
                views.setOnClickPendingIntent(R.id.widget_weather_temperature_next_1, clickIntent);
                views.setOnClickPendingIntent(R.id.widget_date_next_1, clickIntent);
            }

            // The column becomes visible only after all three images are set, in date,
            // temperature, icon order.
            views.setViewVisibility(R.id.widget_date_next_1, View.VISIBLE);
            views.setViewVisibility(R.id.widget_weather_temperature_next_1, View.VISIBLE);
            views.setViewVisibility(R.id.widget_weather_icon_next_1, View.VISIBLE);
        }
        else {
            // On missing data the column keeps the code 0 icon and hides date and temperature;
            // INVISIBLE keeps its width in the row.
            views.setViewVisibility(R.id.widget_date_next_1, View.INVISIBLE);
            views.setViewVisibility(R.id.widget_weather_temperature_next_1, View.INVISIBLE);
            views.setImageViewResource(
                    R.id.widget_weather_icon_next_1,
                    WeatherIconMapper.getIconRes((short) 0, (short) 0, true)
            );
            views.setViewVisibility(R.id.widget_weather_icon_next_1, View.VISIBLE);
        }
    }

    /**
     * Second forecast column, built like bindForecastDay1. The icon comes from getSpeedLimit, the
     * temperatures from getNetworkMode and getGpsMode (both must differ from Short.MIN_VALUE), and
     * the date from getExpiry, all into the _next_2 view ids.
     */
    static void bindForecastDay2(
            Context context,
            RemoteViews views, TimeZone timeZone,
            ExtendedLocationInfo weatherInfo, int unitSystem,
            Typeface tf, Typeface tfDate, int textColor, int shadowColor, int outlineColor, short style,
            PendingIntent clickIntent,
            float textSize, float spacing,
            float dateTextSize, float dateSpacing
    ) {
        Resources resources = context.getResources();

        if ((resources != null) &&
                weatherInfo != null && weatherInfo.isActive() &&
                weatherInfo.getNetworkMode() != Short.MIN_VALUE &&
                weatherInfo.getGpsMode() != Short.MIN_VALUE) {
            views.setImageViewResource(
                    R.id.widget_weather_icon_next_2,
                    WeatherIconMapper.getIconRes(weatherInfo.getSpeedLimit(), (short) 0, true)
            );
            // getNetworkMode goes left of the slash and getGpsMode right, each through
            // formatTempWhole.
            views.setImageViewBitmap(
                    R.id.widget_weather_temperature_next_2,
                    renderTextBitmap(
                            context,
                            WeatherValueFormatter.formatTempWhole(resources, weatherInfo.getNetworkMode(), unitSystem) + "/" +
                                    WeatherValueFormatter.formatTempWhole(resources, weatherInfo.getGpsMode(), unitSystem),
                            textColor, shadowColor, outlineColor, style,
                            tf, textSize, spacing,
                            false
                    )
            );
            // getExpiry goes through toCalendarDate in timeZone before formatDateShort, like the
            // other forecast dates.
            views.setImageViewBitmap(
                    R.id.widget_date_next_2,
                    renderTextBitmap(
                            context,
                            TimeFormatter.formatDateShort(
                                    resources,
                                    DateLongConverter.toCalendarDate(weatherInfo.getExpiry(), timeZone).getTimeInMillis(),
                                    timeZone
                            ),
                            textColor, shadowColor, outlineColor, style,
                            tfDate, dateTextSize, dateSpacing,
                            true
                    )
            );

            if (clickIntent != null) {
                views.setOnClickPendingIntent(R.id.widget_weather_icon_next_2, clickIntent);
                views.setOnClickPendingIntent(R.id.widget_weather_temperature_next_2, clickIntent);
                views.setOnClickPendingIntent(R.id.widget_date_next_2, clickIntent);
            }

            views.setViewVisibility(R.id.widget_date_next_2, View.VISIBLE);
            views.setViewVisibility(R.id.widget_weather_temperature_next_2, View.VISIBLE);
            views.setViewVisibility(R.id.widget_weather_icon_next_2, View.VISIBLE);
        }
        else {
            // Same fallback as the first column: code 0 icon shown, date and temperature hidden.
            views.setViewVisibility(R.id.widget_date_next_2, View.INVISIBLE);
            views.setViewVisibility(R.id.widget_weather_temperature_next_2, View.INVISIBLE);
            views.setImageViewResource(
                    R.id.widget_weather_icon_next_2,
                    WeatherIconMapper.getIconRes((short) 0, (short) 0, true)
            );
            views.setViewVisibility(R.id.widget_weather_icon_next_2, View.VISIBLE);
        }
    }

    /**
     * Third forecast column: the icon comes from getThresholdA, the temperatures from getLevelC
     * and then getLevelB (both checked for Short.MIN_VALUE), and the date from getWindowSize, into
     * the _next_3 view ids.
     */
    static void bindForecastDay3(
            Context context,
            RemoteViews views, TimeZone timeZone,
            ExtendedLocationInfo weatherInfo, int unitSystem,
            Typeface tf, Typeface tfDate, int textColor, int shadowColor, int outlineColor, short style,
            PendingIntent clickIntent,
            float textSize, float spacing,
            float dateTextSize, float dateSpacing
    ) {
        Resources resources = context.getResources();

        if ((resources != null) &&
                weatherInfo != null && weatherInfo.isActive() &&
                weatherInfo.getLevelC() != Short.MIN_VALUE &&
                weatherInfo.getLevelB() != Short.MIN_VALUE) {
            views.setImageViewResource(
                    R.id.widget_weather_icon_next_3,
                    WeatherIconMapper.getIconRes(weatherInfo.getThresholdA(), (short) 0, true)
            );
            // getLevelC is written before the slash and getLevelB after it, the reverse of the
            // order their names sort in.
            views.setImageViewBitmap(
                    R.id.widget_weather_temperature_next_3,
                    renderTextBitmap(
                            context,
                            WeatherValueFormatter.formatTempWhole(resources, weatherInfo.getLevelC(), unitSystem) + "/" +
                                    WeatherValueFormatter.formatTempWhole(resources, weatherInfo.getLevelB(), unitSystem),
                            textColor, shadowColor, outlineColor, style,
                            tf, textSize, spacing,
                            false
                    )
            );
            // getWindowSize is converted with toCalendarDate in timeZone and shown with tfDate and
            // true as the final flag.
            views.setImageViewBitmap(
                    R.id.widget_date_next_3,
                    renderTextBitmap(
                            context,
                            TimeFormatter.formatDateShort(
                                    resources,
                                    DateLongConverter.toCalendarDate(weatherInfo.getWindowSize(), timeZone).getTimeInMillis(),
                                    timeZone
                            ),
                            textColor, shadowColor, outlineColor, style,
                            tfDate, dateTextSize, dateSpacing,
                            true
                    )
            );

            if (clickIntent != null) {
                views.setOnClickPendingIntent(R.id.widget_weather_icon_next_3, clickIntent);
                views.setOnClickPendingIntent(R.id.widget_weather_temperature_next_3, clickIntent);
                views.setOnClickPendingIntent(R.id.widget_date_next_3, clickIntent);
            }

            views.setViewVisibility(R.id.widget_date_next_3, View.VISIBLE);
            views.setViewVisibility(R.id.widget_weather_temperature_next_3, View.VISIBLE);
            views.setViewVisibility(R.id.widget_weather_icon_next_3, View.VISIBLE);
        }
        else {
            // Missing data leaves the code 0 icon visible and hides this column's date and
            // temperature.
            views.setViewVisibility(R.id.widget_date_next_3, View.INVISIBLE);
            views.setViewVisibility(R.id.widget_weather_temperature_next_3, View.INVISIBLE);
            views.setImageViewResource(
                    R.id.widget_weather_icon_next_3,
                    WeatherIconMapper.getIconRes((short) 0, (short) 0, true)
            );
            views.setViewVisibility(R.id.widget_weather_icon_next_3, View.VISIBLE);
        }
    }

    /**
     * Fourth forecast column: the icon comes from getQuality, the temperatures from getOffsetY and
     * then getOffset (both checked for Short.MIN_VALUE), and the date from getDeadline, into the
     * _next_4 view ids.
     */
    static void bindForecastDay4(
            Context context,
            RemoteViews views, TimeZone timeZone,
            ExtendedLocationInfo weatherInfo, int unitSystem,
            Typeface tf, Typeface tfDate, int textColor, int shadowColor, int outlineColor, short style,
            PendingIntent clickIntent,
            float textSize, float spacing,
            float dateTextSize, float dateSpacing
    ) {
        Resources resources = context.getResources();

        if ((resources != null) &&
                weatherInfo != null && weatherInfo.isActive() &&
                weatherInfo.getOffsetY() != Short.MIN_VALUE &&
                weatherInfo.getOffset() != Short.MIN_VALUE) {
            views.setImageViewResource(
                    R.id.widget_weather_icon_next_4,
                    WeatherIconMapper.getIconRes(weatherInfo.getQuality(), (short) 0, true)
            );
            // getOffsetY is shown first and getOffset second, each formatted whole and joined by
            // "/".
            views.setImageViewBitmap(
                    R.id.widget_weather_temperature_next_4,
                    renderTextBitmap(
                            context,
                            WeatherValueFormatter.formatTempWhole(resources, weatherInfo.getOffsetY(), unitSystem) + "/" +
                                    WeatherValueFormatter.formatTempWhole(resources, weatherInfo.getOffset(), unitSystem),
                            textColor, shadowColor, outlineColor, style,
                            tf, textSize, spacing,
                            false
                    )
            );
            // getDeadline is converted with toCalendarDate in timeZone, then formatted by
            // formatDateShort.
            views.setImageViewBitmap(
                    R.id.widget_date_next_4,
                    renderTextBitmap(
                            context,
                            TimeFormatter.formatDateShort(
                                    resources,
                                    DateLongConverter.toCalendarDate(weatherInfo.getDeadline(), timeZone).getTimeInMillis(),
                                    timeZone
                            ),
                            textColor, shadowColor, outlineColor, style,
                            tfDate, dateTextSize, dateSpacing,
                            true
                    )
            );

            if (clickIntent != null) {
                views.setOnClickPendingIntent(R.id.widget_weather_icon_next_4, clickIntent);
                views.setOnClickPendingIntent(R.id.widget_weather_temperature_next_4, clickIntent);
                views.setOnClickPendingIntent(R.id.widget_date_next_4, clickIntent);
            }

            views.setViewVisibility(R.id.widget_date_next_4, View.VISIBLE);
            views.setViewVisibility(R.id.widget_weather_temperature_next_4, View.VISIBLE);
            views.setViewVisibility(R.id.widget_weather_icon_next_4, View.VISIBLE);
        }
        else {
            // Same fallback as the other columns, using the _next_4 ids.
            views.setViewVisibility(R.id.widget_date_next_4, View.INVISIBLE);
            views.setViewVisibility(R.id.widget_weather_temperature_next_4, View.INVISIBLE);
            views.setImageViewResource(
                    R.id.widget_weather_icon_next_4,
                    WeatherIconMapper.getIconRes((short) 0, (short) 0, true)
            );
            views.setViewVisibility(R.id.widget_weather_icon_next_4, View.VISIBLE);
        }
    }

    /**
     * Renders getPriority as a whole wind speed through formatWindSpeedWhole in unitSystem. The
     * wind icon view is only shown or hidden here; no drawable is set on it. Clicks for both text
     * and icon go through WidgetUpdater.setClickIntent instead of setOnClickPendingIntent.
     */
    static void bindWind(
            Context context,
            RemoteViews views,
            Typeface tf,
            ExtendedLocationInfo weatherInfo, int unitSystem,
            PendingIntent clickIntent,
            int textColor, int shadowColor, int outlineColor, short style,
            float textSize, float spacing,
            boolean noBreaks
    ) {
        Resources resources = context.getResources();

        // Only getPriority is checked, and a Short.MIN_VALUE there hides the text and the icon
        // together.
        if ((resources != null) &&
                weatherInfo != null && weatherInfo.isActive() &&
                weatherInfo.getPriority() != Short.MIN_VALUE) {
            views.setImageViewBitmap(
                    R.id.widget_weather_wind,
                    renderTextBitmap(
                            context,
                            WeatherValueFormatter.formatWindSpeedWhole(resources,
                                    weatherInfo.getPriority(),
                                    unitSystem
                            ),
                            textColor, shadowColor, outlineColor, style,
                            tf, textSize, spacing,
                            noBreaks
                    )
            );

            // Registered on the icon as well as the text, so either part is a tap target when the
            // intent is non-null.
            if (clickIntent != null) {
                WidgetUpdater.setClickIntent(views, R.id.widget_weather_wind, clickIntent);
                WidgetUpdater.setClickIntent(views, R.id.widget_weather_wind_icon, clickIntent);
            }
            views.setViewVisibility(R.id.widget_weather_wind, View.VISIBLE);
            views.setViewVisibility(R.id.widget_weather_wind_icon, View.VISIBLE);
        }
        else {
            // Both are hidden with INVISIBLE; no bitmap is set in this branch.
            views.setViewVisibility(R.id.widget_weather_wind, View.INVISIBLE);
            views.setViewVisibility(R.id.widget_weather_wind_icon, View.INVISIBLE);
        }
    }

    /**
     * Same pattern as bindWind for getPowerLevel, formatted by formatPercentWhole, which takes no
     * unit system. A Short.MIN_VALUE value, null or inactive info, or missing resources hides both
     * the text and its icon.
     */
    static void bindHumidity(
            Context context,
            RemoteViews views,
            Typeface tf,
            ExtendedLocationInfo weatherInfo,
            PendingIntent clickIntent,
            int textColor, int shadowColor, int outlineColor, short style,
            float textSize, float spacing,
            boolean noBreaks
    ) {
        Resources resources = context.getResources();

        if ((resources != null) &&
                weatherInfo != null && weatherInfo.isActive() &&
                weatherInfo.getPowerLevel() != Short.MIN_VALUE) {
            // The percent text is built from getPowerLevel alone; the icon view is only made
            // visible below.
            views.setImageViewBitmap(
                    R.id.widget_weather_humidity,
                    renderTextBitmap(
                            context,
                            WeatherValueFormatter.formatPercentWhole(resources, weatherInfo.getPowerLevel()),
                            textColor, shadowColor, outlineColor, style,
                            tf, textSize, spacing,
                            noBreaks
                    )
            );

            if (clickIntent != null) {
                WidgetUpdater.setClickIntent(views, R.id.widget_weather_humidity, clickIntent);
                WidgetUpdater.setClickIntent(views, R.id.widget_weather_humidity_icon, clickIntent);
            }
            views.setViewVisibility(R.id.widget_weather_humidity, View.VISIBLE);
            views.setViewVisibility(R.id.widget_weather_humidity_icon, View.VISIBLE);
        }
        else {
            views.setViewVisibility(R.id.widget_weather_humidity, View.INVISIBLE);
            views.setViewVisibility(R.id.widget_weather_humidity_icon, View.INVISIBLE);
        }
    }

    /**
     * Same pattern as bindHumidity for getSamplePeriod, also formatted as a whole percent with no
     * unit system.
     */
    static void bindCloudiness(
            Context context,
            RemoteViews views,
            Typeface tf,
            ExtendedLocationInfo weatherInfo,
            PendingIntent clickIntent,
            int textColor, int shadowColor, int outlineColor, short style,
            float textSize, float spacing,
            boolean noBreaks
    ) {
        Resources resources = context.getResources();

        if ((resources != null) &&
                weatherInfo != null && weatherInfo.isActive() &&
                weatherInfo.getSamplePeriod() != Short.MIN_VALUE) {
            // getSamplePeriod is the only value read, and the icon view keeps whatever drawable it
            // already has.
            views.setImageViewBitmap(
                    R.id.widget_weather_cloudiness,
                    renderTextBitmap(
                            context,
                            WeatherValueFormatter.formatPercentWhole(resources, weatherInfo.getSamplePeriod()),
                            textColor, shadowColor, outlineColor, style,
                            tf, textSize, spacing,
                            noBreaks
                    )
            );

            if (clickIntent != null) {
                WidgetUpdater.setClickIntent(views, R.id.widget_weather_cloudiness, clickIntent);
                WidgetUpdater.setClickIntent(views, R.id.widget_weather_cloudiness_icon, clickIntent);
            }
            views.setViewVisibility(R.id.widget_weather_cloudiness, View.VISIBLE);
            views.setViewVisibility(R.id.widget_weather_cloudiness_icon, View.VISIBLE);
        }
        else {
            views.setViewVisibility(R.id.widget_weather_cloudiness, View.INVISIBLE);
            views.setViewVisibility(R.id.widget_weather_cloudiness_icon, View.INVISIBLE);
        }
    }

    /**
     * Same pattern as bindWind for getSignalLevel, formatted by formatPrecipitation in unitSystem.
     */
    static void bindPrecipitation(
            Context context,
            RemoteViews views,
            Typeface tf,
            ExtendedLocationInfo weatherInfo, int unitSystem,
            PendingIntent clickIntent,
            int textColor, int shadowColor, int outlineColor, short style,
            float textSize, float spacing,
            boolean noBreaks
    ) {
        Resources resources = context.getResources();

        if ((resources != null) &&
                weatherInfo != null && weatherInfo.isActive() &&
                weatherInfo.getSignalLevel() != Short.MIN_VALUE) {
            // formatPrecipitation receives unitSystem, unlike the percent formatters used for
            // humidity and cloudiness.
            views.setImageViewBitmap(
                    R.id.widget_weather_precipitation,
                    renderTextBitmap(
                            context,
                            WeatherValueFormatter.formatPrecipitation(resources,
                                    weatherInfo.getSignalLevel(),
                                    unitSystem
                            ),
                            textColor, shadowColor, outlineColor, style,
                            tf, textSize, spacing,
                            noBreaks
                    )
            );

            if (clickIntent != null) {
                WidgetUpdater.setClickIntent(views, R.id.widget_weather_precipitation, clickIntent);
                WidgetUpdater.setClickIntent(views, R.id.widget_weather_precipitation_icon, clickIntent);
            }
            views.setViewVisibility(R.id.widget_weather_precipitation, View.VISIBLE);
            views.setViewVisibility(R.id.widget_weather_precipitation_icon, View.VISIBLE);
        }
        else {
            views.setViewVisibility(R.id.widget_weather_precipitation, View.INVISIBLE);
            views.setViewVisibility(R.id.widget_weather_precipitation_icon, View.INVISIBLE);
        }
    }


    /**
     * ViewGroup form of bindBattery: it finds the two ImageViews by id and applies the same
     * thresholds and text constants directly, with no click intent. If either view is missing from
     * renderLayout nothing changes, so a layout without a battery area is accepted.
     */
    static void updateBatteryViews(
            Context context,
            ViewGroup renderLayout, int batteryLevel,
            Typeface tf, int textColor, int shadowColor, int outlineColor, short style
    ) {
        ImageView batteryIconView, batteryView;

        batteryIconView = renderLayout.findViewById(R.id.widget_battery_icon);
        batteryView = renderLayout.findViewById(R.id.widget_battery);

        // Both views are required; a layout with only one of them gets neither updated.
        if (batteryIconView != null && batteryView != null) {
            if (batteryLevel == Integer.MIN_VALUE) {
                batteryIconView.setVisibility(View.INVISIBLE);
                batteryView.setVisibility(View.INVISIBLE);
            }
            else {
                // Same clamping as bindBattery: 100 and above read "100 %", and the branch below
                // makes 0 and below read "0 %".
                if (batteryLevel >= 100) {
                    batteryIconView.setImageResource(R.drawable.ic_battery_100_tiny);
                    batteryView.setImageBitmap(
                            renderTextBitmap(
                                    context, "100 %", textColor, shadowColor, outlineColor, style,
                                    tf, 12.f, 1.05f, false)
                    );
                }
                else if (batteryLevel <= 0) {
                    batteryIconView.setImageResource(R.drawable.ic_battery_0_tiny);
                    batteryView.setImageBitmap(
                            renderTextBitmap(
                                    context, "0 %", textColor, shadowColor, outlineColor, style,
                                    tf, 12.f, 1.05f, false)
                    );
                }
                else {
                    // Same buckets as bindBattery; for example 9 gets ic_battery_0_tiny with "9 %"
                    // and 10 gets ic_battery_33_tiny with "10 %".
                    if (batteryLevel >= 90)
                        batteryIconView.setImageResource(R.drawable.ic_battery_100_tiny);
                    else if (batteryLevel >= 50)
                        batteryIconView.setImageResource(R.drawable.ic_battery_66_tiny);
                    else if (batteryLevel >= 10)
                        batteryIconView.setImageResource(R.drawable.ic_battery_33_tiny);
                    else
                        batteryIconView.setImageResource(R.drawable.ic_battery_0_tiny);
                    batteryView.setImageBitmap(
                            renderTextBitmap(
                                    context, Integer.toString(batteryLevel) + " %",
                                    textColor, shadowColor, outlineColor, style,
                                    tf, 12.f, 1.05f, false)
                    );
                }

                // Shown only after both images are set; the Integer.MIN_VALUE branch above is the
                // only path that hides them.
                batteryIconView.setVisibility(View.VISIBLE);
                batteryView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Applies the same split as bindTime to real ImageViews, without click intents. Both views
     * must exist or nothing happens, and formatTimeParts is called only once they are found.
     */
    static void updateTimeViews(
            Context context,
            ViewGroup renderLayout,
            long time, TimeZone timeZone,
            short typefaceStyle, Typeface baseTypeFace,
            int textColorTime, int textColorAmPm, int shadowColor, int outlineColor, short style,
            float textSize, float spacing, float amPmTextSize, float amPmSpacing
    ) {
        ImageView timeView, amPmView;

        timeView = renderLayout.findViewById(R.id.widget_time);
        amPmView = renderLayout.findViewById(R.id.widget_ampm);

        if (timeView != null && amPmView != null) {
            String[] timeParts = TimeFormatter.formatTimeParts(context, time, timeZone);

            if (timeParts[0] == null) {
                timeView.setVisibility(View.INVISIBLE);
            }
            else {
                // Same style handling as bindTime: the typeface for typefaceStyle, and spacing
                // multiplied by getStyleScale for the main part only.
                timeView.setImageBitmap(
                        renderTextBitmap(
                                context, timeParts[0], textColorTime,
                                shadowColor, outlineColor, style,
                                getStyleTypeface(context, typefaceStyle),
                                textSize, spacing * getStyleScale(typefaceStyle),
                                false
                        )
                );
                timeView.setVisibility(View.VISIBLE);
            }

            if (timeParts[1] == null) {
                amPmView.setVisibility(View.INVISIBLE);
            }
            else {
                // The am/pm bitmap uses baseTypeFace with amPmTextSize and amPmSpacing, unscaled.
                amPmView.setImageBitmap(
                        renderTextBitmap(
                                context, timeParts[1], textColorAmPm,
                                shadowColor, outlineColor, style,
                                baseTypeFace,
                                amPmTextSize, amPmSpacing,
                                false
                        )
                );
                amPmView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Draws the formatDayLong text into widget_date and shows it, but only when both resources and
     * the view are present. No click intent is set on this path.
     */
    static void updateDateView(
            Context context,
            ViewGroup renderLayout,
            long time, TimeZone timeZone,
            Typeface tf, int textColor, int shadowColor, int outlineColor, short style,
            float textSize, float spacing
    ) {
        Resources resources;
        ImageView dateView;

        resources = context.getResources();
        dateView = renderLayout.findViewById(R.id.widget_date);
        if (resources != null && dateView != null) {
            dateView.setImageBitmap(
                    renderTextBitmap(
                            context,
                            TimeFormatter.formatDayLong(resources, time, timeZone),
                            textColor, shadowColor, outlineColor, style,
                            tf, textSize, spacing,
                            false
                    )
            );
            dateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes a plain string rather than ExtendedLocationInfo. A null string hides the view instead
     * of showing a fallback text, and any other string is truncated to maxLength.
     */
    static void updateLocationView(
            Context context,
            ViewGroup renderLayout,
            String location,
            Typeface tf, int textColor, int shadowColor, int outlineColor, short style,
            float textSize, float spacing,
            boolean noBreaks, int maxLength
    ) {
        ImageView locationView;

        locationView = renderLayout.findViewById(R.id.widget_location);
        if (locationView != null) {
            // Only a null location hides the view; an empty string is still rendered and shown.
            if (location == null)
                locationView.setVisibility(View.INVISIBLE);
            else {
                locationView.setImageBitmap(
                        renderTextBitmap(
                                context,
                                StringUtils.truncate(location, maxLength),
                                textColor, shadowColor, outlineColor, style,
                                tf, textSize, spacing,
                                noBreaks
                        )
                );
                locationView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Draws tMin and tMax through formatTemp with the aio_temp_min and aio_temp_max colors. There
     * is no Short.MIN_VALUE check, so any short passed in is formatted and shown. Nothing changes
     * unless resources and both views are found.
     */
    static void updateTemperatureRangeViews(
            Context context,
            ViewGroup renderLayout,
            short tMin, short tMax, int unitSystem,
            Typeface tf, int shadowColor, int outlineColor, short style,
            float textSize, float spacing,
            boolean noBreaks
    ) {
        Resources resources;
        ImageView tempViewMin, tempViewMax;

        resources = context.getResources();
        tempViewMin = renderLayout.findViewById(R.id.widget_weather_temperature_min);
        tempViewMax = renderLayout.findViewById(R.id.widget_weather_temperature_max);

        if (resources != null && tempViewMin != null && tempViewMax != null) {
            tempViewMin.setImageBitmap(
                    renderTextBitmap(
                            context,
                            WeatherValueFormatter.formatTemp(resources, tMin, unitSystem),
                            resources.getColor(R.color.aio_temp_min), shadowColor, outlineColor, style,
                            tf, textSize, spacing,
                            noBreaks
                    )
            );
            tempViewMax.setImageBitmap(
                    renderTextBitmap(
                            context,
                            WeatherValueFormatter.formatTemp(resources, tMax, unitSystem),
                            resources.getColor(R.color.aio_temp_max), shadowColor, outlineColor, style,
                            tf, textSize, spacing,
                            noBreaks
                    )
            );

            // Both views are shown together after both bitmaps are set; this method has no hidden
            // branch.
            tempViewMin.setVisibility(View.VISIBLE);
            tempViewMax.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the given temperature with a status text and icon that depend on no argument. The
     * status string comes from getStatusStringRes with the fixed code 2 and the night flag false,
     * and the icon is the wea_reduced_light_clouds drawable. The status is cut to maxStatusLength
     * and drawn with its own size, spacing and statusNoBreaks.
     */
    static void updateCurrentWeatherViews(
            Context context,
            ViewGroup renderLayout,
            short temp, int unitSystem,
            Typeface tf, int textColor, int shadowColor, int outlineColor, short style,
            float textSize, float spacing,
            float statusTextSize, float statusSpacing,
            int maxStatusLength,
            boolean noBreaks, boolean statusNoBreaks
    ) {
        Resources resources;
        ImageView iconView, tempView, statusView;

        resources = context.getResources();
        iconView = renderLayout.findViewById(R.id.widget_weather_icon);
        tempView = renderLayout.findViewById(R.id.widget_weather_temperature);
        statusView = renderLayout.findViewById(R.id.widget_weather_status);

        // All three views and resources must be present; a layout missing any of them is left
        // unchanged.
        if (resources != null && iconView != null && tempView != null && statusView != null) {
            statusView.setImageBitmap(
                    renderTextBitmap(
                            context,
                            StringUtils.truncate(
                                    resources.getString(
                                            WeatherIconMapper.getStatusStringRes((short) 2, false)
                                    ), maxStatusLength
                            ),
                            textColor, shadowColor, outlineColor, style,
                            tf, statusTextSize, statusSpacing,
                            statusNoBreaks
                    )
            );
            statusView.setVisibility(View.VISIBLE);

            // The icon is a fixed drawable set directly, not looked up through WeatherIconMapper,
            // so temp has no effect on it.
            iconView.setImageResource(R.drawable.wea_reduced_light_clouds);
            iconView.setVisibility(View.VISIBLE);

            // Only this bitmap depends on the arguments, through formatTemp with temp and
            // unitSystem.
            tempView.setImageBitmap(
                    renderTextBitmap(
                            context,
                            WeatherValueFormatter.formatTemp(resources, temp, unitSystem),
                            textColor, shadowColor, outlineColor, style,
                            tf, textSize, spacing,
                            noBreaks
                    )
            );
            tempView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Like updateCurrentWeatherViews without the status view: the fixed wea_reduced_light_clouds
     * icon plus the formatted temperature. Resources and both views must be present.
     */
    static void updateWeatherIconViews(
            Context context,
            ViewGroup renderLayout,
            short temp, int unitSystem,
            Typeface tf, int textColor, int shadowColor, int outlineColor, short style,
            float textSize, float spacing,
            boolean noBreaks
    ) {
        Resources resources;
        ImageView iconView, tempView;

        resources = context.getResources();
        iconView = renderLayout.findViewById(R.id.widget_weather_icon);
        tempView = renderLayout.findViewById(R.id.widget_weather_temperature);

        if (resources != null && iconView != null && tempView != null) {
            iconView.setImageResource(R.drawable.wea_reduced_light_clouds);
            iconView.setVisibility(View.VISIBLE);

            tempView.setImageBitmap(
                    renderTextBitmap(
                            context,
                            WeatherValueFormatter.formatTemp(resources, temp, unitSystem),
                            textColor, shadowColor, outlineColor, style,
                            tf, textSize, spacing,
                            noBreaks
                    )
            );
            tempView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ViewGroup form of bindCurrentWeatherWithDate: the fixed icon, the formatted temperature with
     * false as the final flag, and the info_weaz_fcast_tit_date_current label in
     * widget_date_next_0.
     */
    static void updateWeatherWithDateViews(
            Context context,
            ViewGroup renderLayout,
            short temp, int unitSystem,
            Typeface tf, int textColor, int shadowColor, int outlineColor, short style,
            float textSize, float spacing,
            float dateTextSize, float dateSpacing
    ) {
        Resources resources;
        ImageView iconView, tempView, dateView;

        resources = context.getResources();
        iconView = renderLayout.findViewById(R.id.widget_weather_icon);
        tempView = renderLayout.findViewById(R.id.widget_weather_temperature);
        dateView = renderLayout.findViewById(R.id.widget_date_next_0);

        if (resources != null && iconView != null && tempView != null && dateView != null) {
            iconView.setImageResource(R.drawable.wea_reduced_light_clouds);
            iconView.setVisibility(View.VISIBLE);

            tempView.setImageBitmap(
                    renderTextBitmap(
                            context,
                            WeatherValueFormatter.formatTemp(resources, temp, unitSystem),
                            textColor, shadowColor, outlineColor, style,
                            tf, textSize, spacing,
                            false
                    )
            );
            tempView.setVisibility(View.VISIBLE);

            // The label is the same fixed string as in the RemoteViews path and ignores every
            // argument except its styling.
            dateView.setImageBitmap(
                    renderTextBitmap(
                            context,
                            resources.getString(R.string.info_weaz_fcast_tit_date_current),
                            textColor, shadowColor, outlineColor, style,
                            tf, dateTextSize, dateSpacing,
                            false
                    )
            );
            dateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the first forecast column from plain arguments: a fixed wea_reduced_light_rain_thunder
     * icon, tMin and tMax joined by "/" through formatTempWhole, and the short date of time. time
     * goes straight into formatDateShort in timeZone, with no DateLongConverter step, so it must
     * already be in epoch milliseconds.
     */
    static void updateForecastDay1Views(
            Context context,
            ViewGroup renderLayout,
            long time, TimeZone timeZone,
            short tMin, short tMax, int unitSystem,
            Typeface tf, Typeface tfDate, int textColor, int shadowColor, int outlineColor, short style,
            float textSize, float spacing,
            float dateTextSize, float dateSpacing
    ) {
        Resources resources;
        ImageView iconView, tempView, dateView;

        resources = context.getResources();
        iconView = renderLayout.findViewById(R.id.widget_weather_icon_next_1);
        tempView = renderLayout.findViewById(R.id.widget_weather_temperature_next_1);
        dateView = renderLayout.findViewById(R.id.widget_date_next_1);

        if (resources != null && iconView != null && tempView != null && dateView != null) {
            // The icon is fixed per column and does not come from any argument.
            iconView.setImageResource(R.drawable.wea_reduced_light_rain_thunder);
            iconView.setVisibility(View.VISIBLE);

            tempView.setImageBitmap(
                    renderTextBitmap(
                            context,
                            WeatherValueFormatter.formatTempWhole(resources, tMin, unitSystem) + "/" +
                                    WeatherValueFormatter.formatTempWhole(resources, tMax, unitSystem),
                            textColor, shadowColor, outlineColor, style,
                            tf, textSize, spacing,
                            false
                    )
            );
            tempView.setVisibility(View.VISIBLE);

            // The date uses tfDate with true as the final flag, matching bindForecastDay1.
            dateView.setImageBitmap(
                    renderTextBitmap(
                            context,
                            TimeFormatter.formatDateShort(resources, time, timeZone),
                            textColor, shadowColor, outlineColor, style,
                            tfDate, dateTextSize, dateSpacing,
                            true
                    )
            );
            dateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as updateForecastDay1Views for the _next_2 view ids, with the fixed wea_reduced_sun
     * icon.
     */
    static void updateForecastDay2Views(
            Context context,
            ViewGroup renderLayout,
            long time, TimeZone timeZone,
            short tMin, short tMax, int unitSystem,
            Typeface tf, Typeface tfDate, int textColor, int shadowColor, int outlineColor, short style,
            float textSize, float spacing,
            float dateTextSize, float dateSpacing
    ) {
        Resources resources;
        ImageView iconView, tempView, dateView;

        resources = context.getResources();
        iconView = renderLayout.findViewById(R.id.widget_weather_icon_next_2);
        tempView = renderLayout.findViewById(R.id.widget_weather_temperature_next_2);
        dateView = renderLayout.findViewById(R.id.widget_date_next_2);

        if (resources != null && iconView != null && tempView != null && dateView != null) {
            iconView.setImageResource(R.drawable.wea_reduced_sun);
            iconView.setVisibility(View.VISIBLE);

            // tMin comes before the slash and tMax after it, each formatted whole.
            tempView.setImageBitmap(
                    renderTextBitmap(
                            context,
                            WeatherValueFormatter.formatTempWhole(resources, tMin, unitSystem) + "/" +
                                    WeatherValueFormatter.formatTempWhole(resources, tMax, unitSystem),
                            textColor, shadowColor, outlineColor, style,
                            tf, textSize, spacing,
                            false
                    )
            );
            tempView.setVisibility(View.VISIBLE);

            dateView.setImageBitmap(
                    renderTextBitmap(
                            context,
                            TimeFormatter.formatDateShort(resources, time, timeZone),
                            textColor, shadowColor, outlineColor, style,
                            tfDate, dateTextSize, dateSpacing,
                            true
                    )
            );
            dateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as updateForecastDay1Views for the _next_3 view ids, with the fixed
     * wea_reduced_snow_sun icon.
     */
    static void updateForecastDay3Views(
            Context context,
            ViewGroup renderLayout,
            long time, TimeZone timeZone,
            short tMin, short tMax, int unitSystem,
            Typeface tf, Typeface tfDate, int textColor, int shadowColor, int outlineColor, short style,
            float textSize, float spacing,
            float dateTextSize, float dateSpacing
    ) {
        Resources resources;
        ImageView iconView, tempView, dateView;

        resources = context.getResources();
        iconView = renderLayout.findViewById(R.id.widget_weather_icon_next_3);
        tempView = renderLayout.findViewById(R.id.widget_weather_temperature_next_3);
        dateView = renderLayout.findViewById(R.id.widget_date_next_3);

        if (resources != null && iconView != null && tempView != null && dateView != null) {
            iconView.setImageResource(R.drawable.wea_reduced_snow_sun);
            iconView.setVisibility(View.VISIBLE);

            // The temperature text is tMin, "/", tMax through formatTempWhole, like the other
            // columns.
            tempView.setImageBitmap(
                    renderTextBitmap(
                            context,
                            WeatherValueFormatter.formatTempWhole(resources, tMin, unitSystem) + "/" +
                                    WeatherValueFormatter.formatTempWhole(resources, tMax, unitSystem),
                            textColor, shadowColor, outlineColor, style,
                            tf, textSize, spacing,
                            false
                    )
            );
            tempView.setVisibility(View.VISIBLE);

            dateView.setImageBitmap(
                    renderTextBitmap(
                            context,
                            TimeFormatter.formatDateShort(resources, time, timeZone),
                            textColor, shadowColor, outlineColor, style,
                            tfDate, dateTextSize, dateSpacing,
                            true
                    )
            );
            dateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as updateForecastDay1Views for the _next_4 view ids, with the fixed
     * wea_reduced_sleet_thunder_sun icon.
     */
    static void updateForecastDay4Views(
            Context context,
            ViewGroup renderLayout,
            long time, TimeZone timeZone,
            short tMin, short tMax, int unitSystem,
            Typeface tf, Typeface tfDate, int textColor, int shadowColor, int outlineColor, short style,
            float textSize, float spacing,
            float dateTextSize, float dateSpacing
    ) {
        Resources resources;
        ImageView iconView, tempView, dateView;

        resources = context.getResources();
        iconView = renderLayout.findViewById(R.id.widget_weather_icon_next_4);
        tempView = renderLayout.findViewById(R.id.widget_weather_temperature_next_4);
        dateView = renderLayout.findViewById(R.id.widget_date_next_4);

        if (resources != null && iconView != null && tempView != null && dateView != null) {
            iconView.setImageResource(R.drawable.wea_reduced_sleet_thunder_sun);
            iconView.setVisibility(View.VISIBLE);

            tempView.setImageBitmap(
                    renderTextBitmap(
                            context,
                            WeatherValueFormatter.formatTempWhole(resources, tMin, unitSystem) + "/" +
                                    WeatherValueFormatter.formatTempWhole(resources, tMax, unitSystem),
                            textColor, shadowColor, outlineColor, style,
                            tf, textSize, spacing,
                            false
                    )
            );
            tempView.setVisibility(View.VISIBLE);

            // time is formatted directly in timeZone; every column shows the date of the time it
            // is given.
            dateView.setImageBitmap(
                    renderTextBitmap(
                            context,
                            TimeFormatter.formatDateShort(resources, time, timeZone),
                            textColor, shadowColor, outlineColor, style,
                            tfDate, dateTextSize, dateSpacing,
                            true
                    )
            );
            dateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the wind icon view as it is and draws speed through formatWindSpeedWhole in
     * unitSystem. Resources and both views must be found, and no click intent is set.
     */
    static void updateWindViews(
            Context context,
            ViewGroup renderLayout,
            Typeface tf,
            short speed, int unitSystem,
            int textColor, int shadowColor, int outlineColor, short style,
            float textSize, float spacing,
            boolean noBreaks
    ) {
        Resources resources;
        ImageView windIconView, windView;

        resources = context.getResources();
        windIconView = renderLayout.findViewById(R.id.widget_weather_wind_icon);
        windView = renderLayout.findViewById(R.id.widget_weather_wind);

        if (resources != null && windIconView != null && windView != null) {
            // Only visibility changes on the icon; its drawable comes from whatever the layout
            // already holds.
            windIconView.setVisibility(View.VISIBLE);
            windView.setImageBitmap(
                    renderTextBitmap(
                            context,
                            WeatherValueFormatter.formatWindSpeedWhole(resources, speed, unitSystem),
                            textColor, shadowColor, outlineColor, style,
                            tf, textSize, spacing,
                            noBreaks
                    )
            );
            windView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the humidity icon view and draws humidity as a whole percent through
     * formatPercentWhole. Resources and both views must be present.
     */
    static void updateHumidityViews(
            Context context,
            ViewGroup renderLayout,
            Typeface tf,
            short humidity,
            int textColor, int shadowColor, int outlineColor, short style,
            float textSize, float spacing,
            boolean noBreaks
    ) {
        Resources resources;
        ImageView humidityIconView, humidityView;

        resources = context.getResources();
        humidityIconView = renderLayout.findViewById(R.id.widget_weather_humidity_icon);
        humidityView = renderLayout.findViewById(R.id.widget_weather_humidity);

        if (resources != null && humidityIconView != null && humidityView != null) {
            // The icon is shown before the text is drawn; both end up visible when the guard
            // passes.
            humidityIconView.setVisibility(View.VISIBLE);
            humidityView.setImageBitmap(
                    renderTextBitmap(
                            context,
                            WeatherValueFormatter.formatPercentWhole(resources, humidity),
                            textColor, shadowColor, outlineColor, style,
                            tf, textSize, spacing,
                            noBreaks
                    )
            );
            humidityView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the cloudiness icon view and draws cloudiness as a whole percent. Resources and both
     * views must be present.
     */
    static void updateCloudinessViews(
            Context context,
            ViewGroup renderLayout,
            Typeface tf,
            short cloudiness,
            int textColor, int shadowColor, int outlineColor, short style,
            float textSize, float spacing,
            boolean noBreaks
    ) {
        Resources resources;
        ImageView cloudinessIconView, cloudinessView;

        resources = context.getResources();
        cloudinessIconView = renderLayout.findViewById(R.id.widget_weather_cloudiness_icon);
        cloudinessView = renderLayout.findViewById(R.id.widget_weather_cloudiness);

        if (resources != null && cloudinessIconView != null && cloudinessView != null) {
            // As with humidity, the icon drawable is left untouched and only made visible.
            cloudinessIconView.setVisibility(View.VISIBLE);
            cloudinessView.setImageBitmap(
                    renderTextBitmap(
                            context,
                            WeatherValueFormatter.formatPercentWhole(resources, cloudiness),
                            textColor, shadowColor, outlineColor, style,
                            tf, textSize, spacing,
                            noBreaks
                    )
            );
            cloudinessView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the precipitation icon view and draws precipitation through formatPrecipitation in
     * unitSystem. Resources and both views must be present.
     */
    static void updatePrecipitationViews(
            Context context,
            ViewGroup renderLayout,
            Typeface tf,
            short precipitation, int unitSystem,
            int textColor, int shadowColor, int outlineColor, short style,
            float textSize, float spacing,
            boolean noBreaks
    ) {
        Resources resources;
        ImageView precipitationIconView, precipitationView;

        resources = context.getResources();
        precipitationIconView = renderLayout.findViewById(R.id.widget_weather_precipitation_icon);
        precipitationView = renderLayout.findViewById(R.id.widget_weather_precipitation);

        if (resources != null && precipitationIconView != null && precipitationView != null) {
            // Visibility only; the precipitation icon keeps the drawable from the layout, and the
            // value is drawn beside it.
            precipitationIconView.setVisibility(View.VISIBLE);
            precipitationView.setImageBitmap(
                    renderTextBitmap(
                            context,
                            WeatherValueFormatter.formatPrecipitation(resources, precipitation, unitSystem),
                            textColor, shadowColor, outlineColor, style,
                            tf, textSize, spacing,
                            noBreaks
                    )
            );
            precipitationView.setVisibility(View.VISIBLE);
        }
    }
}
