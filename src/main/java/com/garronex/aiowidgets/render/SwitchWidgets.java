/*
 * Builds the RemoteViews for a five-toggle switch widget and a static preview bitmap of the same
 * widget_switchs layout. buildSwitchViews takes states the caller has already read for Wi-Fi,
 * Bluetooth, location, sync and ringer mode. It hands each one to a private setter that picks the
 * icon and, for most states, attaches a broadcast to SwitchUserReceiver whose action string names
 * the request. renderSwitchBitmap inflates the same layout as real views, sets every icon to its
 * plain "on" drawable and captures the result. The int-based setters treat Integer.MIN_VALUE as a
 * state that could not be read.
 */
package com.garronex.aiowidgets.render;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.device.AppIntents;
import com.garronex.aiowidgets.widgetupdate.WidgetUpdater;
import com.garronex.aiowidgets.receivers.SwitchUserReceiver;
import com.garronex.aiowidgets.widgets.prefs.WidgetPrefs;

/**
 * Stateless helper whose members shown here are all static; background, drawable lookup and bitmap
 * capture come from WidgetRenderUtils.
 */
public final class SwitchWidgets extends WidgetRenderUtils {

    /**
     * The int states are expected to be platform constants (WifiManager WIFI_STATE_*,
     * BluetoothAdapter STATE_*, AudioManager RINGER_MODE_*) or Integer.MIN_VALUE. Any other value
     * hits the default branch of its setter and leaves that switch untouched. The setters write to
     * disjoint view ids, so their order does not matter.
     */
    public static RemoteViews buildSwitchViews(Context context, WidgetPrefs prefs,
                                               int wifiState, int bluetoothState, boolean gpsState,
                                               boolean syncState, int audioState) {
        // Each call starts a new RemoteViews, so it holds only the actions the setters below add
        // to it.
        RemoteViews remoteViews =
                new RemoteViews(context.getPackageName(), R.layout.widget_switchs);

        // Only prefs.getFormat() is read from prefs, to choose the background drawable.
        setWidgetBackground(remoteViews, getBackgroundDrawable(prefs.getFormat()));

        //
        // WiFi switch
        //
        setWifiState(context, remoteViews, wifiState);

        //
        // Bluetooth switch
        //
        setBluetoothState(context, remoteViews, bluetoothState);

        //
        // GPS switch
        //
        setGpsState(context, remoteViews, gpsState);

        //
        // Sync switch
        //
        setSyncState(context, remoteViews, syncState);

        //
        // Audio switch
        //
        setAudioState(context, remoteViews, audioState);

        return remoteViews;

    }

    /**
     * Produces a preview that does not depend on device state, because the icons use fixed
     * drawables rather than the state selectors. Returns null when the layout inflater service is
     * unavailable. parentView is passed to inflate with attachToRoot false, so it only supplies
     * layout parameters and the inflated tree is not added to it.
     */
    public static Bitmap renderSwitchBitmap(Context context,
                                            WidgetPrefs prefs,
                                            ViewGroup parentView) {

        LayoutInflater inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater == null) {
            return null;
        }

        ViewGroup layout =
                (ViewGroup)inflater.inflate(R.layout.widget_switchs, parentView, false);

        setWidgetBackgroundView(layout, getBackgroundDrawable(prefs.getFormat()));

        // The five apply calls are independent and each touches one ImageView, so a layout lacking
        // one id still yields a preview of the others.
        applyWifiIcon(layout);
        applyBluetoothIcon(layout);
        applyGpsIcon(layout);
        applySyncIcon(layout);
        applyAudioIcon(layout);

        // Render view to bitmap
        Bitmap viewBitmap = captureViewBitmap(context, layout, 480.0f, 75.0f, true);

        // Runs after the capture, when the bitmap already holds the pixels and the inflated tree
        // is no longer needed.
        layout.removeAllViews();

