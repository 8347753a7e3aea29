/*
 * Runs one queued intent against a WeatherDataLayer that it holds only weakly. Once the owner is
 * cleared or collected, running the task does nothing.
 */
package com.garronex.aiowidgets.services;

import android.content.Intent;

import java.lang.ref.WeakReference;

final class DataRequestTask implements Runnable {
    private final WeakReference ownerRef;
    private final Intent intent;

    public DataRequestTask(WeatherDataLayer owner, Intent onPerform) {
        this.ownerRef = new WeakReference(owner);
        this.intent = onPerform;
    }

    @Override
    public final void run() {
        WeatherDataLayer service = (WeatherDataLayer) ownerRef.get();
        // The service may be gone, or clearOwner may have been called before the handler ran this
        // task.
        if (service != null) {
            service.processDataRequest(intent);
        }
    }

    public final void clearOwner() {
        ownerRef.clear();
    }
}
