package com.garronex.aiowidgets.ui.fragments.weather;

import java.lang.ref.WeakReference;

/*
 * An action that asks the fragment to switch its view.
 */
final class RefreshTask implements Runnable {

    /**
     * Weak so a pending task never keeps the fragment alive.
     */
    private final WeakReference fragmentRef;

    /*
     * @param fragment The fragment that the action must be performed for.
     */
    public RefreshTask(final LocationFragment fragment) {

        this.fragmentRef = new WeakReference<>(fragment);
    }

    /*
     * Release any references and allow object to be gc'd.
     */
    public final void release() {

        fragmentRef.clear();
    }

    @Override
    public final void run() {

        final LocationFragment fragment = (LocationFragment)fragmentRef.get();
        // Does nothing once the fragment is collected or release() has cleared the reference.
        if (fragment != null) {
            fragment.scheduleViewSwitch(false, true);
        }
    }
}
