/*
 * Reverse-geocodes a Location's latitude and longitude on the executor thread and hands the lookup
 * status and addresses, with the Location and extra, to the owning LocationRequestService for
 * per-type follow-up. The service is held weakly and cleared by release once runReverseGeocode
 * stops waiting. On IOException the lookup is tried up to three times with two-second pauses, and
 * a "Service not Available" message sets the flag passed into the next lookup. After the third
 * failure it sends a fixed error code and resets the widget cache for the forecast types.
 */
package com.garronex.aiowidgets.services;

import android.location.Location;
import android.os.Parcelable;

import com.garronex.aiowidgets.location.geocoding.GeocoderLookup;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

final class ReverseGeocodeTask implements Runnable {

    private final WeakReference serviceRef;
    private final String requestKey;
    private final byte requestType;
    private final Location location;
    private final Parcelable extra;
    private final long requestId;

    public ReverseGeocodeTask(LocationRequestService service, String requestKey, byte requestType, long requestId, Location location, Parcelable extra) {
        serviceRef = new WeakReference(service);
        this.requestKey = requestKey;
        this.requestType = requestType;
        this.location = location;
        this.extra = extra;
        this.requestId = requestId;
    }

    public final void release() {
        this.serviceRef.clear();
    }

    @Override
    public final void run() {
        var backoff = false;

        for(var attempt = 0; attempt <= 2; ++attempt) {
            var service = (LocationRequestService)this.serviceRef.get();
            if (service == null) {
                break;
            }

            var addresses = new ArrayList();

            try {
                // These interruption checks let the 30-second cancellation in runReverseGeocode
                // end the loop, and an interrupt after the lookup discards its addresses without
                // delivering them.
                if (Thread.interrupted()) {
                    break;
                }

                var lookupStatus = GeocoderLookup.searchByLocation(
                        service.getApplicationContext(),
                        addresses,
                        this.location.getLatitude(),
                        this.location.getLongitude(),
                        backoff);

                if (Thread.interrupted()) {
                    addresses.clear();
                    break;
                }

                service.deliverLookupResults(this.requestKey, this.requestType, this.requestId, lookupStatus, addresses, this.location, this.extra);
                break;
            } catch (IOException e) {
                addresses.clear();
                if (Thread.interrupted()) {
                    break;
                }

                if (attempt < 2) {
                    try {
                        Thread.sleep(2000L);
                    } catch (InterruptedException ignored) {
                    }

                    backoff = "Service not Available".equalsIgnoreCase(e.getMessage());
                } else {
                    service.sendResult(this.requestKey, (byte) 1, this.requestType, this.requestId, (byte) 11);
                    LocationRequestService.resetForecastCache(this.requestType);
                }
            }
        }

    }
}
