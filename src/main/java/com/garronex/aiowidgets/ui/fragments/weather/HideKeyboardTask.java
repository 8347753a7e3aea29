/*
 * Hides the on-screen keyboard for the window that holds a LocationFragment's view, and is meant
 * to be posted and run later. The fragment is held only through a weak reference, so a pending
 * task never keeps it alive; after release() or garbage collection, run() does nothing.
 */
package com.garronex.aiowidgets.ui.fragments.weather;

import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;

final class HideKeyboardTask implements Runnable {

    /**
     * The reference is a raw WeakReference, so run() must cast the referent back to
     * LocationFragment.
     */
    private final WeakReference fragmentRef;

    /*
     * @param fragment The fragment that the action must be performed for.
     */
    public HideKeyboardTask(final LocationFragment fragment) {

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
        if (fragment != null) {
            final Context context = fragment.getAppContext();
            if (context != null) {
                final View view = fragment.getView();
                IBinder binder = null;
                if (view != null) {
                    // hideSoftInputFromWindow needs a window token; a view that is not attached to
                    // a window gives null, and then the hide call is skipped.
                    binder = view.getApplicationWindowToken();
                }
                if (binder != null) {
                    final InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        inputManager.hideSoftInputFromWindow(binder, 0);
                    }
                }
            }
        }
    }
}
