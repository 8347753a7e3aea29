/*
 * Repaints forecast home widgets and can request fresh weather for each one it repaints.
 * updateWidgets reads the time and a temperature once. For each widget id with settings, it
 * repaints when a reset is pending, the forecast payload is reported as changed, the settings are
 * stale, or forced is set. After drawing it may send a weather broadcast for the location resolved
 * from the settings' text B. The overrides give the fixed name, size, class, kind and broadcast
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
import com.garronex.aiowidgets.preference.widgets.HomeWidgetSettings;
import com.garronex.aiowidgets.render.weather.HomeWidgetRenderer;
import com.garronex.aiowidgets.util.report.CrashReporter;
import com.garronex.aiowidgets.util.system.DeviceInfo;
import com.garronex.aiowidgets.util.update.UpdateNotifier;

public final class Home extends BaseWeatherWidget {
    public static final void updateWidgets(final Context ctx,
            final AppWidgetManager mgr, final Parcelable data,
            final boolean forced, final boolean handled,
            final int[] widgets) {
        final long now = System.currentTimeMillis();
        // A single reading serves every instance in this call and goes to both the staleness check
        // and the renderer.
        final int temp = DeviceInfo.getTemperature(ctx, Integer.MIN_VALUE);

        for (final int wid : widgets) {
            final AppWidgetSettings settings = AppWidgetSettings.getSettings(ctx, wid);
            if (settings != null) {
                final boolean tempChanged = HomeWidgetSettings.isStale(settings, now, temp);

                WeatherForecast weather = null;
                // Only a WeatherForecast payload is used; anything else leaves weather null before
                // the change check.
                if (data != null && data instanceof WeatherForecast) {
                    weather = (WeatherForecast) data;
                }

                final boolean reset = HomeWidgetSettings.isPending(settings);
                final boolean weatherChanged = UpdateNotifier.isForecastChanged(settings, weather);

                if (reset || weatherChanged || tempChanged || forced) {
                    // The save comes before drawing, so it stands even if the render or update
                    // then throws.
                    settings.save(ctx);

                    // Resolved before rendering, but used only for the broadcast decision below.
                    final LocationFix loc = LocationResolver.resolve(settings.getTextB());
                    // Errors for one instance are printed and reported, the loop continues, and
                    // the broadcast check still runs for that instance.
                    try {
                        mgr.updateAppWidget(wid, HomeWidgetRenderer
                                .render(ctx, settings, wid, now, temp));
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                        CrashReporter.report(ctx, ex);
                    }

                    // The check is made per widget, so several repainted instances in one call can
                    // each send a broadcast; handled suppresses all of them.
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
        return "com.garronex.aiowidgets.widgets.HOME";
    }

    @Override
    protected final int getWidgetSize() {
        return 2;
    }

    @Override
    protected final Class getWidgetClass() {
        return Home.class;
    }

    @Override
    protected final byte getWidgetKind() {
        return 2;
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
