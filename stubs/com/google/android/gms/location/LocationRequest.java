// Stand-in for Google Play services (com.google.android.gms.location.LocationRequest): only the
// members the app calls.
package com.google.android.gms.location;

public final class LocationRequest {
    int priority = 102;
    int numUpdates = Integer.MAX_VALUE;
    long interval = 3600000L;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        // Accepts zero or less, which Play services rejects; one update then arrives before the
        // forward stops.
        this.numUpdates = numUpdates;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    /** LocationManager has no fastest interval; the value is not used. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
