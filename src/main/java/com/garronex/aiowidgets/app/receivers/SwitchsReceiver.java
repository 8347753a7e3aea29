/*
 * Turns broadcast actions into device toggles: each recognized action string calls one Switchs
 * method on the application context to enable or disable Wi-Fi, Bluetooth or sync or to refresh
 * audio, or shows a short toast saying the feature is unavailable. Actions are compared in order
 * and only the first match runs; unknown actions do nothing.
 */
package com.garronex.aiowidgets.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.app.widgets.Switchs;
import com.garronex.aiowidgets.util.report.CrashReporter;

public final class SwitchsReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // A null intent or a null action is ignored without error.
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                try {
                    final Context appContext = context.getApplicationContext();
                    // Each test is constant.equals(action), so matching is exact and
                    // case-sensitive; an action matching none of the strings passes through every
                    // branch with no effect.
                    if ("com.garronex.aiowidgets.switchs.WIFI_ACTIVATE".equals(action)) Switchs.setWifiEnabled(appContext, true);
                    else if ("com.garronex.aiowidgets.switchs.WIFI_DESACTIVATE".equals(action)) Switchs.setWifiEnabled(appContext, false);
                    else if ("com.garronex.aiowidgets.switchs.BLUETOOTH_ACTIVATE".equals(action)) Switchs.setBluetoothEnabled(appContext, true);
                    else if ("com.garronex.aiowidgets.switchs.BLUETOOTH_DESACTIVATE".equals(action)) Switchs.setBluetoothEnabled(appContext, false);
                    else if ("com.garronex.aiowidgets.switchs.SYNC_ACTIVATE".equals(action)) Switchs.setSyncEnabled(appContext, true);
                    else if ("com.garronex.aiowidgets.switchs.SYNC_DESACTIVATE".equals(action)) Switchs.setSyncEnabled(appContext, false);
                    else if ("com.garronex.aiowidgets.switchs.AUDIO_SWITCH".equals(action)) Switchs.refreshAudio(appContext);
                    else if ("com.garronex.aiowidgets.switchs.NOT_AVAILABLE".equals(action)) Toast.makeText(appContext.getApplicationContext(), R.string.feature_not_available_on_device, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
					// Any exception from a toggle is printed and reported here instead of escaping
					// onReceive.
					e.printStackTrace();
					CrashReporter.report(context.getApplicationContext(), e);
				}
            }
        }
    }
}
