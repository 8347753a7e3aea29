/*
 * Refreshes a batch of clock widgets. For each widget ID it loads the stored settings and updates
 * its time-related tag from the current time, battery level and next-alarm text. It then applies
 * the settings and merges in any location entry passed in. When something changed, it saves the
 * settings and, for most kinds of change, draws the clock as a bitmap into RemoteViews. After the
 * loop, it sends a single refresh request if any widget still lacks a usable location, unless the
 * caller disabled location updates.
 */
package com.garronex.aiowidgets.widgets.providers;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.device.AppIntents;
import com.garronex.aiowidgets.device.DeviceInfo;
import com.garronex.aiowidgets.network.AnalyticsTracker;
import com.garronex.aiowidgets.time.NextAlarm;
import com.garronex.aiowidgets.widgetupdate.WidgetUpdater;
import com.garronex.aiowidgets.data.objects.LocationEntry;
import com.garronex.aiowidgets.clock2.ClockRenderer;
import com.garronex.aiowidgets.widgets.prefs.AppWidgetSettings;
import com.garronex.aiowidgets.widgets.prefs.ClockPrefs;

public final class Clock extends BaseWidgetProvider {

    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, Parcelable parcelable, boolean deviceChanged, boolean skipLocationUpdates, int[] widgetIds) {
        // Any null argument or an empty ID array makes the call a no-op.
        if (context != null && appWidgetManager != null && widgetIds != null && widgetIds.length > 0) {
            boolean anyMissingLocation = false;
            long now = System.currentTimeMillis();
            // Time, battery level and alarm text are read once, so every widget in the batch is
            // drawn from the same values.
            int batteryLevel = DeviceInfo.getBatteryPercent(context, Integer.MIN_VALUE);
            String nextAlarm = NextAlarm.getNextAlarmText(context);

            for (int appWidgetId : widgetIds) {
                AppWidgetSettings widgetPrefs = AppWidgetSettings.load(context, appWidgetId);
                // Widgets whose settings cannot be loaded are skipped without affecting the rest.
                if (widgetPrefs != null) {

                    boolean timeChanged = ClockPrefs.updateMinuteCountTagKey(widgetPrefs, now, batteryLevel, nextAlarm);

                    LocationEntry entry = null;
                    // Any parcelable that is not a LocationEntry is ignored, so the sync below
                    // receives null.
                    if (parcelable != null && parcelable instanceof LocationEntry)
                        entry = (LocationEntry)parcelable;

                    boolean settingsChanged = ClockPrefs.applySettings(widgetPrefs);
                    // 0: nothing changed; 2: a change that needs the clock redrawn
                    byte locationStatus = WidgetUpdater.syncLocationEntry(widgetPrefs, entry);

                    if (settingsChanged || locationStatus != 0 || timeChanged || deviceChanged) {
                        widgetPrefs.save(context);
                        // Saving and redrawing use different tests: a location status other than 0
                        // or 2 on its own, say 1, saves the settings but leaves the current image.
                        if (settingsChanged || locationStatus == 2 || timeChanged || deviceChanged) {
                            renderClock(context, appWidgetManager, widgetPrefs, appWidgetId, now, batteryLevel, nextAlarm);
                        }
                        if (WidgetUpdater.needsUpdate(widgetPrefs.getLocation())) anyMissingLocation = true;
                    }
                    else if (TextUtils.isEmpty(widgetPrefs.getLocation())) {
                        anyMissingLocation = true;
                    }
                }
            }

            // Sent at most once per call, however many widgets need it.
            if (!skipLocationUpdates && anyMissingLocation) WidgetUpdater.requestWidgetRefresh(context);
        }
    }

    /**
     * If the renderer returns null the widget is not updated; errors from the widget manager are
     * reported to analytics rather than thrown.
     */
    private static void renderClock(Context context, AppWidgetManager appWidgetManager, AppWidgetSettings widgetPrefs, int appWidgetId, long now, int batteryLevel, String nextAlarmText) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_clock);
        WidgetUpdater.setClickIntent(remoteViews, R.id.widget_clock_click, AppIntents.getLauncherIntent(context));
        remoteViews.setViewVisibility(R.id.widget_clock_main, View.VISIBLE);
        Bitmap clockBitmap = ClockRenderer.render(context, widgetPrefs, now, batteryLevel, nextAlarmText);
        if (clockBitmap != null) {
            remoteViews.setImageViewBitmap(R.id.widget_clock_main, clockBitmap);
            try { appWidgetManager.updateAppWidget(appWidgetId, remoteViews); } catch (Exception e) { AnalyticsTracker.sendException(context, e); }
        }
    }


    @Override protected final String[] getActions() { return new String[]{"android.intent.action.USER_PRESENT", "android.intent.action.TIMEZONE_CHANGED", "android.intent.action.TIME_SET", "android.intent.action.DATE_CHANGED", "android.intent.action.LOCALE_CHANGED", "android.intent.action.MY_PACKAGE_REPLACED", "android.intent.action.ALARM_CHANGED"}; }
    @Override protected final int getWidgetType() { return 1; }
    @Override protected final Class getProviderClass() { return Clock.class; }
    @Override protected final String getProviderName() { return "com.garronex.aiowidgets.widgets.CLOCK"; }
    @Override protected final byte getWidgetSize() { return 1; }
}
