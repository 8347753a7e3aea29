/*
 * Starts the app's AioService with an Intent whose extras describe a location request. Both
 * methods send category byte 1 and differ only in the type byte and in whether a string extra is
 * attached.
 */
package com.garronex.aiowidgets.location;

import android.content.Context;
import android.content.Intent;

import com.garronex.aiowidgets.services.AioService;

public final class LocationRequests {
    /**
     * The (byte) casts make IN_CATEGORY and IN_TYPE byte extras, so the receiver has to read them
     * as bytes. IN_REQUEST_ID is a long extra.
     */
    public static void startRequest(Context context, boolean delayN, long requestId, String filter) {
        context.startService(new Intent(context, AioService.class)
                .putExtra("IN_CATEGORY", (byte) 1)
                .putExtra("IN_TYPE", (byte) 1)
                .putExtra("IN_DELAY", delayN)
                .putExtra("IN_FILTER", filter)
                .putExtra("IN_REQUEST_ID", requestId));
    }

    /**
     * Same extras as startRequest, except IN_TYPE is 2 instead of 1 and geoLocation goes under
     * IN_STRING.
     */
    public static void startRequestWithString(Context context, String geoLocation, boolean delayN, long requestId, String filter) {
        context.startService(new Intent(context, AioService.class)
                .putExtra("IN_CATEGORY", (byte) 1)
                .putExtra("IN_TYPE", (byte) 2)
                .putExtra("IN_STRING", geoLocation)
                .putExtra("IN_DELAY", delayN)
                .putExtra("IN_FILTER", filter)
                .putExtra("IN_REQUEST_ID", requestId));
    }
}
