/*
 * Runnable posted on the activity's decor view to call closeApplication at most once, holding the
 * activity weakly. A first run or cancel clears the reference, so any later run does nothing.
 */
package com.garronex.aiowidgets.ui.activities.core;

import java.lang.ref.WeakReference;

/**
 * Used to close activity
 *
 */
final class CloseActivityTask implements Runnable {

    private final WeakReference activityRef;

    public CloseActivityTask(final AioActivity activity) {
        this.activityRef = new WeakReference(activity);
    }

    @Override
    public final void run() {
        final AioActivity activity = (AioActivity) activityRef.get();
        if (activity != null) {
            activityRef.clear();
            activity.closeApplication();
        }
    }

    public final void cancel() {
        activityRef.clear();
    }
}
