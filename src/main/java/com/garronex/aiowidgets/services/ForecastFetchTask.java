/*
 * Runs the forecast load for one entry on the executor thread and hands the resulting status to a
 * weakly held WeatherServiceLayer. It makes up to three attempts, one second apart. It stops
 * without delivering anything when the thread is interrupted or the service is gone.
 */
package com.garronex.aiowidgets.services;

import com.garronex.aiowidgets.location.weather.WeatherForecast;
import com.garronex.aiowidgets.location.weather.WeatherForecastHelper;

import java.lang.ref.WeakReference;

final class ForecastFetchTask implements Runnable {
    private final WeakReference ownerRef;
    private final WeatherForecast entry;
    private final byte requestType;
    private final String filterKey;

    public ForecastFetchTask(WeatherServiceLayer owner, String filterKey, byte requestType, WeatherForecast entry) {
        this.ownerRef = new WeakReference(owner);
        this.filterKey = filterKey;
        this.requestType = requestType;
        this.entry = entry;
    }

    public final void clearOwner() {
        ownerRef.clear();
    }

    @Override
    public final void run() {
        WeatherServiceLayer service;
        int i = 0;
        // Attempts run for i = 0, 1 and 2. That gives at most three loads and two one-second
        // sleeps before the last status is delivered.
        while (i <= 2 && !Thread.interrupted()) {
            service = (WeatherServiceLayer) ownerRef.get();
            if (service != null) {
                // Load forecasts.
                final int status = WeatherForecastHelper.resolveIcon(service.getApplicationContext(), entry);

                // Check if thread is also interrupted.
                if (Thread.interrupted()) {
                    // The waiting caller interrupts this thread through cancel(true) and sends the
                    // failure itself, so nothing is delivered from here.
                    return;
                }

                // Deliver on success or after the last attempt.
                if (status == 1) {
                    service.handleResult(filterKey, requestType, entry, status);
                    break;
                } else if (i >= 2) {
                    service.handleResult(filterKey, requestType, entry, status);
                    break;
                }

                // Wait before attempting again...
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    // An interrupt while waiting also ends the task without delivering.
                    break;
                }

                i++;
            } else {
                // Service is gone.
                break;
            }
        }
    }
}
