/*
 * Keeps the switch widgets (wifi, Bluetooth, sync and ringer buttons, plus a location reading) in
 * step with device state, and changes that state on request. The static set methods first swap one
 * icon on every placed widget through a partial update, then ask ConnectivityState,
 * ContentResolver or RingerController to change the setting. updateSwitchWidgets reads all five
 * states once, lets SwitchsPrefs store them in each widget's settings, and redraws through
 * updateSwitchWidget only the widgets whose readings or settings changed, or every widget when
 * forced. A sync-settings listener is added in onPrepareUpdate and removed in onWidgetsDisabled,
 * held in one static field.
 */
package com.garronex.aiowidgets.widgets.providers;

import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.widget.RemoteViews;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.device.RingerController;
import com.garronex.aiowidgets.network.AnalyticsTracker;
import com.garronex.aiowidgets.network.ConnectivityState;
import com.garronex.aiowidgets.render.SwitchWidgets;
import com.garronex.aiowidgets.widgets.prefs.AppWidgetSettings;
import com.garronex.aiowidgets.widgets.prefs.SwitchsPrefs;

public final class Switchs extends BaseWidgetProvider {
    /**
     * Handle returned by ContentResolver.addStatusChangeListener, which removeStatusChangeListener
     * needs later. It is static so every instance of this provider sees the same registration;
     * null means no listener is registered, including after the process restarts.
     */
    private static Object statusListener = null;

    @Override
    protected final int getWidgetType() {
        return 0;
    }

    @Override
    protected final byte getWidgetSize() {
        return 11;
    }

    @Override
    protected final Class getProviderClass() {
        // The class is final, so the runtime class is always Switchs.
        return getClass();
    }

    @Override
    protected final String getProviderName() {
        return "com.garronex.aiowidgets.widgets.SWITCHES";
    }

    @Override
    protected final String[] getActions() {
        // A new array is built on each call, so a caller that changes it does not affect later
        // calls.
        return new String[] {
                Intent.ACTION_USER_PRESENT,
                WifiManager.WIFI_STATE_CHANGED_ACTION,
                BluetoothAdapter.ACTION_STATE_CHANGED,
                LocationManager.PROVIDERS_CHANGED_ACTION,
                AudioManager.RINGER_MODE_CHANGED_ACTION,
                Intent.ACTION_MY_PACKAGE_REPLACED,
                Intent.ACTION_LOCALE_CHANGED
        };
    }


