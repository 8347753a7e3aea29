/*
 * Sends Google Analytics hits (screen views, widget binding events, weather service outcomes and
 * non-fatal exceptions) through one lazily created Tracker shared by all callers. getTracker
 * builds that Tracker on first use and picks its XML configuration from the app's signature hash,
 * and every send method goes through it. Each send is wrapped in a try that catches any Exception
 * and drops it, so an analytics failure never reaches the caller.
 */
package com.garronex.aiowidgets.network;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.build.SignatureHash;

@SuppressWarnings("unused")
public final class AnalyticsTracker {

    /**
     * Guards the lazy creation of tracker so that concurrent first calls build only one Tracker.
     */
    private final static Object trackerLock = new Object();
    private static Tracker tracker;

    /**
     * Returns the shared Tracker, creating it under trackerLock on the first call; later calls
     * return the cached instance whatever Context they pass.
     */
    private static Tracker getTracker(final Context context) {
        synchronized (trackerLock) {
            if (tracker == null) {
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
                // Hash values identifying the debug, review and main builds
                switch (SignatureHash.getSignatureHash(context)) {
                    // Any hash value not listed below falls back to the demo configuration, even
                    // though this case is written first.
                    default:
                        tracker = analytics.newTracker(R.xml.tracker_demo);
                        break;
                    case 1617810537:
                        tracker = analytics.newTracker(R.xml.tracker_debug);
                        break;
                    case 1413965228:
                        tracker = analytics.newTracker(R.xml.tracker_review);
                        break;
                    case -1722139757:
                        tracker = analytics.newTracker(R.xml.tracker_main);
                        break;
                }
            }
            return tracker;
        }
    }

    /**
     * Null or empty screen names send nothing. The name is stored on the shared Tracker, so it
     * also applies to later hits that Tracker sends.
     */
    public static void sendScreenView(final Context context, final String screenName) {
        try {
            if (!TextUtils.isEmpty(screenName)) {
                Tracker t = getTracker(context);
                t.setScreenName(screenName);
                t.send(new HitBuilders.ScreenViewBuilder().build());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends an event with category AppWidgetBinding when created is true and AppWidgetModifying
     * otherwise, using value as the action; null or empty values send nothing.
     */
    public static void sendBindingEvent(final Context context, final String value, final boolean created) {
        try {
            if (!TextUtils.isEmpty(value)) {
                getTracker(context).send(new HitBuilders.EventBuilder(created ? "AppWidgetBinding" : "AppWidgetModifying",
                        value).build());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps eventId to a WeatherService action: 1 Success, 2 Error, 9 Timeout, 11 Network Error, 12
     * Server Error. Any other id sends nothing.
     */
    public static void sendWeatherEvent(final Context context, final byte eventId) {
        switch (eventId) {
            case 1:
                try {
                    getTracker(context).send(new HitBuilders.EventBuilder("WeatherService", "Success").build());
                } catch (Exception e) {
                }
                break;
            case 2:
                try {
                    getTracker(context).send(new HitBuilders.EventBuilder("WeatherService", "Error").build());
                } catch (Exception e) {
                }
                break;
            case 9:
                try {
                    getTracker(context).send(new HitBuilders.EventBuilder("WeatherService", "Timeout").build());
                } catch (Exception e) {
                }
                break;
            case 12:
                try {
                    getTracker(context).send(new HitBuilders.EventBuilder("WeatherService", "Server Error").build());
                } catch (Exception e) {
                }
                break;
            case 11:
                try {
                    getTracker(context).send(new HitBuilders.EventBuilder("WeatherService", "Network Error").build());
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Reports ex as a non-fatal exception hit whose description StandardExceptionParser builds
     * from the current thread's name and the exception.
     */
    public static void sendException(final Context context, final Exception ex) {
        try {
            getTracker(context).send(new HitBuilders.ExceptionBuilder().setDescription(
                    new StandardExceptionParser(context, null).getDescription(Thread.currentThread().getName(), ex)
            ).setFatal(false).build());
        } catch (Exception e) {
        }
    }
}
