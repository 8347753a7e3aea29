/*
 * Shows the soft keyboard for the custom view in the action bar of a LocationFragment's activity,
 * and is meant to be posted and run later. The fragment is held weakly, so run() does nothing
 * after release() or collection. It also stops quietly when the context, action bar, custom view
 * or input manager is missing.
 */
package com.garronex.aiowidgets.ui.fragments.weather;

import android.app.ActionBar;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;

final class ShowKeyboardTask implements Runnable {

    private final WeakReference fragmentRef;

    /*
     * @param fragment The fragment that the action must be performed for.
     */
    public ShowKeyboardTask(final LocationFragment fragment) {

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
            final ActionBar bar = fragment.getActionBarOrNull();
            if ((bar != null) && (context != null)) {
                // The keyboard is requested for the action bar's custom view, not for the
                // fragment's own layout.
                final View customView = bar.getCustomView();
                if (customView != null) {
                    final InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        inputManager.showSoftInput(customView, 0);
                    }
                }
            }
        }
    }
}
