/*
 * Reports the device model, manufacturer, product and serial, the battery level and state, and
 * whether the screen is on. The four identity getters cache the Build value in the
 * SharedPreferences from InfoPreferences under a DeviceInfo.* key and later return the cached
 * copy. When no preferences are available they fall back to Build directly. Battery readings come
 * from the sticky ACTION_BATTERY_CHANGED broadcast, and getBatteryInfo fills a BatteryInfo through
 * its package-private setters.
 */
package com.garronex.aiowidgets.device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

public final class DeviceInfo {
    public static String getModel(Context context) {
        final SharedPreferences prefs = InfoPreferences.getPreferences(context);
        if (prefs == null)
            return Build.MODEL;
        String model = prefs.getString("DeviceInfo.MODEL", null);
        // Model and manufacturer treat an empty string as missing. An empty value is therefore
        // never stored, and Build is read again on the next call.
        if (!TextUtils.isEmpty(model))
            return model;
        model = Build.MODEL;
        if (!TextUtils.isEmpty(model))
            prefs.edit().putString("DeviceInfo.MODEL", model).apply();
        return model;
    }

    public static String getManufacturer(Context context) {
        final SharedPreferences prefs = InfoPreferences.getPreferences(context);
        if (prefs == null)
            return Build.MANUFACTURER;
        String mft = prefs.getString("DeviceInfo.MANUFACTURER", null);
        if (!TextUtils.isEmpty(mft))
            return mft;
        mft = Build.MANUFACTURER;
        if (!TextUtils.isEmpty(mft))
            prefs.edit().putString("DeviceInfo.MANUFACTURER", mft).apply();
        return mft;
    }

    public static String getProduct(Context context) {
        final SharedPreferences prefs = InfoPreferences.getPreferences(context);
        if (prefs == null)
            return Build.PRODUCT;
        String product = prefs.getString("DeviceInfo.PRODUCT", null);
        // Product and serial check only for null, so an empty string is cached and returned like
        // any other value.
        if (product != null)
            return product;
        product = Build.PRODUCT;
        if (product != null)
            prefs.edit().putString("DeviceInfo.PRODUCT", product).apply();
        return product;
    }

    public static String getSerial(Context context) {
        final SharedPreferences prefs = InfoPreferences.getPreferences(context);
        if (prefs == null)
            return Build.SERIAL;
        String serial = prefs.getString("DeviceInfo.SERIAL", null);
        if (serial != null)
            return serial;
        serial = Build.SERIAL;
        if (serial != null)
            prefs.edit().putString("DeviceInfo.SERIAL", serial).apply();
        return serial;
    }

    public static int getBatteryPercent(Context context, int defValue) {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for a sticky broadcast just returns its last Intent without
        // subscribing, so nothing needs unregistering.
        final Intent status = context.registerReceiver(null, filter);
        if (status == null || !status.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false))
            return defValue;
        final int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        final int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Scales the level to a percentage and rounds it: level 45 on scale 50 gives 90. A missing
        // level, a non-positive scale or an absent battery returns defValue.
        return (level < 0 || scale <= 0) ? defValue : Math.round((level * 100f) / scale);
    }

    public static BatteryInfo getBatteryInfo(Context context) {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        final Intent status = context.registerReceiver(null, filter);
        // Returns null when no battery broadcast is available; an absent battery yields a
        // BatteryInfo with only present set to false.
        if (status == null)
            return null;
        final boolean present = status.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
        if (!present)
            return new BatteryInfo().setPresent(false);
        final int rawLevel = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        final int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Unlike getBatteryPercent, this keeps the fraction: level 1 on scale 3 gives about 33.33.
        // Unreadable values give -1.
        final float level = (rawLevel < 0 || scale <= 0) ? -1f : (rawLevel * 100f) / scale;
        final int state = status.getIntExtra(BatteryManager.EXTRA_STATUS,
                BatteryManager.BATTERY_STATUS_UNKNOWN);
        return new BatteryInfo().setPresent(true).setStatus(state).setLevel(level);
    }

    /**
     * Returns 0 when PowerManager is unavailable, 1 when the screen is on or the device is
     * interactive, and 2 otherwise.
     */
    public static byte getScreenState(Context context) {
        final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null)
            return 0;
        // Below API 20 the older isScreenOn is used; PowerCompat holds isInteractive so it is only
        // called on API 20 and up.
        if (Build.VERSION.SDK_INT < 20) {
            return isScreenOn(pm) ? (byte) 1 : (byte) 2;
        }
        return PowerCompat.isInteractive(pm) ? (byte) 1 : (byte) 2;
    }

    private static boolean isScreenOn(PowerManager powerManager) {
        return powerManager.isScreenOn();
    }
}
