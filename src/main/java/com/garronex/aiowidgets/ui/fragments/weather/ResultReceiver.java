/*
 * Decodes result broadcasts and forwards each one to a callback on a LocationFragment. Every
 * intent carries byte extras OUT_CATEGORY (1 for address results, 2 for list entries), OUT_TYPE
 * and OUT_STATUS (1 means success), plus OUT_DATA, OUT_ERROR, OUT_REQUEST_ID or OUT_CODE as the
 * handler needs. Dispatch runs from category to type to a status handler. The fragment is held
 * weakly, so broadcasts after release() or collection are ignored. An unknown category or type
 * throws UnsupportedOperationException from onReceive.
 */
package com.garronex.aiowidgets.ui.fragments.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Address;

import com.garronex.aiowidgets.device.IntentParcelables;
import com.garronex.aiowidgets.ui.adapters.AdapterEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

final class ResultReceiver extends BroadcastReceiver {

    /**
     * Weak so that a receiver that is still registered does not keep the fragment in memory.
     */
    private final WeakReference fragmentRef;

    /*
     * @param fragment The fragment that the action must be performed for.
     */
    public ResultReceiver(final LocationFragment fragment) {

        this.fragmentRef = new WeakReference<>(fragment);
    }

    /*
     * Release any references and allow object to be gc'd.
     */
    public final void release() {

        fragmentRef.clear();
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {

        final LocationFragment fragment = (LocationFragment)fragmentRef.get();
        if ((fragment != null) && (intent != null)) {
            // A missing extra reads as 0, which matches no case and throws. For example, category
            // 2 with type 5 ends in handleListReset.
            switch (intent.getByteExtra("OUT_CATEGORY", (byte)0x00)) {
                case 1:
                    handleAddressCategory(intent, fragment);
                    break;
                case 2:
                    handleEntryCategory(intent, fragment);
                    break;
                default:
                    throw new UnsupportedOperationException("Operation category not supported");
            }
        }
    }

    private void handleEntryCategory(final Intent intent, final LocationFragment fragment) {

        switch (intent.getByteExtra("OUT_TYPE", (byte)0x00)) {
            case 2:
                handleLocationsLoad(intent, fragment);
                break;
            case 3:
            // Types 3 and 4 both deliver a single AdapterEntry to onEntryAdded and share the
            // onRequestError failure path.
            case 4:
                handleEntryAdded(intent, fragment);
                break;
            case 5:
                handleListReset(intent, fragment);
                break;
            default:
                throw new UnsupportedOperationException("Operation type not supported");
        }
    }

    private void handleLocationsLoad(final Intent intent, final LocationFragment fragment) {

        // Any status other than 1, including 0 when the extra is missing, goes to the error
        // callback with the OUT_ERROR text, which is null when absent.
        final byte status = intent.getByteExtra("OUT_STATUS", (byte)0x00);
        if (status == 1) {
            fragment.onLocationsLoaded(IntentParcelables
                .getParcelableArrayListFromIntent(intent, "OUT_DATA", AdapterEntry.class));
        }
        else {
            // Only a failed load reports through onLoadError; failed add and reset requests use
            // onRequestError.
            fragment.onLoadError(intent.getStringExtra("OUT_ERROR"));
        }
    }

    private void handleEntryAdded(final Intent intent, final LocationFragment fragment) {

        final byte status = intent.getByteExtra("OUT_STATUS", (byte)0x00);
        if (status == 1) {
            fragment.onEntryAdded((AdapterEntry)IntentParcelables
                .getParcelableFromIntent(intent, "OUT_DATA", AdapterEntry.class));
        }
        else {
            fragment.onRequestError(intent.getStringExtra("OUT_ERROR"));
        }
    }

    private void handleListReset(final Intent intent, final LocationFragment fragment) {

        final byte status = intent.getByteExtra("OUT_STATUS", (byte)0x00);
        if (status == 1) {
            fragment.resetListAndRefresh();
        }
        else {
            fragment.onRequestError(intent.getStringExtra("OUT_ERROR"));
        }
    }

    private void handleAddressCategory(final Intent intent, final LocationFragment fragment) {

        switch (intent.getByteExtra("OUT_TYPE", (byte)0x00)) {
            case 1:
                handleAddressResult(intent, fragment);
                break;
            case 2:
                handleSearchResult(intent, fragment);
                break;
            default:
                throw new UnsupportedOperationException("Operation type not supported");
        }
    }

    private void handleSearchResult(final Intent intent, final LocationFragment fragment) {

        switch (intent.getByteExtra("OUT_STATUS", (byte)0x00)) {
            case 1: {
                final ArrayList<Address> addresses = IntentParcelables
                    .getParcelableArrayListFromIntent(intent, "OUT_DATA", Address.class);
                // The request id is passed through unchanged with the results, and is 0 when the
                // extra is missing.
                final long requestId = intent.getLongExtra("OUT_REQUEST_ID", 0L);
                fragment.onSearchResults(addresses, requestId);
                break;
            }
            default: {
                // The status is read again so that the failure callback receives the actual non-1
                // code, for example 0 when the extra is absent.
                final byte status = intent.getByteExtra("OUT_STATUS", (byte)0x00);
                final String error = intent.getStringExtra("OUT_ERROR");
                final long requestId = intent.getLongExtra("OUT_REQUEST_ID", 0L);
                fragment.onSearchFailed(status, error, requestId);
                break;
            }
        }
    }

    private void handleAddressResult(final Intent intent, final LocationFragment fragment) {

        switch (intent.getByteExtra("OUT_STATUS", (byte)0x00)) {
            case 1: {
                final Address address = (Address)IntentParcelables
                    .getParcelableFromIntent(intent, "OUT_DATA", Address.class);
                final long requestId = intent.getLongExtra("OUT_REQUEST_ID", 0L);
                fragment.onAddressResult(address, requestId);
                break;
            }
            default: {
                final byte status = intent.getByteExtra("OUT_STATUS", (byte)0x00);
                final String error = intent.getStringExtra("OUT_ERROR");
                final long requestId = intent.getLongExtra("OUT_REQUEST_ID", 0L);
                // OUT_CODE defaults to -1 when absent. Only the address-failure path reads it, and
                // it forwards the code to onGpsError together with the status, error and request
                // id.
                final int operation = intent.getIntExtra("OUT_CODE", -1);
                fragment.onGpsError(status, error, requestId, operation);
                break;
            }
        }
    }
}
