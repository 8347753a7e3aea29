/*
 * Base preference fragment whose helpers are null-safe: each one returns without effect when its
 * key, argument, activity, window or preference is missing. onStart reports a screen view under
 * the subclass's name. Shared-preference listeners are attached to the store behind the current
 * preference screen, so they take effect only after a screen has been set. Runnables are posted
 * and removed through the window's decor view, so postDelayed and removeCallback act on the same
 * queue.
 */
package com.garronex.aiowidgets.ui.fragments.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.network.AnalyticsTracker;

public abstract class AioPreferenceFragment
    extends PreferenceFragment {

    @Override
    public final void onStart() {
        super.onStart();

        final Activity activity = getActivity();
        if (activity != null) {
            AnalyticsTracker.sendScreenView(activity.getApplicationContext(), getFragmentName());
        }
    }

    @SuppressWarnings("SameParameterValue")
    protected abstract String getFragmentName();

    /**
     * Registers with the screen's SharedPreferences; before a screen is set, or with a null
     * listener, the call is ignored. It should be paired with
     * unregisterOnSharedPreferenceChangeListener.
     */
    protected final void registerOnSharedPreferenceChangeListener(
        final SharedPreferences.OnSharedPreferenceChangeListener listener) {

        if (listener != null) {
            final PreferenceScreen preferenceScreen = getPreferenceScreen();
            if (preferenceScreen != null) {
                final SharedPreferences sharedPreferences = preferenceScreen.getSharedPreferences();
                if (sharedPreferences != null) {
                    sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
                }
            }
        }
    }

    protected final void unregisterOnSharedPreferenceChangeListener(
        final SharedPreferences.OnSharedPreferenceChangeListener listener) {

        if (listener != null) {
            final PreferenceScreen preferenceScreen = getPreferenceScreen();
            if (preferenceScreen != null) {
                final SharedPreferences sharedPreferences = preferenceScreen.getSharedPreferences();
                if (sharedPreferences != null) {
                    sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
                }
            }
        }
    }

    protected final Context getApplicationContext() {
        final Activity activity = getActivity();
        return (activity != null ? activity.getApplicationContext() : null);
    }

    /**
     * Shows the selected entry's label, not its stored value, through the curr_string format; keys
     * of preferences that are not ListPreference are ignored.
     */
    protected final void updateListSummary(final String preferenceKey) {
        if (!TextUtils.isEmpty(preferenceKey)) {
            final Preference preference = this.findPreference(preferenceKey);
            if ((preference != null) && (preference instanceof ListPreference)) {
                preference.setSummary(
                    String.format(getString(R.string.curr_string), ((ListPreference)preference).getEntry()));
            }
        }
    }

    protected final void updateInnerSummary(final String preferenceKey) {
        if (!TextUtils.isEmpty(preferenceKey)) {
            final Preference preference = this.findPreference(preferenceKey);
            if (preference != null) {
                // Sets the summary to the preference's own getSummary() result, which refreshes
                // types that compute it, such as LevelPreference building it from the persisted
                // value.
                preference.setSummary(preference.getSummary());
            }
        }
    }

    protected final void setSummary(
        final String preferenceKey,
        final int summaryResourceId) {

        if (!TextUtils.isEmpty(preferenceKey)) {
            final Preference preference = this.findPreference(preferenceKey);
            if (preference != null) {
                preference.setSummary(summaryResourceId);
            }
        }
    }

    protected final void setSummary(
        final String preferenceKey,
        final String summary) {

        // An empty summary is ignored, so this overload cannot clear a summary.
        if (!TextUtils.isEmpty(preferenceKey) && !TextUtils.isEmpty(summary)) {
            final Preference preference = this.findPreference(preferenceKey);
            if (preference != null) {
                preference.setSummary(summary);
            }
        }
    }

    /**
     * Removes only runnables posted through post or postDelayed here, because all three use the
     * same decor view.
     */
    protected final void removeCallback(final Runnable runnable) {
        if (runnable != null) {
            final Activity activity = getActivity();
            if (activity != null) {
                final Window window = activity.getWindow();
                if (window != null) {
                    final View view = window.getDecorView();
                    if (view != null) {
                        view.removeCallbacks(runnable);
                    }
                }
            }
        }
    }

    protected final void postDelayed(final Runnable runnable, final long milliseconds) {
        if (runnable != null) {
            final Activity activity = getActivity();
            if (activity != null) {
                final Window window = activity.getWindow();
                if (window != null) {
                    final View view = window.getDecorView();
                    if (view != null) {
                        view.postDelayed(runnable, milliseconds);
                    }
                }
            }
        }
    }

    protected final void post(final Runnable runnable) {
        if (runnable != null) {
            final Activity activity = getActivity();
            if (activity != null) {
                final Window window = activity.getWindow();
                if (window != null) {
                    final View view = window.getDecorView();
                    if (view != null) {
                        view.post(runnable);
                    }
                }
            }
        }
    }
}
