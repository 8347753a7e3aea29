// Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesUtil): only
// the member the app calls. The stand-in is always there, so it reports SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
