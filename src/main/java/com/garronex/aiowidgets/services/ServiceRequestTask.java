/*
 * Runs one queued intent against a WeatherServiceLayer that it holds only weakly. Once clearOwner
 * has been called or the service has been collected, running the task does nothing.
 */
package com.garronex.aiowidgets.services;

import android.content.Intent;

import java.lang.ref.WeakReference;

final class ServiceRequestTask implements Runnable {
    private final WeakReference ownerRef;
    private final Intent intent;

    public ServiceRequestTask(WeatherServiceLayer owner, Intent onPerform) {
        this.ownerRef = new WeakReference(owner);
        this.intent = onPerform;
    }

    @Override
    public final void run() {
        WeatherServiceLayer service = (WeatherServiceLayer) ownerRef.get();
        if (service != null) {
            // processRequest always advances the queue when it finishes.
            service.processRequest(intent);
        }
    }

    public final void clearOwner() {
        ownerRef.clear();
    }
}
