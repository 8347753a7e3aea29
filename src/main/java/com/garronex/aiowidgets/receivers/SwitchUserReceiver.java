/*
 * Reacts to switch action broadcasts by mapping each known action string to one Switchs call. The
 * ACTIVATE and DESACTIVATE variants pass true and false respectively, AUDIO_SWITCH takes no flag,
 * and NOT_AVAILABLE only shows a short toast. Actions matching none of the strings are ignored.
 */
package com.garronex.aiowidgets.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.network.AnalyticsTracker;
import com.garronex.aiowidgets.widgets.providers.Switchs;

public final class SwitchUserReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent == null || context == null)
			return;
		final String action = intent.getAction();
		if (action != null) {
			try {
				// Every branch is handed the application context rather than the receiver's own
				// context.
				final Context appContext = context.getApplicationContext();
				if ("com.garronex.aiowidgets.switchs.WIFI_ACTIVATE".equals(action)) {
					Switchs.needsUpdate(appContext, true);
				} else if ("com.garronex.aiowidgets.switchs.WIFI_DESACTIVATE".equals(action)) {
					Switchs.needsUpdate(appContext, false);
				} else if ("com.garronex.aiowidgets.switchs.BLUETOOTH_ACTIVATE".equals(action)) {
					Switchs.updateBluetoothWidgets(appContext, true);
				} else if ("com.garronex.aiowidgets.switchs.BLUETOOTH_DESACTIVATE".equals(action)) {
					Switchs.updateBluetoothWidgets(appContext, false);
				} else if ("com.garronex.aiowidgets.switchs.SYNC_ACTIVATE".equals(action)) {
					Switchs.updateSyncWidgets(appContext, true);
				} else if ("com.garronex.aiowidgets.switchs.SYNC_DESACTIVATE".equals(action)) {
					Switchs.updateSyncWidgets(appContext, false);
				} else if ("com.garronex.aiowidgets.switchs.AUDIO_SWITCH".equals(action)) {
					Switchs.updateAudioWidgets(appContext);
				} else if ("com.garronex.aiowidgets.switchs.NOT_AVAILABLE".equals(action)) {
					Toast.makeText(appContext.getApplicationContext(), R.string.feature_not_available_on_device, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception x) {
				AnalyticsTracker.sendException(context.getApplicationContext(), x);
			}
		}
	}
}