        return viewBitmap;

    }

    ///////////////////////////////////////////////////////////////////////////
    // Preview icons
    //
    private static void applyWifiIcon(ViewGroup layout) {

        // If the layout has no view with this id, the helper does nothing rather than failing, and
        // the same holds for the four helpers below.
        ImageView imageView = (ImageView)layout.findViewById(R.id.widget_switch_wifi);

        if (imageView != null) {
            // Uses ic_wifi_on, not the ic_wifi_on_selector that setWifiState uses, so the preview
            // always shows one fixed image.
            imageView.setImageResource(R.drawable.ic_wifi_on);
            // Set explicitly, as the RemoteViews setters do, so the preview shows the icon
            // whatever visibility the layout declares.
            imageView.setVisibility(View.VISIBLE);
        }

    }

    private static void applyBluetoothIcon(ViewGroup layout) {

        ImageView imageView = (ImageView)layout.findViewById(R.id.widget_switch_bluetooth);

        if (imageView != null) {
            imageView.setImageResource(R.drawable.ic_bluetooth_on);
            imageView.setVisibility(View.VISIBLE);
        }

    }

    private static void applyGpsIcon(ViewGroup layout) {

        ImageView imageView = (ImageView)layout.findViewById(R.id.widget_switch_gps);

        if (imageView != null) {
            imageView.setImageResource(R.drawable.ic_gps_on);
            imageView.setVisibility(View.VISIBLE);
        }

    }

    private static void applySyncIcon(ViewGroup layout) {

        ImageView imageView = (ImageView)layout.findViewById(R.id.widget_switch_sync);

        if (imageView != null) {
            imageView.setImageResource(R.drawable.ic_sync_on);
            imageView.setVisibility(View.VISIBLE);
        }

    }

    private static void applyAudioIcon(ViewGroup layout) {

        ImageView imageView = (ImageView)layout.findViewById(R.id.widget_switch_audio);

        if (imageView != null) {
            imageView.setImageResource(R.drawable.ic_audio_on);
            imageView.setVisibility(View.VISIBLE);
        }

    }

    ///////////////////////////////////////////////////////////////////////////
    // Switch logic for widget provider
    //
    private static void setWifiState(Context context, RemoteViews remoteViews, int state) {

        // Enabled shows the on icon and offers the WIFI_DESACTIVATE broadcast; disabled shows the
        // off icon and offers WIFI_ACTIVATE. For example, WIFI_STATE_DISABLED selects
        // ic_wifi_off_selector plus WIFI_ACTIVATE, so a tap sends the request to turn Wi-Fi on.
        switch (state) {

            case WifiManager.WIFI_STATE_ENABLED:
                remoteViews.setImageViewResource(R.id.widget_switch_wifi,
                                                 R.drawable.ic_wifi_on_selector);
                // Every case targets the same SwitchUserReceiver class, so only the action string
                // tells the receiver which request was made.
                WidgetUpdater.setClickIntent(remoteViews, R.id.widget_switch_wifi,
                                             AppIntents.createBroadcastIntent(
                                                     context,
                                                     SwitchUserReceiver.class,
                                                     "com.garronex.aiowidgets.switchs.WIFI_DESACTIVATE"
                                             ));
                break;

            case WifiManager.WIFI_STATE_DISABLED:
                remoteViews.setImageViewResource(R.id.widget_switch_wifi,
                                                 R.drawable.ic_wifi_off_selector);
                WidgetUpdater.setClickIntent(remoteViews, R.id.widget_switch_wifi,
                                             AppIntents.createBroadcastIntent(
                                                     context,
                                                     SwitchUserReceiver.class,
                                                     "com.garronex.aiowidgets.switchs.WIFI_ACTIVATE"
                                             ));
                break;

            case WifiManager.WIFI_STATE_ENABLING:
            case WifiManager.WIFI_STATE_DISABLING:
                // Both transitional states get only the work icon, and this update adds no click
                // intent for the view.
                remoteViews.setImageViewResource(R.id.widget_switch_wifi,
                                                 R.drawable.ic_wifi_off_work);
                break;

            // Integer.MIN_VALUE: state could not be read
            case Integer.MIN_VALUE:
            // An unknown platform state is grouped with an unreadable one: it shows the off icon
            // but sends NOT_AVAILABLE instead of an activate request.
            case WifiManager.WIFI_STATE_UNKNOWN:
                remoteViews.setImageViewResource(R.id.widget_switch_wifi,
                                                 R.drawable.ic_wifi_off_selector);
                WidgetUpdater.setClickIntent(remoteViews, R.id.widget_switch_wifi,
                                             AppIntents.createBroadcastIntent(
                                                     context,
                                                     SwitchUserReceiver.class,
                                                     "com.garronex.aiowidgets.switchs.NOT_AVAILABLE"
                                             ));

                break;

            // Returning here also skips the final setViewVisibility, so an unexpected value adds
            // no action of any kind for the Wi-Fi view.
            default:
                // If something invalid don't change view
                return;

        }

        // Display the view
        remoteViews.setViewVisibility(R.id.widget_switch_wifi, View.VISIBLE);

    }

    /**
     * Follows the same scheme as setWifiState with STATE_ON and STATE_OFF. BluetoothAdapter has no
     * unknown state in this switch, so only Integer.MIN_VALUE leads to NOT_AVAILABLE, and any
     * other value returns from the default branch without touching the view.
     */
    private static void setBluetoothState(Context context, RemoteViews remoteViews, int state) {

        switch (state) {

            case BluetoothAdapter.STATE_ON:
                remoteViews.setImageViewResource(R.id.widget_switch_bluetooth,
                                                 R.drawable.ic_bluetooth_on_selector);
                WidgetUpdater.setClickIntent(remoteViews, R.id.widget_switch_bluetooth,
                                             AppIntents.createBroadcastIntent(
                                                     context,
                                                     SwitchUserReceiver.class,
                                                     "com.garronex.aiowidgets.switchs.BLUETOOTH_DESACTIVATE"
                                             ));
                break;

            case BluetoothAdapter.STATE_OFF:
                remoteViews.setImageViewResource(R.id.widget_switch_bluetooth,
                                                 R.drawable.ic_bluetooth_off_selector);
                WidgetUpdater.setClickIntent(remoteViews, R.id.widget_switch_bluetooth,
                                             AppIntents.createBroadcastIntent(
                                                     context,
                                                     SwitchUserReceiver.class,
                                                     "com.garronex.aiowidgets.switchs.BLUETOOTH_ACTIVATE"
                                             ));
                break;

            // State could not be read
            case Integer.MIN_VALUE:
                // An unreadable Bluetooth state reuses the off icon, so it looks like a
                // switched-off radio, but a tap sends NOT_AVAILABLE.
                remoteViews.setImageViewResource(R.id.widget_switch_bluetooth,
                                                 R.drawable.ic_bluetooth_off_selector);
                WidgetUpdater.setClickIntent(remoteViews, R.id.widget_switch_bluetooth,
                                             AppIntents.createBroadcastIntent(
                                                     context,
                                                     SwitchUserReceiver.class,
                                                     "com.garronex.aiowidgets.switchs.NOT_AVAILABLE"
                                             ));
                break;

            // Both turning states share ic_bluetooth_off_work and add no click intent in this
            // update.
            case BluetoothAdapter.STATE_TURNING_OFF:
            case BluetoothAdapter.STATE_TURNING_ON:
                remoteViews.setImageViewResource(R.id.widget_switch_bluetooth,
                                                 R.drawable.ic_bluetooth_off_work);
                break;

            default:
                // If something invalid don't change view
                return;

        }

        // Display the view
        remoteViews.setViewVisibility(R.id.widget_switch_bluetooth, View.VISIBLE);

    }

    /**
     * Location has no broadcast toggle. Whatever enabled is, a tap opens the system location
     * settings screen through an immutable activity PendingIntent with request code 0, and only
     * the icon reflects the state.
     */
    private static void setGpsState(Context context, RemoteViews remoteViews, boolean enabled) {

        if (enabled) {
            remoteViews.setImageViewResource(R.id.widget_switch_gps,
                                             R.drawable.ic_gps_on_selector);
        } else {
            remoteViews.setImageViewResource(R.id.widget_switch_gps,
                                             R.drawable.ic_gps_off_selector);
        }

        WidgetUpdater.setClickIntent(remoteViews, R.id.widget_switch_gps,
                PendingIntent.getActivity(context, 0,
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                        PendingIntent.FLAG_IMMUTABLE));


        remoteViews.setViewVisibility(R.id.widget_switch_gps, View.VISIBLE);

    }

    /**
     * Sync has two states, and each offers a broadcast for the opposite state: true gives
     * SYNC_DESACTIVATE and false gives SYNC_ACTIVATE. Because the input is a boolean, there is no
     * unreadable case, and the view is made visible on every call.
     */
    private static void setSyncState(Context context, RemoteViews remoteViews, boolean status) {

        if (status) {
            remoteViews.setImageViewResource(R.id.widget_switch_sync,
                                             R.drawable.ic_sync_on_selector);
            WidgetUpdater.setClickIntent(remoteViews, R.id.widget_switch_sync,
                                         AppIntents.createBroadcastIntent(
                                                 context,
                                                 SwitchUserReceiver.class,
                                                 "com.garronex.aiowidgets.switchs.SYNC_DESACTIVATE"
                                         ));
        } else {
            remoteViews.setImageViewResource(R.id.widget_switch_sync,
                                             R.drawable.ic_sync_off_selector);
            WidgetUpdater.setClickIntent(remoteViews, R.id.widget_switch_sync,
                                         AppIntents.createBroadcastIntent(
                                                 context,
                                                 SwitchUserReceiver.class,
                                                 "com.garronex.aiowidgets.switchs.SYNC_ACTIVATE"
                                         ));
        }

        remoteViews.setViewVisibility(R.id.widget_switch_sync, View.VISIBLE);

    }

    /**
     * Normal, silent and vibrate all send the same AUDIO_SWITCH action and differ only in icon, so
     * choosing the next ringer mode is left to whatever handles that broadcast. An unlisted value
     * returns from the default branch without touching the view.
     */
    private static void setAudioState(Context context, RemoteViews remoteViews, int state) {

        switch (state) {

            case AudioManager.RINGER_MODE_NORMAL:
                remoteViews.setImageViewResource(R.id.widget_switch_audio,
                                                 R.drawable.ic_audio_on_selector);
                WidgetUpdater.setClickIntent(remoteViews, R.id.widget_switch_audio,
                                             AppIntents.createBroadcastIntent(
                                                     context,
                                                     SwitchUserReceiver.class,
                                                     "com.garronex.aiowidgets.switchs.AUDIO_SWITCH"
                                             ));
                break;

            case AudioManager.RINGER_MODE_SILENT:
                remoteViews.setImageViewResource(R.id.widget_switch_audio,
                                                 R.drawable.ic_audio_off_selector);
                WidgetUpdater.setClickIntent(remoteViews, R.id.widget_switch_audio,
                                             AppIntents.createBroadcastIntent(
                                                     context,
                                                     SwitchUserReceiver.class,
                                                     "com.garronex.aiowidgets.switchs.AUDIO_SWITCH"
                                             ));
                break;

            case AudioManager.RINGER_MODE_VIBRATE:
                remoteViews.setImageViewResource(R.id.widget_switch_audio,
                                                 R.drawable.ic_audio_vibrate_selector);
                WidgetUpdater.setClickIntent(remoteViews, R.id.widget_switch_audio,
                                             AppIntents.createBroadcastIntent(
                                                     context,
                                                     SwitchUserReceiver.class,
                                                     "com.garronex.aiowidgets.switchs.AUDIO_SWITCH"
                                             ));
                break;

            // State could not be read
            case Integer.MIN_VALUE:
                // An unreadable ringer state shows the normal-mode icon but sends NOT_AVAILABLE
                // instead of AUDIO_SWITCH.
                remoteViews.setImageViewResource(R.id.widget_switch_audio,
                                                 R.drawable.ic_audio_on_selector);
                WidgetUpdater.setClickIntent(remoteViews, R.id.widget_switch_audio,
                                             AppIntents.createBroadcastIntent(
                                                     context,
                                                     SwitchUserReceiver.class,
                                                     "com.garronex.aiowidgets.switchs.NOT_AVAILABLE"
                                             ));
                break;

            default:
                // If something invalid don't change view
                return;

        }

        // Display the view
        remoteViews.setViewVisibility(R.id.widget_switch_audio, View.VISIBLE);

    }

}
