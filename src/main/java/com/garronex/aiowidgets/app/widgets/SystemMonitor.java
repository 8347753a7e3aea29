/*
 * Redraws system-monitor widgets from one reading of CPU use, maximum CPU frequency, total and
 * free memory, and temperature. For each widget id with settings, it saves and repaints when a
 * reset is pending, the readings make the settings stale, or forced is set. Missing frequency or
 * temperature values are replaced by fixed ones for drawing only. The overrides return this type's
 * fixed metadata.
 */
package com.garronex.aiowidgets.app.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.garronex.aiowidgets.preference.widgets.AppWidgetSettings;
import com.garronex.aiowidgets.preference.widgets.SystemMonitorWidgetSettings;
import com.garronex.aiowidgets.render.SystemMonitorWidgetRenderer;
import com.garronex.aiowidgets.util.report.CrashReporter;
import com.garronex.aiowidgets.util.system.CpuStats;
import com.garronex.aiowidgets.util.system.DeviceInfo;
import com.garronex.aiowidgets.util.system.MemoryInfo;

public final class SystemMonitor extends BaseWeatherWidget {
    public static void updateWidgets(final Context ctx,
            final AppWidgetManager manager, final boolean forced,
            final int[] widgetIdArray) {
        // Uptime since boot, not wall-clock time, so changes to the device clock do not affect
        // staleness.
        final long now = SystemClock.uptimeMillis();
        final float cpuusage = CpuStats.getCpuUsage(ctx);
        final int maxfreq = CpuStats.getMaxFrequency();
        final long totalmem = MemoryInfo.getTotalMemory(ctx);
        final long freemem = MemoryInfo.getFreeMemory(ctx);
        final int temp = DeviceInfo.getTemperature(ctx, Integer.MIN_VALUE);

        for (final int wid : widgetIdArray) {
            final AppWidgetSettings settings = AppWidgetSettings.getSettings(ctx, wid);
            if (settings == null)
                continue;
            // The staleness check receives the raw readings; only the renderer gets the
            // substituted values below.
            final boolean dirty = SystemMonitorWidgetSettings.isStale(settings, now,
                    cpuusage, maxfreq, totalmem, freemem, temp);
            if (SystemMonitorWidgetSettings.isPending(settings) || dirty || forced) {
                settings.save(ctx);
                // A frequency of zero or below is drawn as 1,200,000, so 0 becomes 1,200,000 and
                // 1,800,000 stays as it is.
                final int maxf = maxfreq <= 0 ? 1200 * 1000 : maxfreq;
                // Any negative reading, including Integer.MIN_VALUE if that comes back, is drawn
                // as 84; zero and positive values pass through.
                final int tempe = temp < 0 ? 84 : temp;
                // A failure for one widget is printed and reported, and the loop moves on.
                try {
                    manager.updateAppWidget(wid, SystemMonitorWidgetRenderer
                            .render(ctx, settings, now, cpuusage, maxf,
                                    totalmem, freemem, tempe));
                } catch (final Exception ex) {
                    ex.printStackTrace();
                    CrashReporter.report(ctx, ex);
                }
            }
        }
    }

    @Override
    protected final String getWidgetName() {
        return "com.garronex.aiowidgets.widgets.SYSMON";
    }

    @Override
    protected final int getWidgetSize() {
        return 0;
    }

    @Override
    protected final Class getWidgetClass() {
        return SystemMonitor.class;
    }

    @Override
    protected final byte getWidgetKind() {
        return 12;
    }

    @Override
    protected final String[] getIntentActions() {
        return new String[] {
                Intent.ACTION_USER_PRESENT,

                Intent.ACTION_LOCALE_CHANGED,

                Intent.ACTION_MY_PACKAGE_REPLACED };
    }
}
