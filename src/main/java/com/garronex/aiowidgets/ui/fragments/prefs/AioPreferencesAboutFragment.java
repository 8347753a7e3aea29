/*
 * Shows the static "about" preferences, which are inflated from the aio_preferences_about XML
 * resource when the fragment is created, and reports its name to the base fragment.
 */
package com.garronex.aiowidgets.ui.fragments.prefs;

import android.os.Bundle;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.ui.fragments.base.AioPreferenceFragment;

public final class AioPreferencesAboutFragment extends AioPreferenceFragment {

    private static final String NAME = "Prefs About";

    @Override
    protected final String getFragmentName() {
        return NAME;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.aio_preferences_about);
    }
}
