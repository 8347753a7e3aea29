/*
 * Runnable posted to the service's handler thread that passes one queued intent to
 * processLocationRequest, holding the service weakly so that release makes it do nothing.
 */
package com.garronex.aiowidgets.services;

import android.content.Intent;

import java.lang.ref.WeakReference;

final class IntentDispatchTask implements Runnable {

    private final WeakReference serviceRef;
    private final Intent intent;

    public IntentDispatchTask(LocationRequestService service, Intent intent) {
        this.serviceRef = new WeakReference(service);
        this.intent = intent;
    }

    @Override
    public final void run() {
        var service = (LocationRequestService) this.serviceRef.get();
        if (service != null)
            service.processLocationRequest(this.intent);

    }

    public final void release() {
        this.serviceRef.clear();
    }
}
