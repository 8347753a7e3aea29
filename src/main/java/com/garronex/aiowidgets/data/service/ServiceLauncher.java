/*
 * Builds explicit intents for AioService and starts them; each method does nothing when context is
 * null. Every intent carries IN_CATEGORY 2, an IN_TYPE byte that differs per method (and per
 * branch in the toggle request), and the caller's filter as IN_FILTER. All but one also forward
 * inlineMode as IN_DELAY, and some add a request id or a parcelable payload. Changing a key or
 * byte value here changes what the service receives.
 */
package com.garronex.aiowidgets.data.service;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;

import com.garronex.aiowidgets.services.AioService;

public final class ServiceLauncher {

    /**
     * Sends IN_TYPE 6, with requestId under IN_REQUEST_ID.
     */
    public static void startIdRequest(Context context, boolean inlineMode, long requestId, String filter) {
        if (context == null) {
            return;
        }

        Intent i = new Intent(context, AioService.class)
                .putExtra("IN_CATEGORY", (byte) 2)
                .putExtra("IN_TYPE", (byte) 6)
                .putExtra("IN_REQUEST_ID", requestId)
                .putExtra("IN_DELAY", inlineMode)
                .putExtra("IN_FILTER", filter);

        context.startService(i);
    }

    /**
     * add selects IN_TYPE 1, otherwise 2; the two intents differ only in that byte.
     */
    public static void startToggleRequest(Context context, boolean inlineMode, boolean add, String filter) {
        if (context == null) {
            return;
        }

        Intent i;
        if (add) {
            i = new Intent(context, AioService.class)
                    .putExtra("IN_CATEGORY", (byte) 2)
                    .putExtra("IN_TYPE", (byte) 1)
                    .putExtra("IN_DELAY", inlineMode)
                    .putExtra("IN_FILTER", filter);
        } else {
            i = new Intent(context, AioService.class)
                    .putExtra("IN_CATEGORY", (byte) 2)
                    .putExtra("IN_TYPE", (byte) 2)
                    .putExtra("IN_DELAY", inlineMode)
                    .putExtra("IN_FILTER", filter);
        }

        context.startService(i);
    }

    /**
     * Sends IN_TYPE 3, with the Address as the IN_PARCEL extra.
     */
    public static void startAddressRequest(Context context, boolean inlineMode, Address address, String filter) {
        if (context == null) {
            return;
        }

        Intent i = new Intent(context, AioService.class)
                .putExtra("IN_CATEGORY", (byte) 2)
                .putExtra("IN_TYPE", (byte) 3)
                .putExtra("IN_PARCEL", address)
                .putExtra("IN_DELAY", inlineMode)
                .putExtra("IN_FILTER", filter);

        context.startService(i);
    }

    /**
     * IN_TYPE 4 carries nothing beyond the filter and the IN_DELAY flag.
     */
    public static void startStringRequest(Context context, boolean inlineMode, String filter) {
        if (context == null) {
            return;
        }

        Intent i = new Intent(context, AioService.class)
                .putExtra("IN_CATEGORY", (byte) 2)
                .putExtra("IN_TYPE", (byte) 4)
                .putExtra("IN_DELAY", inlineMode)
                .putExtra("IN_FILTER", filter);

        context.startService(i);
    }

    /**
     * IN_TYPE 5 puts the Bundle under the same IN_PARCEL key used for addresses, so IN_TYPE is
     * what distinguishes the two payloads in these intents.
     */
    public static void startBundleRequest(Context context, boolean inlineMode, Bundle bundle, String filter) {
        if (context == null) {
            return;
        }

        Intent i = new Intent(context, AioService.class)
                .putExtra("IN_CATEGORY", (byte) 2)
                .putExtra("IN_TYPE", (byte) 5)
                .putExtra("IN_PARCEL", bundle)
                .putExtra("IN_DELAY", inlineMode)
                .putExtra("IN_FILTER", filter);

        context.startService(i);
    }

    /**
     * This overload sends IN_TYPE 10 and sets no IN_DELAY extra at all, unlike the overload taking
     * inlineMode, which sends IN_TYPE 6.
     */
    public static void startIdRequest(Context context, long id, String filter) {
        if (context == null) {
            return;
        }

        Intent i = new Intent(context, AioService.class)
                .putExtra("IN_CATEGORY", (byte) 2)
                .putExtra("IN_REQUEST_ID", id)
                .putExtra("IN_TYPE", (byte) 10)
                .putExtra("IN_FILTER", filter);

        context.startService(i);
    }

    /**
     * Sends IN_TYPE 13, with the Address under IN_PARCEL, the same payload layout as
     * startAddressRequest.
     */
    public static void startAddressUpdate(Context context, boolean inlineMode, Address address, String filter) {
        if (context == null) {
            return;
        }

        Intent i = new Intent(context, AioService.class)
                .putExtra("IN_CATEGORY", (byte) 2)
                .putExtra("IN_TYPE", (byte) 13)
                .putExtra("IN_PARCEL", address)
                .putExtra("IN_DELAY", inlineMode)
                .putExtra("IN_FILTER", filter);

        context.startService(i);
    }

    /**
     * Sends IN_TYPE 12 with no payload beyond the filter and the IN_DELAY flag.
     */
    public static void startUpdate(Context context, boolean inlineMode, String filter) {
        if (context == null) {
            return;
        }

        Intent i = new Intent(context, AioService.class)
                .putExtra("IN_CATEGORY", (byte) 2)
                .putExtra("IN_TYPE", (byte) 12)
                .putExtra("IN_DELAY", inlineMode)
                .putExtra("IN_FILTER", filter);

        context.startService(i);
    }
}
