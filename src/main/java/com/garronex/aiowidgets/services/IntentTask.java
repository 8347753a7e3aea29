/*
 * Carries one intent to a WidgetUpdateService through a weak reference, so a posted task does not
 * keep the service reachable; once release clears that reference or the service is collected, run
 * does nothing.
 */
package com.garronex.aiowidgets.services;

import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * Runnable that hands an intent to the update service
 *
 */
final class IntentTask implements Runnable {

    private final WeakReference taskRef;
    private final Intent intent;

    public IntentTask(final WidgetUpdateService connect, final Intent intent) {
        taskRef = new WeakReference(connect);
        this.intent = intent;
    }

    @Override
    public final void run() {
        final WidgetUpdateService task = (WidgetUpdateService) taskRef.get();
        if (task != null) {
            task.processIntent(intent);
        }
    }

    public final void release() {
        taskRef.clear();
    }
}
