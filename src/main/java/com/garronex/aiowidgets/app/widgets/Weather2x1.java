/*
 * Repaints 2x1 weather widgets from the time and any forecast payload, with no temperature
 * reading. For each widget id with settings, it saves and renders when a reset is pending, the
 * forecast is reported as changed, the settings are stale, or forced is set. Each repainted
 * instance can then send a weather broadcast for the location resolved from its text B, unless the
 * caller passed handled. The overrides return this type's fixed name, size, class, kind and
 * actions.
 */
package com.garronex.aiowidgets.app.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.garronex.aiowidgets.location.LocationFix;
import com.garronex.aiowidgets.location.LocationResolver;
import com.garronex.aiowidgets.location.weather.WeatherForecast;
import com.garronex.aiowidgets.preference.widgets.AppWidgetSettings;
import com.garronex.aiowidgets.preference.widgets.Weather2x1WidgetSettings;
import com.garronex.aiowidgets.render.weather.Weather2x1WidgetRenderer;
import com.garronex.aiowidgets.util.report.CrashReporter;
import com.garronex.aiowidgets.util.update.UpdateNotifier;

public final class Weather2x1 extends BaseWeatherWidget {
    public static final void updateWidgets(final Context ctx,
            final AppWidgetManager mgr, final Parcelable data,
            final boolean forced, final boolean handled,
            final int[] widgets) {
        // One timestamp is shared by all instances for both the staleness check and the render.
        final long now = System.currentTimeMillis();

        for (final int wid : widgets) {
            final AppWidgetSettings settings = AppWidgetSettings.getSettings(ctx, wid);
            if (settings != null) {
                boolean tempChanged = Weather2x1WidgetSettings.isStale(settings, now);

                WeatherForecast weather = null;
                // A non-WeatherForecast payload counts as no forecast for the change check.
                if (data != null && data instanceof WeatherForecast) {
                    weather = (WeatherForecast) data;
                }

                final boolean reset = Weather2x1WidgetSettings.isPending(settings);
                final boolean weatherChanged = UpdateNotifier.isForecastChanged(settings, weather);

                if (reset || weatherChanged || tempChanged || forced) {
                    // The save comes first, so it is kept even if the render below throws.
                    settings.save(ctx);

                    // Resolved from the saved settings and used only for the broadcast decision.
                    final LocationFix loc = LocationResolver.resolve(settings.getTextB());
                    // An exception for one instance is printed and reported, and the loop
                    // continues without skipping the broadcast check.
                    try {
                        mgr.updateAppWidget(wid, Weather2x1WidgetRenderer
                                .render(ctx, settings, wid, now));
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                        CrashReporter.report(ctx, ex);
                    }

                    // The check runs per repainted instance, so one call may send several
                    // broadcasts; handled blocks them all.
                    if (!handled && UpdateNotifier.shouldNotify(loc)) {
                        UpdateNotifier.sendWeatherBroadcast(ctx, loc,
                                "aiowidgets.WeatherReceiver.ACTION");
                    }
                }
            }
        }
    }

    @Override
    protected final String getWidgetName() {
        return "com.garronex.aiowidgets.widgets.WEATHER2x1";
    }

    @Override
    protected final int getWidgetSize() {
        return 2;
    }

    @Override
    protected final Class getWidgetClass() {
        return Weather2x1.class;
    }

    @Override
    protected final byte getWidgetKind() {
        return 5;
    }

    @Override
    protected final String[] getIntentActions() {
        return new String[] {
                Intent.ACTION_USER_PRESENT,

                Intent.ACTION_TIMEZONE_CHANGED,
                Intent.ACTION_TIME_CHANGED,
                Intent.ACTION_DATE_CHANGED,
                Intent.ACTION_LOCALE_CHANGED,

                "com.garronex.aiowidgets.UNITS_CHANGED",

                Intent.ACTION_MY_PACKAGE_REPLACED };
    }
}
