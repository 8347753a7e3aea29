/*
 * Redraws each clock widget as one bitmap built from the current time, a temperature reading and
 * the next-alarm string. updateWidgets reads these inputs once. For each widget id that has
 * settings, it decides from staleness, a pending flag and an update state whether to save and
 * repaint, and notes whether any instance has text to report. After the loop it sends at most one
 * update notice. The overrides return the fixed name, size, class, kind and broadcast actions for
 * this widget type.
 */
package com.garronex.aiowidgets.app.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.database.weather.LocationEntry;
import com.garronex.aiowidgets.preference.widgets.AppWidgetSettings;
import com.garronex.aiowidgets.preference.widgets.ClockWidgetSettings;
import com.garronex.aiowidgets.render.clock.ClockWidgetRenderer;
import com.garronex.aiowidgets.util.report.CrashReporter;
import com.garronex.aiowidgets.util.system.DeviceInfo;
import com.garronex.aiowidgets.util.system.WidgetIntents;
import com.garronex.aiowidgets.util.update.UpdateNotifier;

public final class Clock extends BaseWeatherWidget {
    public static final void updateWidgets(final Context ctx,
            final AppWidgetManager mgr, final Parcelable data,
            final boolean forced, final boolean handled,
            final int[] widgets) {
        // Time, temperature and alarm are read once before the loop, so every instance is judged
        // and drawn from the same snapshot.
        final long now = System.currentTimeMillis();
        final int temp = DeviceInfo.getTemperature(ctx, Integer.MIN_VALUE);
        // Null when no alarm string is stored; the value goes unchanged to both the staleness
        // check and the renderer.
        final String alarm = Settings.System.getString(ctx.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED);

        // Collected across all instances so the notice below is sent once per call, not once per
        // widget.
        boolean hasChanged = false;
        for (final int wid : widgets) {
            final AppWidgetSettings settings = AppWidgetSettings.getSettings(ctx, wid);
            if (settings != null) {
                final boolean tempChanged = ClockWidgetSettings.isStale(settings, now, temp, alarm);

                LocationEntry weather = null;
                // Only a LocationEntry payload counts; any other Parcelable, or none, leaves
                // weather null for the update-state check.
                if (data != null && data instanceof LocationEntry) {
                    weather = (LocationEntry) data;
                }

                final boolean reset = ClockWidgetSettings.isPending(settings);
                final byte updateState = UpdateNotifier.getUpdateState(settings, weather);

                // With no pending reset, update state 0 and no staleness, nothing is saved or
                // drawn and forced is ignored; the instance still asks for the notice when its
                // text B is null.
                if (!reset && updateState == 0 && !tempChanged) {
                    if (settings.getTextB() == null)
                        hasChanged = true;
                } else {
                    // The save happens whenever this branch runs, even when no repaint follows,
                    // for example an update state other than 0 or 2 without forced.
                    settings.save(ctx);

                    if ((reset || updateState == 2 || tempChanged || forced)) {
                        final RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.widget_clock);

                        WidgetIntents.setClickIntent(views, R.id.widget_clock_click, WidgetIntents.createClickIntent(ctx));

                        views.setViewVisibility(R.id.widget_clock_main, View.VISIBLE);
                        final Bitmap btmp = ClockWidgetRenderer.render(ctx, settings,
                                now, temp, alarm);
                        views.setImageViewBitmap(R.id.widget_clock_main, btmp);

                        // A failure for one widget is printed and reported, and the loop carries
                        // on with the remaining ids.
                        try {
                            mgr.updateAppWidget(wid, views);
                        }
                        catch (final Exception ex) {
                            ex.printStackTrace();
                            CrashReporter.report(ctx, ex);
                        }
                    }

                    if (UpdateNotifier.hasText(settings.getTextB()))
                        hasChanged = true;
                }
            }
        }

        // The notice goes out only when some instance asked for it and the caller has not already
        // handled it.
        if (!handled && hasChanged) {
            UpdateNotifier.notifyUpdate(ctx);
        }
    }

    @Override
    protected final String getWidgetName() {
        return "com.garronex.aiowidgets.widgets.CLOCK";
    }

    @Override
    protected final int getWidgetSize() {
        return 1;
    }

    @Override
    protected final Class getWidgetClass() {
        return Clock.class;
    }

    @Override
    protected final byte getWidgetKind() {
        return 1;
    }

    @Override
    protected final String[] getIntentActions() {
        return new String[] {
                Intent.ACTION_USER_PRESENT,
                Intent.ACTION_TIMEZONE_CHANGED,
                Intent.ACTION_TIME_CHANGED,
                Intent.ACTION_DATE_CHANGED,
                Intent.ACTION_LOCALE_CHANGED,
                "android.intent.action.ALARM_CHANGED",
                Intent.ACTION_MY_PACKAGE_REPLACED };
    }
}
