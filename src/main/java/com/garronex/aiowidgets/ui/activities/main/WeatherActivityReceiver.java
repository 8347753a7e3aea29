package com.garronex.aiowidgets.ui.activities.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garronex.aiowidgets.device.IntentParcelables;
import com.garronex.aiowidgets.ui.adapters.AdapterEntry;

import java.lang.ref.WeakReference;

/**
 * Receives the location list for WeatherActivity. It holds the activity weakly so the registration
 * never keeps the activity alive.
 */
final class WeatherActivityReceiver extends BroadcastReceiver {
    private final WeakReference activityRef;

    /**
     * Default constructor.
     *
     * @param activity The activity that will receive and parse the results
     */
    public WeatherActivityReceiver(WeatherActivity activity) {
        activityRef = new WeakReference(activity);
    }

    /**
     * Clears the activity reference
     */
    public final void clearActivity() {
        activityRef.clear();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context != null && intent != null) {
            // Missing extras default to 0, so unrelated broadcasts are ignored.
            if (intent.getByteExtra("OUT_CATEGORY", (byte) 0) == 2) {
                dispatchCategory(intent);
            }
        }
    }

    /**
     * Finds the intent result type
     *
     * @param intent The intent to proces
     */
    private void dispatchCategory(Intent intent) {
        if (intent.getByteExtra("OUT_TYPE", (byte) 0) == 1) {
            dispatchStatus(intent);
        }
    }

    /**
     * Processes the current operation status
     *
     * @param intent The intent to send back to the activity
     */
    private void dispatchStatus(Intent intent) {
        WeatherActivity activity = (WeatherActivity) activityRef.get();
        if (activity != null) {
            // Status 1 carries the entries; any other status is a failure, and a missing OUT_ERROR
            // produces the generic error.
            if (intent.getByteExtra("OUT_STATUS", (byte) 0) == 1) {
                activity.showEntries(IntentParcelables.getParcelableArrayListFromIntent(intent, "OUT_DATA", AdapterEntry.class));
            } else {
                activity.handleLoadFailure(intent.getStringExtra("OUT_ERROR"));
            }
        }
    }
}
