/*
 * Runs a forward geocode of a text address on the executor thread and hands the lookup status and
 * matching addresses back to the owning LocationRequestService. The service is held only weakly
 * and cleared by release, so once the service is gone or released the loop stops without
 * delivering anything. When the lookup throws IOException it is tried up to three times with a
 * two-second pause between tries, and after the third failure the service is sent a fixed error
 * code.
 */
package com.garronex.aiowidgets.services;

import com.garronex.aiowidgets.location.geocoding.GeocoderLookup;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

final class GeocodeTask implements Runnable {

    private final WeakReference serviceRef;
    private final String requestKey;
    private final byte requestType;
    private final String address;
    private final long requestId;

    public GeocodeTask(LocationRequestService service, String requestKey, byte requestType, long requestId, String address) {
        this.serviceRef = new WeakReference(service);
        this.requestKey = requestKey;
        this.requestType = requestType;
        this.address = address;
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
                // Interruption is checked before and after the lookup because runGeocode cancels
                // the future with interruption on timeout, and an interrupted run must deliver
                // nothing.
                if (Thread.interrupted()) {
                    break;
                }

                var lookupStatus = GeocoderLookup.searchByName(
                        service.getApplicationContext(),
                        addresses,
                        this.address,
                        backoff);

                if (Thread.interrupted()) {
                    addresses.clear();
                    break;
                }

                service.deliverLookupResults(this.requestKey, this.requestType, this.requestId, lookupStatus, addresses, null, null);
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

                    // A "Service not Available" message sets the flag passed into the next lookup,
                    // and any other message clears it again.
                    backoff = "Service not Available".equalsIgnoreCase(e.getMessage());
                } else {
                    service.sendResult(this.requestKey, (byte) 1, this.requestType, this.requestId, (byte) 11);
                }
            }
        }

    }
}
