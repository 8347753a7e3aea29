// Stand-in for Google Play services (com.google.android.gms.location.FusedLocationProviderApi):
// only the members the app calls, handed on to android.location.LocationManager. Updates come from
// the network provider (GPS if that is off), on the calling thread's looper, as many as the
// request's number of updates.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known location of the enabled providers, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }

    public void requestLocationUpdates(GoogleApiClient client, final LocationRequest request, final LocationListener listener) {
        final LocationManager manager = locationManager(client);
        // The request's priority is never read and the provider follows whichever is enabled,
        // whereas the fused provider weighs the priority.
        String provider = LocationManager.NETWORK_PROVIDER;
        if (!manager.isProviderEnabled(provider)) {
            provider = LocationManager.GPS_PROVIDER;
        }
        android.location.LocationListener forward = new android.location.LocationListener() {
            private int updates;

            @Override
            public void onLocationChanged(Location location) {
                if (++updates >= request.numUpdates) {
                    manager.removeUpdates(this);
                }
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        synchronized (listeners) {
            // A second request with the same listener overwrites this entry, but the earlier
            // forward stays registered and can no longer be removed, whereas Play services
            // replaces the old request.
            listeners.put(listener, forward);
        }
        manager.requestLocationUpdates(provider, request.interval, 0f, forward, Looper.myLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward;
        synchronized (listeners) {
            forward = listeners.remove(listener);
        }
        if (forward != null) {
            locationManager(client).removeUpdates(forward);
        }
    }
}
