package com.garronex.aiowidgets.ui.activities.main;

import java.lang.ref.WeakReference;

/**
 * Each run calls scheduleRefresh, which posts this task again. Clearing the reference ends the
 * chain.
 */
final class WeatherRefreshTask implements Runnable {
    private final WeakReference activityRef;

    /**
     * Default constructor.
     *
     * @param activity The activity that will use the task
     */
    public WeatherRefreshTask(WeatherActivity activity) {
        activityRef = new WeakReference(activity);
    }

    /**
     * Clears the activity reference
     */
    public final void clearActivity() {
        activityRef.clear();
    }

    @Override
    public final void run() {
        WeatherActivity activity = (WeatherActivity) activityRef.get();
        if (activity != null) {
            activity.scheduleRefresh();
        }
    }

}
