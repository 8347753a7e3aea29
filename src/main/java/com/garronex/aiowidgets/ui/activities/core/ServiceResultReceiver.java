package com.garronex.aiowidgets.ui.activities.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Address;

import com.garronex.aiowidgets.device.IntentParcelables;
import com.garronex.aiowidgets.data.objects.LocationEntry;

import java.lang.ref.WeakReference;

/**
 * Processes the data received from the service and passes it back into the enclosing activity.
 */
final class ServiceResultReceiver extends BroadcastReceiver {

    /** A weak reference to the activity. */
    private final WeakReference activityRef;

    /**
     * @param activity The enclosing activity.
     */
    public ServiceResultReceiver(final WidgetSettingsActivity activity) {

        // Held weakly so a registered receiver does not keep a destroyed activity reachable.
        // clearReference stops any further delivery to it.
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Dispatches the broadcast intent's extras of a location operation to the appropriate method
     * for processing. Unrecognized operation types are ignored.
     *
     * @param intent   The broadcast intent.
     * @param activity The enclosing activity.
     */
    private static void dispatchLocationResult(
            final Intent intent,
            final WidgetSettingsActivity activity)
    {

        // OUT_TYPE 10 carries a list of locations, while 12 and 13 both carry a single location. A
        // missing extra reads as 0 and falls into the ignored default.
        switch (intent.getByteExtra("OUT_TYPE", (byte) 0)) {

            case 10:

                onLocationResult(intent, activity);
                break;

            case 12:
            case 13:

                onLocationUpdate(intent, activity);
                break;

            default:

                break;
        }
    }

    /**
     * Processes the results of an operation returning a list of locations.
     *
     * @param intent   The broadcast intent.
     * @param activity The enclosing activity.
     */
    private static void onLocationResult(
            final Intent intent,
            final WidgetSettingsActivity activity)
    {

        // Only status 1 counts as success. A missing status reads as 0 and is reported as a
        // loading error with whatever OUT_ERROR holds, possibly null.
        final byte status = intent.getByteExtra("OUT_STATUS", (byte) 0);

        if (status == 1) {

            activity.onLocationsLoaded(
                    IntentParcelables.getParcelableArrayListFromIntent(
                            intent,
                            "OUT_DATA",
                            LocationEntry.class));

        } else {

            activity.showLoadingError(
                    intent.getStringExtra("OUT_ERROR"));
        }
    }

    /**
     * Processes the results of an operation returning a single location.
     *
     * @param intent   The broadcast intent.
     * @param activity The enclosing activity.
     */
    private static void onLocationUpdate(
            final Intent intent,
            final WidgetSettingsActivity activity)
    {

        final byte status = intent.getByteExtra("OUT_STATUS", (byte) 0);

        // Same status rule as the list case, but failures here go to the search error display
        // instead.
        if (status == 1) {

            activity.onLocationAdded(
                    (LocationEntry) IntentParcelables.getParcelableFromIntent(
                            intent,
                            "OUT_DATA",
                            LocationEntry.class));

        } else {

            activity.showSearchError(
                    intent.getStringExtra("OUT_ERROR"));
        }
    }

    /**
     * Dispatches the broadcast intent's extras of an address operation to the appropriate method
     * for processing. Unrecognized operation types are ignored.
     *
     * @param intent   The broadcast intent.
     * @param activity The enclosing activity.
     */
    private static void dispatchAddressResult(
            final Intent intent,
            final WidgetSettingsActivity activity)
    {

        // This type is read only after onReceive has sorted the intent by category, so these
        // values are checked apart from the location types.
        switch (intent.getByteExtra("OUT_TYPE", (byte) 0)) {

            case 1:

                onGeocodeResult(intent, activity);
                break;

            case 2:

                onReverseGeocodeResult(intent, activity);
                break;

            default:

                break;
        }
    }

    /**
     * Processes the results of an operation returning a list of addresses.
     *
     * @param intent   The broadcast intent.
     * @param activity The enclosing activity.
     */
    private static void onReverseGeocodeResult(
            final Intent intent,
            final WidgetSettingsActivity activity)
    {

        final byte status = intent.getByteExtra("OUT_STATUS", (byte) 0);

        // OUT_REQUEST_ID defaults to 0 when absent and is passed to the activity on both branches.
        if (status == 1) {

            activity.onSearchResults(
                    IntentParcelables.getParcelableArrayListFromIntent(
                            intent, "OUT_DATA", Address.class),
                    intent.getLongExtra(
                            "OUT_REQUEST_ID",
                            0L));

        } else {

            // The raw failure status is passed on, so codes other than 1 can be told apart by the
            // activity.
            activity.onSearchFailed(
                    status,
                    intent.getStringExtra("OUT_ERROR"),
                    intent.getLongExtra(
                            "OUT_REQUEST_ID",
                            0L));
        }
    }

    /**
     * Processes the results of an operation returning a single address.
     *
     * @param intent   The broadcast intent.
     * @param activity The enclosing activity.
     */
    private static void onGeocodeResult(
            final Intent intent,
            final WidgetSettingsActivity activity)
    {

        final byte status = intent.getByteExtra("OUT_STATUS", (byte) 0);

        if (status == 1) {

            activity.onAddressFound(
                    (Address) IntentParcelables.getParcelableFromIntent(
                            intent, "OUT_DATA", Address.class),
                    intent.getLongExtra(
                            "OUT_REQUEST_ID",
                            0L));

        } else {

            // OUT_CODE defaults to -1 when the intent carries none.
            activity.onLocationFailed(
                    status,
                    intent.getStringExtra("OUT_ERROR"),
                    intent.getLongExtra(
                            "OUT_REQUEST_ID",
                            0L),
                    intent.getIntExtra(
                            "OUT_CODE",
                            -1));
        }
    }

    /**
     * Clears the weakly-referenced activity from the receiver.
     */
    public final void clearReference() {

        activityRef.clear();
    }

    /**
     * Retrieves the extras from the operation's result intent and prepares them for processing.
     *
     * @param context The receiving context (ignored).
     * @param intent  The intent that broadcast the result.
     *
     * @throws UnsupportedOperationException If the intent contains an unrecognized operation category.
     * @see BroadcastReceiver#onReceive(Context, Intent)
     */
    @Override
    public final void onReceive(final Context context, final Intent intent) {

        // A null intent, or an activity that has been collected or cleared, drops the broadcast
        // without any effect.
        if (intent != null) {

            final WidgetSettingsActivity activity = (WidgetSettingsActivity) activityRef.get();

            if (activity != null) {

                // A missing or unknown category throws out of onReceive. Unknown types inside a
                // known category are ignored instead.
                switch (intent.getByteExtra("OUT_CATEGORY", (byte) 0)) {

                    case 1:

                        dispatchAddressResult(intent, activity);
                        break;

                    case 2:

                        dispatchLocationResult(intent, activity);
                        break;

                    default:

                        throw new UnsupportedOperationException(
                                "Operation category not supported");
                }
            }
        }
    }
}
