/*
 * Draws the system-monitor widgets from one snapshot of uptime, processor load and frequency,
 * total and available memory, and battery level. updateSystemMonitorWidgets takes the readings
 * once per call, has SystemMonitorPrefs compare and store them per widget, and passes changed or
 * forced widgets to updateSystemMonitorWidget. That method saves the settings, substitutes
 * fallbacks for a missing frequency or battery reading and pushes the built views.
 */
package com.garronex.aiowidgets.widgets.providers;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.garronex.aiowidgets.device.DeviceInfo;
import com.garronex.aiowidgets.device.ProcessorInfo;
import com.garronex.aiowidgets.device.SystemStats;
import com.garronex.aiowidgets.network.AnalyticsTracker;
import com.garronex.aiowidgets.render.SystemWidgets;
import com.garronex.aiowidgets.widgets.prefs.AppWidgetSettings;
import com.garronex.aiowidgets.widgets.prefs.SystemMonitorPrefs;

public final class SystemMonitor extends BaseWidgetProvider {

    @Override
    protected final int getWidgetType() {
        return 0;
    }

    @Override
    protected final byte getWidgetSize() {
        return 12;
    }

    @Override
    protected final Class getProviderClass() {
        return getClass();
    }

    @Override
    protected final String getProviderName() {
        return "com.garronex.aiowidgets.widgets.SYSMON";
    }

    @Override
    protected final String[] getActions() {
        // Only these three broadcasts are listed; no battery or memory broadcast is among them.
        return new String[] {
                Intent.ACTION_USER_PRESENT,
                Intent.ACTION_LOCALE_CHANGED,
                Intent.ACTION_MY_PACKAGE_REPLACED
        };
    }


    /**
     * force redraws every listed widget even if its readings are unchanged; a null context, null
     * manager, or null or empty ids does nothing.
     */
    public static void updateSystemMonitorWidgets(final Context context,
                                                  final AppWidgetManager appWidgetManager,
                                                  final boolean force,
                                                  final int[] appWidgetIds) {
        if (context != null && appWidgetManager != null &&
                appWidgetIds != null && appWidgetIds.length > 0) {

            // uptimeMillis counts time since boot and does not count deep sleep.
            final long systemUptime = SystemClock.uptimeMillis();
            final float processorUsage = ProcessorInfo.getLoadPercent(context);
            final int processorMhz = ProcessorInfo.getCurrentFrequency();
            final long totalMemory = SystemStats.getTotalMemory(context);
            final long availableMemory = SystemStats.getAvailableMemory(context);
            // Integer.MIN_VALUE is passed as the default; any negative level that comes back is
            // treated as missing when drawing.
            final int batteryLevel = DeviceInfo.getBatteryPercent(context, Integer.MIN_VALUE);

            for (final int appWidgetId : appWidgetIds) {
                final AppWidgetSettings settings = AppWidgetSettings.load(context, appWidgetId);
                // A widget whose settings cannot be loaded is skipped.
                if (settings != null) {
                    // Stores the raw readings in the widget's settings; the returned flag feeds
                    // the redraw decision below.
                    final boolean statsDifferent = SystemMonitorPrefs.updateWeatherKey(settings, systemUptime,
                            processorUsage, processorMhz, totalMemory, availableMemory, batteryLevel);

                    // applySettings sits on the left of ||, so it runs for every widget whatever
                    // statsDifferent holds.
                    final boolean needsUpdate = (SystemMonitorPrefs.applySettings(settings)
                            || statsDifferent);
                    if (needsUpdate || force) {
                        updateSystemMonitorWidget(context, appWidgetManager, settings, appWidgetId,
                                batteryLevel, systemUptime, processorUsage, processorMhz, totalMemory,
                                availableMemory);
                    }
                }
            }
        }
    }

    private static void updateSystemMonitorWidget(final Context context,
                                                  final AppWidgetManager appWidgetManager,
                                                  final AppWidgetSettings settings,
                                                  final int appWidgetId,
                                                  final int batteryLevel,
                                                  final long systemUptime,
                                                  final float processorUsage,
                                                  final int processorMhz,
                                                  final long totalMemory,
                                                  final long availableMemory) {
        // updateWeatherKey in the caller saw the raw readings; the fallbacks below affect only what is
        // drawn.
        settings.save(context);

        // Fallback values when a reading is not available
        final int cpuActualMhz = (processorMhz > 0) ? processorMhz : 1200000;
        // The frequency test is > 0 and the battery test is < 0, so a frequency of 0 uses the
        // fallback while a battery level of 0 is drawn as 0.
        final int batteryActualLevel = (batteryLevel < 0) ? 84 : batteryLevel;

        try {
            final RemoteViews remoteViews = SystemWidgets.buildSystemViews(context, settings,
                    systemUptime, processorUsage, cpuActualMhz, totalMemory, availableMemory, batteryActualLevel);
            // A null result leaves the widget as it was.
            if (remoteViews != null) {
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }
        } catch (Exception e) {
            // Reported and swallowed, so the loop in the caller goes on with the next widget.
            AnalyticsTracker.sendException(context, e);
        }
    }
}
