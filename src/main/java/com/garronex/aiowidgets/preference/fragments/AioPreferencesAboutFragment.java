/*
 * Preference screen that loads its entries from the about-preferences XML and reports a fixed name
 * through getFragmentName.
 */
package com.garronex.aiowidgets.preference.fragments;

import android.os.Bundle;

import com.garronex.aiowidgets.R;

public final class AioPreferencesAboutFragment extends AioPreferencesFragment {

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
