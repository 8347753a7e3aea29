/*
 * Shows the display preferences from the aio_preferences_display XML and keeps dependent summaries
 * and enabled states in step with changes while the fragment is resumed. A change to the window
 * background key refreshes that preference's list summary. A change to the window level key
 * refreshes its summary. A change to the translucent key enables or disables the background
 * preference.
 */
package com.garronex.aiowidgets.ui.fragments.prefs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.preferences.DisplayPreferences;
import com.garronex.aiowidgets.ui.fragments.base.AioPreferenceFragment;

public final class AioPreferencesDisplayFragment extends AioPreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String NAME = "Prefs Display";

    @Override
    protected final String getFragmentName() {
        return NAME;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.aio_preferences_display);

        // The change listener only reacts to later edits, so the current background summary and
        // enabled state are set once here.
        updateListSummary(DisplayPreferences.getWindowBackgroundKey(this));
        initWindowsBackground();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Registered in onResume and removed in onPause, so the listener is only active while the
        // fragment is in the foreground.
        registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onPause() {
        super.onPause();

        unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences,
                                                final String key) {
        // A null or empty key matches nothing and is ignored.
        if (!TextUtils.isEmpty(key)) {
            if (key.equals(DisplayPreferences.getWindowBackgroundKey(this))) {
                updateListSummary(key);
            } else if (key.equals(DisplayPreferences.getWindowLevelKey(this))) {
                updateInnerSummary(key);
            } else if (key.equals(DisplayPreferences.getTranslucentKey(this))) {
                initWindowsBackground();
            }
        }
    }

    /**
     * The background choice is disabled while the window is translucent and enabled otherwise.
     */
    private void initWindowsBackground() {
        findPreference(DisplayPreferences.getWindowBackgroundKey(this))
                .setEnabled(!DisplayPreferences.isWindowTranslucent(this));
    }
}
