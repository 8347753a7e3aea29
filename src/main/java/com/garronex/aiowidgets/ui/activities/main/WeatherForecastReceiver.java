/*
 * Forwards service results to a WeatherActivity: forecasts go to showForecast, and coded and
 * simple status results both go to handleResult. Once the activity is collected or clearActivity
 * has run, every callback is dropped.
 */
package com.garronex.aiowidgets.ui.activities.main;

import com.garronex.aiowidgets.location.weather.WeatherForecast;
import com.garronex.aiowidgets.receivers.ServiceResultReceiver;

import java.lang.ref.WeakReference;

final class WeatherForecastReceiver extends ServiceResultReceiver {
    /**
     * A weak reference lets the activity be collected while this receiver is still registered.
     */
    private final WeakReference activityRef;

    /**
     * Default constructor.
     *
     * @param activity The activity that will receive and parse the results
     */
    public WeatherForecastReceiver(WeatherActivity activity) {
        this.activityRef = new WeakReference(activity);
    }

    /**
     * Clears the activity reference
     */
    public final void clearActivity() {
        this.activityRef.clear();
    }

    @Override
    protected final void onForecastResult(final WeatherForecast result, final boolean cached) {
        WeatherActivity activity = (WeatherActivity) this.activityRef.get();
        if (activity != null) {
            activity.showForecast(result, cached);
        }
    }

    @Override
    protected final void onCodedResult(long id, byte status, String message, int code) {
        WeatherActivity activity = (WeatherActivity) this.activityRef.get();
        if (activity != null) {
            activity.handleResult(id, status, message, code);
        }
    }

    @Override
    protected final void onSimpleResult(long id, byte status, String message) {
        WeatherActivity activity = (WeatherActivity) this.activityRef.get();
        if (activity != null) {
            // -1 stands in for the error code, which simple results do not carry; ErrorCodeDialog
            // receives it only for statuses 15 and 17.
            activity.handleResult(id, status, message, -1);
        }
    }
}
