// Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult): only the
// members the app uses. Play services lives on a device; see LocationServices for what stands in.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
