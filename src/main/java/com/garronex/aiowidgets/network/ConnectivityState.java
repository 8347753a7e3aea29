/*
 * Static helpers that read and toggle device connectivity: the active network, the GPS provider,
 * Bluetooth and Wi-Fi. Each looks up the matching system service or default adapter. When it is
 * absent, the getters return false or Integer.MIN_VALUE and the setters do nothing.
 */
package com.garronex.aiowidgets.network;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

@SuppressWarnings("unused")
public final class ConnectivityState {

    /**
     * True only when an active network exists and reports itself connected; false when the
     * ConnectivityManager is unavailable or there is no active network.
     */
    public static boolean isNetworkConnected(final Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            result = activeNetwork != null && activeNetwork.isConnected();
        }
        return result;
    }

    public static boolean isGpsEnabled(final Context context) {
        boolean result = false;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            result = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return result;
    }

    /**
     * Returns the BluetoothAdapter state constant, or Integer.MIN_VALUE when there is no default
     * adapter, so callers can tell that case apart from any real state.
     */
    public static int getBluetoothState() {
        int result = Integer.MIN_VALUE;
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        if (ba == null) {
            // Device does not support Bluetooth
        } else {
            result = ba.getState();
        }
        return result;
    }

    /**
     * Asks the adapter to turn on or off and discards the boolean returned by enable or disable.
     */
    public static void setBluetoothEnabled(final boolean enabled) {
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        if (ba == null) {
            // Device does not support Bluetooth
        } else {
            if (enabled) {
                ba.enable();
            } else {
                ba.disable();
            }
        }
    }

    /**
     * Returns the WifiManager state constant, or Integer.MIN_VALUE when the Wi-Fi service is
     * unavailable.
     */
    public static int getWifiState(final Context context) {
        int result = Integer.MIN_VALUE;
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            // No Wifi service present
        } else {
            result = wm.getWifiState();
        }
        return result;
    }

    /**
     * Passes the request on to WifiManager.setWifiEnabled and ignores the boolean it returns.
     */
    public static void setWifiEnabled(final Context context, final boolean enabled) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            // No Wifi service present
        } else {
            wm.setWifiEnabled(enabled);
        }
    }

}
