package com.garronex.aiowidgets.ui.activities.core;

import android.app.ActionBar;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;

/**
 * Weakly-bound {@link Runnable} that, when executed, hides the soft keyboard.
 */
final class HideKeyboardTask implements Runnable {

    /** A weak reference to the activity containing the keyboard. */
    private final WeakReference activityRef;

    /**
     * @param activity The activity containing the keyboard.
     */
    public HideKeyboardTask(final WidgetSettingsActivity activity) {

        activityRef = new WeakReference<>(activity);
    }

    /**
     * Clears the weak reference to the activity.
     */
    public final void clearReference() {

        activityRef.clear();
    }

    /**
     * Attempts to retrieve the action bar's custom view then, if successful, hide the keyboard.
     *
     * @see Runnable#run()
     */
    @Override
    public final void run() {

        // Every step may yield null: no activity, no action bar, no custom view, context or
        // manager. Any such gap makes the task do nothing.
        final WidgetSettingsActivity activity = (WidgetSettingsActivity) activityRef.get();

        if (activity != null) {

            final ActionBar bar = activity.getActionBar();
            final View view = bar != null ? bar.getCustomView() : null;

            if (view != null) {

                final Context context = activity.getApplicationContext();

                if (context != null) {

                    final InputMethodManager imm =
                            (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (imm != null) {

                        // The window token comes from the action bar's custom view. If that view
                        // is not attached, the token is null and nothing is hidden.
                        imm.hideSoftInputFromWindow(
                                view.getWindowToken(),
                                0);
                    }
                }
            }
        }
    }
}
