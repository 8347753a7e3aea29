// Stand-in for Google Analytics v4 (com.google.android.gms.analytics): only the members the app
// calls. It keeps no state and sends nothing anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /** The tracker configuration (an XML resource id) is not read. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
