/*
 * Keeps toggle widgets for Wi-Fi, Bluetooth, ringer mode and sync matching device state, and
 * changes that state on request. updateWidgets reads each state once and redraws every instance
 * whose settings report a change, a pending reset or forced. Each action method first puts a
 * working icon on the matching button of every placed instance through a partial update, then
 * changes the device setting. A static sync-settings listener is registered in onWidgetsEnabled
 * and removed in onWidgetsDisabled.
 */
package com.garronex.aiowidgets.app.widgets;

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
import com.garronex.aiowidgets.preference.widgets.AppWidgetSettings;
import com.garronex.aiowidgets.preference.widgets.SwitchsWidgetSettings;
import com.garronex.aiowidgets.render.SwitchsWidgetRenderer;
import com.garronex.aiowidgets.util.report.CrashReporter;
import com.garronex.aiowidgets.util.system.AudioState;
import com.garronex.aiowidgets.util.system.ConnectivityChecker;

public final class Switchs extends BaseWeatherWidget {
    /**
     * Handle returned by ContentResolver.addStatusChangeListener, shared by all instances of this
     * class in the process; null means none is registered.
     */
    private static Object statusListener = null;

    public static final void updateWidgets(final Context ctx,
            final AppWidgetManager mgr, final boolean forced,
            final int[] widgets) {
        // Every state is read once before the loop, so all instances are compared and drawn
        // against the same snapshot.
        final int ringMode = AudioState.getRingerMode(ctx);
        final int wifiState = ConnectivityChecker.getWifiState(ctx);
        final int btState = ConnectivityChecker.getBluetoothState(ctx);
        final boolean enabled = ConnectivityChecker.isWifiEnabled(ctx);
        // A device-wide setting, not tied to any one account.
        final boolean sync = ContentResolver.getMasterSyncAutomatically();

        for (final int wid : widgets) {
            final AppWidgetSettings settings = AppWidgetSettings.getSettings(ctx, wid);
            if (settings != null) {
                // The same five values go to the renderer below, so the change check and the drawn
                // icons use identical inputs.
                final boolean attributesChanged = SwitchsWidgetSettings.isChanged(settings, wifiState, btState,
                        enabled, sync, ringMode);

                final boolean reset = SwitchsWidgetSettings.isPending(settings);
                if (reset || attributesChanged || forced) {
                    settings.save(ctx);

                    // A failure for one instance is printed and reported, and the remaining ids
                    // are still processed.
                    try {
                        mgr.updateAppWidget(wid, SwitchsWidgetRenderer
                                .render(ctx, settings, wid, wifiState,
                                        btState, enabled, sync, ringMode));
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                        CrashReporter.report(ctx, ex);
                    }
                }
            }
        }
    }

    public static final void setWifiEnabled(final Context ctx,
            final boolean enabled) {
        final AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
        final int[] wids = mgr.getAppWidgetIds(new ComponentName(ctx,
                Switchs.class));
        // With no placed instance, getAppWidgetIds yields an empty array and only the device
        // setting is changed.
        if (wids != null && wids.length > 0) {
            // A partial update swaps only the Wi-Fi icon and keeps the rest of each instance; the
            // icon stays until a later update replaces it.
            final RemoteViews views = new RemoteViews(ctx.getPackageName(),
                    R.layout.widget_switchs);
            views.setImageViewResource(R.id.widget_switch_wifi,
                    R.drawable.ic_wifi_off_work);
            mgr.partiallyUpdateAppWidget(wids, views);
        }
        // The change runs after the icon swap, so the working icon is already shown while it takes
        // effect.
        ConnectivityChecker.setWifiEnabled(ctx, enabled);
    }

    public static final void refreshAudio(final Context ctx) {
        final AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
        final int[] wids = mgr.getAppWidgetIds(new ComponentName(ctx,
                Switchs.class));
        if (wids != null && wids.length > 0) {
            final RemoteViews views = new RemoteViews(ctx.getPackageName(),
                    R.layout.widget_switchs);
            views.setImageViewResource(R.id.widget_switch_audio,
                    R.drawable.ic_audio_off_work);
            mgr.partiallyUpdateAppWidget(wids, views);
        }
        // Unlike the other actions, this one takes no target value and toggles the current ringer
        // mode.
        AudioState.toggleRingerMode(ctx);
    }

    public static final void setBluetoothEnabled(final Context ctx,
            final boolean enabled) {
        final AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
        final int[] wids = mgr.getAppWidgetIds(new ComponentName(ctx,
                Switchs.class));
        if (wids != null && wids.length > 0) {
            final RemoteViews views = new RemoteViews(ctx.getPackageName(),
                    R.layout.widget_switchs);
            views.setImageViewResource(R.id.widget_switch_bluetooth,
                    R.drawable.ic_bluetooth_off_work);
            mgr.partiallyUpdateAppWidget(wids, views);
        }
        // Called after the working icon is set, in the same order as the Wi-Fi action.
        ConnectivityChecker.setBluetoothEnabled(ctx, enabled);
    }

    public static final void setSyncEnabled(final Context ctx,
            final boolean enabled) {
        final AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
        final int[] wids = mgr.getAppWidgetIds(new ComponentName(ctx,
                Switchs.class));
        if (wids != null && wids.length > 0) {
            final RemoteViews views = new RemoteViews(ctx.getPackageName(),
                    R.layout.widget_switchs);
            views.setImageViewResource(R.id.widget_switch_sync,
                    R.drawable.ic_sync_off_work);
            mgr.partiallyUpdateAppWidget(wids, views);
        }

        // Changes the global sync flag, the kind of change the SYNC_OBSERVER_TYPE_SETTINGS
        // listener observes.
        ContentResolver.setMasterSyncAutomatically(enabled);
    }

    @Override
    protected final void onWidgetsEnabled(final Context ctx) {
        super.onWidgetsEnabled(ctx);

        // The null check keeps repeated enable calls from registering a second listener.
        if (Switchs.statusListener == null) {
            Switchs.statusListener = ContentResolver
                    .addStatusChangeListener(
                            ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS,
                            new SwitchStatusListener(ctx));
        }
    }

    @Override
    protected final void onWidgetsDisabled(final Context ctx) {
        super.onWidgetsDisabled(ctx);

        if (Switchs.statusListener != null) {
            // Clearing the field after removal lets a later enable register a fresh listener.
            ContentResolver.removeStatusChangeListener(Switchs.statusListener);
            Switchs.statusListener = null;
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
        return Switchs.class;
    }

    @Override
    protected final byte getWidgetKind() {
        return 11;
    }

    @Override
    protected final String[] getIntentActions() {
        // Unlock, Wi-Fi state, Bluetooth state, location provider and ringer mode changes, plus
        // replacement of this package, are the broadcasts this type lists.
        return new String[] {
                Intent.ACTION_USER_PRESENT,

                WifiManager.WIFI_STATE_CHANGED_ACTION,
                BluetoothAdapter.ACTION_STATE_CHANGED,
                LocationManager.PROVIDERS_CHANGED_ACTION,
                AudioManager.RINGER_MODE_CHANGED_ACTION,

                Intent.ACTION_MY_PACKAGE_REPLACED };
    }
}