    /**
     * Despite its name, this changes wifi: it shows a different wifi image at once, then requests
     * the new state. The full redraw from real state is left to updateSwitchWidgets.
     */
    public static void needsUpdate(final Context context, final boolean wifiEnabled) {
        if (context != null) {
            final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            // Looks up every placed instance of this provider, so the icon changes on all of them,
            // not on the one that was tapped.
            final int[] appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, Switchs.class));
            if  (appWidgetIds != null && appWidgetIds.length > 0) {
                final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_switchs);
                remoteViews.setImageViewResource(R.id.widget_switch_wifi, R.drawable.ic_wifi_off_work);
                // A partial update changes only the wifi image and keeps the other views each
                // widget already shows; updateAppWidget with this bare layout would reset them.
                widgetManager.partiallyUpdateAppWidget(appWidgetIds, remoteViews);
            }

            // This sits outside the id check, so the wifi change is still requested when no widget
            // is placed.
            ConnectivityState.setWifiEnabled(context, wifiEnabled);
        }
    }

    public static void updateBluetoothWidgets(final Context context, final boolean bluetoothEnabled) {
        if (context != null) {
            final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            final int[] appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, Switchs.class));
            if  (appWidgetIds != null && appWidgetIds.length > 0) {
                final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_switchs);
                remoteViews.setImageViewResource(R.id.widget_switch_bluetooth, R.drawable.ic_bluetooth_off_work);
                widgetManager.partiallyUpdateAppWidget(appWidgetIds, remoteViews);
            }

            // As with wifi, the Bluetooth request runs even when the id list is null or empty.
            ConnectivityState.setBluetoothEnabled(bluetoothEnabled);
        }
    }

    public static void updateSyncWidgets(final Context context, final boolean syncEnabled) {
        if (context != null) {
            final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            final int[] appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, Switchs.class));
            if  (appWidgetIds != null && appWidgetIds.length > 0) {
                final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_switchs);
                remoteViews.setImageViewResource(R.id.widget_switch_sync, R.drawable.ic_sync_off_work);
                widgetManager.partiallyUpdateAppWidget(appWidgetIds, remoteViews);
            }

            // Changes the device-wide auto-sync setting, which the sync observer registered in
            // onPrepareUpdate is set up to hear about.
            ContentResolver.setMasterSyncAutomatically(syncEnabled);
        }
    }

    public static void updateAudioWidgets(final Context context) {
        if (context != null) {
            final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            final int[] appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, Switchs.class));
            if  (appWidgetIds != null && appWidgetIds.length > 0) {
                final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_switchs);
                remoteViews.setImageViewResource(R.id.widget_switch_audio, R.drawable.ic_audio_off_work);
                widgetManager.partiallyUpdateAppWidget(appWidgetIds, remoteViews);
            }

            // Takes no target state; RingerController picks the next ringer mode itself.
            RingerController.toggleRingerMode(context);
        }
    }


    /**
     * Redraws the given switch widgets; force redraws them even when nothing changed. A null
     * context, null manager, or null or empty id array does nothing.
     */
    public static void updateSwitchWidgets(final Context context,
                                           final AppWidgetManager appWidgetManager,
                                           final boolean force,
                                           final int[] appWidgetIds) {
        if (context != null && appWidgetManager != null &&
                appWidgetIds != null && appWidgetIds.length > 0) {

            // All readings are taken once before the loop, so every widget in the batch is drawn
            // from the same snapshot and each reader runs once per call rather than once per
            // widget.
            final int ringerMode = RingerController.getRingerMode(context);
            final int wifiState = ConnectivityState.getWifiState(context);
            final int bluetoothState = ConnectivityState.getBluetoothState();
            final boolean gpsEnabled = ConnectivityState.isGpsEnabled(context);
            final boolean syncEnabled = ContentResolver.getMasterSyncAutomatically();

            for (final int appWidgetId : appWidgetIds) {
                final AppWidgetSettings settings = AppWidgetSettings.load(context, appWidgetId);
                // A widget with no stored settings is skipped and not drawn.
                if (settings != null) {
                    final boolean switchDiff = SwitchsPrefs.storeEncoded(settings, wifiState, bluetoothState, gpsEnabled,
                            syncEnabled, ringerMode);
                    // applySettings is the left operand of ||, so it runs for every widget;
                    // switchDiff was already computed, so both prefs calls always happen.
                    final boolean needsUpdate = (SwitchsPrefs.applySettings(settings) || switchDiff);
                    if (needsUpdate || force) {
                        updateSwitchWidget(context, appWidgetManager, settings, appWidgetId, wifiState,
                                bluetoothState, ringerMode, gpsEnabled, syncEnabled);
                    }
                }
            }
        }
    }

    private static void updateSwitchWidget(final Context context,
                                           final AppWidgetManager appWidgetManager,
                                           final AppWidgetSettings settings,
                                           final int appWidgetId,
                                           final int wifiState,
                                           final int bluetoothState,
                                           final int ringerMode,
                                           final boolean gpsEnabled,
                                           final boolean syncEnabled) {
        // Settings are saved before the views are built, so the readings stored by storeEncoded
        // persist even if building fails.
        settings.save(context);

        try {
            final RemoteViews remoteViews = SwitchWidgets.buildSwitchViews(context, settings,
                    wifiState, bluetoothState, gpsEnabled, syncEnabled, ringerMode);
            // A null result leaves the widget showing its previous views.
            if (remoteViews != null) {
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }
        } catch (Exception e) {
            // The exception is reported and not rethrown, so a failure on one widget does not stop
            // the caller's loop over the remaining ids.
            AnalyticsTracker.sendException(context, e);
        }
    }

    @Override
    protected final void onPrepareUpdate(final Context context) {
        super.onPrepareUpdate(context);
        // Registers at most once while the field holds a handle, so repeated updates do not stack
        // listeners.
        if (statusListener == null) {
            statusListener = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS,
                    new SwitchSyncObserver(context));
        }
    }

    @Override
    protected final void onWidgetsDisabled(final Context context) {
        super.onWidgetsDisabled(context);
        if (statusListener != null) {
            ContentResolver.removeStatusChangeListener(statusListener);
            // Clearing the field lets a later onPrepareUpdate register again when a widget is
            // placed anew.
            statusListener = null;
        }
    }
}
