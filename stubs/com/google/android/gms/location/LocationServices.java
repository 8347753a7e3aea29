// Stand-in for Google Play services (com.google.android.gms.location.LocationServices): only the
// members the app uses. The fused location provider is played by android.location.LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
