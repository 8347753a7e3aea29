package com.garronex.aiowidgets.ui.fragments.weather;

import com.garronex.aiowidgets.R;

import java.lang.ref.WeakReference;

/*
 * An action that will show the loading progress dialog.
 */
final class ShowLoadingTask implements Runnable {

    /**
     * Weak so a pending task never keeps the fragment alive.
     */
    private final WeakReference fragmentRef;

    /*
     * @param fragment The fragment that the action must be performed for.
     */
    public ShowLoadingTask(final LocationFragment fragment) {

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
        // Runs only before the first load completes, and setting loadStarted stops later posts
        // from opening a second dialog.
        if ((fragment != null) && !fragment.firstLoaded && !fragment.loadStarted) {
            fragment.loadStarted = true;
            fragment.showProgressDialogById(R.string.info_tit_loading, false);
        }
    }
}
