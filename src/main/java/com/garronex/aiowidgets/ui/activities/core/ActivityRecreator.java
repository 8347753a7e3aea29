package com.garronex.aiowidgets.ui.activities.core;

import java.lang.ref.WeakReference;

/**
 * Weakly-bound {@link Runnable} that does nothing but tell the activity to recreate itself.
 */
final class ActivityRecreator implements Runnable {

    /** A weak reference to the activity. */
    private final WeakReference activityRef;

    /**
     * @param activity The activity to recreate.
     */
    public ActivityRecreator(final AioActivity activity) {

        // Held weakly so a posted but not yet run task does not keep a destroyed activity
        // reachable.
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Recreates the activity bound to this object.
     *
     * @see Runnable#run()
     */
    @Override
    public final void run() {

        final AioActivity activity = (AioActivity) activityRef.get();

        if (activity != null) {

            // The reference is cleared before recreating, so running this same object again does
            // nothing, even while the activity is still alive.
            activityRef.clear();
            activity.recreate();
        }
    }

    /**
     * Clears the reference to the activity.
     */
    public final void clearReference() {

        activityRef.clear();
    }
}
