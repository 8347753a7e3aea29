/*
 * Keeps the API 20 isInteractive call in its own class so DeviceInfo can reach it behind a version
 * check.
 */
package com.garronex.aiowidgets.device;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.PowerManager;

@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
final class PowerCompat {
    public static boolean isInteractive(PowerManager powerManager) {
        return powerManager.isInteractive();
    }
}
