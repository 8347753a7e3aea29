/*
 * Hosts the app's preference headers and fragments, and on leaving reports through the activity
 * result which display settings changed while it was open. onCreate snapshots the display
 * preferences into the cache fields before super.onCreate builds the headers, and
 * onSaveInstanceState and onRestoreInstanceState carry that snapshot across recreation.
 * onBuildHeaders loads the headers and picks the initial one returned by onGetInitialHeader, while
 * setListAdapter wraps whatever adapter it is given in a HeaderListAdapter over that same header
 * list. Back with an empty fragment back stack and the action-bar home item both end in
 * applyDisplaySettingsAndFinish, which compares the snapshot with the live preferences, sets a
 * bit-flag result and finishes.
 */
package com.garronex.aiowidgets.ui.activities.main;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.widget.ListAdapter;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.preferences.DisplayPreferences;
import com.garronex.aiowidgets.ui.adapters.HeaderListAdapter;
import com.garronex.aiowidgets.ui.fragments.prefs.AioPreferencesAboutFragment;
import com.garronex.aiowidgets.ui.fragments.prefs.AioPreferencesCurrentWidgetsFragment;
import com.garronex.aiowidgets.ui.fragments.prefs.AioPreferencesDeviceFragment;
import com.garronex.aiowidgets.ui.fragments.prefs.AioPreferencesDisplayFragment;
import com.garronex.aiowidgets.ui.fragments.prefs.AioPreferencesWeatherFragment;

import java.util.ArrayList;
import java.util.List;

public final class AioPreferencesActivity extends PreferenceActivity {
    /**
     * Chosen by selectInitialHeader while headers are built and returned from onGetInitialHeader;
     * stays null if no header matches.
     */
    private PreferenceActivity.Header initialHeader;
    /**
     * Set in onCreate before super.onCreate, so selectInitialHeader, which runs while headers are
     * built, already sees it.
     */
    private boolean showingWidgetsFragment;
    /**
     * Filled by onBuildHeaders, or copied from the adapter if setListAdapter runs first; once set,
     * every later wrapper reuses this list.
     */
    private List headers;

    /*
        Display settings cache
     */
    private boolean windowsTranslucent;
    /**
     * The level is compared only when the snapshot says windows were translucent;
     * windowsBackground is compared only when they were not.
     */
    private int windowsTranslucency;
    private int windowsBackground;
    private boolean animsTransitions;
    private boolean animsIcons;


    @Override
    public final void setListAdapter(ListAdapter adapter) {
        // A null adapter clears the list without wrapping; otherwise headers are collected only if
        // none are known yet, skipping items that are not a Header, e.g. an adapter of 5 items
        // with 1 non-header yields 4 headers.
        if (adapter != null) {
            if (headers == null) {
                headers = new ArrayList();
                int count = adapter.getCount();
                for (int i = 0; i < count; i++) {
                    Object o = adapter.getItem(i);
                    if (o != null && o instanceof PreferenceActivity.Header) {
                        headers.add(o);
                    }
                }
            }

            // A new wrapper is built on each call, but always over the same headers list, so the
            // adapter passed in is never shown directly.
            HeaderListAdapter wrapper = new HeaderListAdapter(this, headers);
            super.setListAdapter(wrapper);
        } else {
            super.setListAdapter(null);
        }
    }

    @Override
    protected final boolean isValidFragment(String fragmentName) {
        // Only these five fragments may be opened by name; any other name, including null, returns
        // false.
        return AioPreferencesAboutFragment.class.getName().equals(fragmentName)
               || AioPreferencesDisplayFragment.class.getName().equals(fragmentName)
               || AioPreferencesWeatherFragment.class.getName().equals(fragmentName)
               || AioPreferencesDeviceFragment.class.getName().equals(fragmentName)
               || AioPreferencesCurrentWidgetsFragment.class.getName().equals(fragmentName);
    }

    @Override
    public final void onBuildHeaders(List target) {
        // Order matters: headers are loaded into target first, then searched for the initial one,
        // then kept so setListAdapter wraps this same list.
        this.loadHeadersFromResource(R.xml.aio_preferences_headers, target);
        this.selectInitialHeader(target);
        headers = target;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            int id = item.getItemId();
            // The home item sets the result and finishes, then still falls through to the
            // superclass handler.
            if (id == android.R.id.home) {
                this.applyDisplaySettingsAndFinish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final PreferenceActivity.Header onGetInitialHeader() {
        return initialHeader;
    }

    @Override
    public final void onBackPressed() {
        // Only when no fragment transaction is on the back stack does Back leave with a result;
        // otherwise it just pops a fragment.
        if (getFragmentManager().getBackStackEntryCount() <= 0) {
            applyDisplaySettingsAndFinish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        Intent intent = this.getIntent();
        if (intent != null && intent.hasExtra(":android:show_fragment")) {
            String name = intent.getStringExtra(":android:show_fragment");
            // In multi-pane mode the extra is removed, leaving the widgets header picked by
            // selectInitialHeader to open the fragment; in single-pane mode the extra stays and
            // only the title changes.
            showingWidgetsFragment = name != null && name.equals(AioPreferencesCurrentWidgetsFragment.class.getName());
            if (showingWidgetsFragment) {
                if (this.onIsMultiPane()) {
                    intent.removeExtra(":android:show_fragment");
                } else {
                    this.setTitle(R.string.activity_prefs_widgets_current);
                }
            }
        }

        // The snapshot is taken before super.onCreate; on recreation onRestoreInstanceState later
        // overwrites it with the saved snapshot, so changes made before the recreation still
        // count.
        this.loadDisplaySettings();
        super.onCreate(savedInstanceState);

        ActionBar actionBar = this.getActionBar();
        // The home button is enabled only when the bar already shows the home element.
        if (actionBar != null && (actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME) == ActionBar.DISPLAY_SHOW_HOME) {
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    protected final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keys must match those written in onSaveInstanceState; a missing key reads back as false
        // or 0.
        windowsTranslucent = savedInstanceState.getBoolean("AioPreferencesActivity.Display.WINDOWS_TRANSLUCENT");
        windowsTranslucency = savedInstanceState.getInt("AioPreferencesActivity.Display.WINDOWS_TRANSLUCENCY");
        windowsBackground = savedInstanceState.getInt("AioPreferencesActivity.Display.WINDOWS_BACKGROUND");
        animsTransitions = savedInstanceState.getBoolean("AioPreferencesActivity.Display.ANIMS_TRANSITIONS");
        animsIcons = savedInstanceState.getBoolean("AioPreferencesActivity.Display.ANIMS_ICONS");
    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("AioPreferencesActivity.Display.WINDOWS_TRANSLUCENT", windowsTranslucent);
        outState.putInt("AioPreferencesActivity.Display.WINDOWS_TRANSLUCENCY", windowsTranslucency);
        outState.putInt("AioPreferencesActivity.Display.WINDOWS_BACKGROUND", windowsBackground);
        outState.putBoolean("AioPreferencesActivity.Display.ANIMS_TRANSITIONS", animsTransitions);
        outState.putBoolean("AioPreferencesActivity.Display.ANIMS_ICONS", animsIcons);
    }

    /*
        Settings
     */

    private void selectInitialHeader(List headers) {
        // Takes the first match: the widgets header by id when that fragment was requested,
        // otherwise the first header whose HeaderListAdapter type is non-zero; with no match
        // initialHeader keeps its previous value.
        if (headers != null) {
            for (Object o : headers) {
                if (showingWidgetsFragment) {
                    if (((Header) o).id == R.id.aio_preferences_headers_widgets) {
                        initialHeader = (Header) o;
                        break;
                    }
                } else {
                    if (HeaderListAdapter.getHeaderType((Header) o) != 0) {
                        initialHeader = (Header) o;
                        break;
                    }
                }
            }
        }
    }

    private void loadDisplaySettings() {
        Context context = getApplicationContext();
        if (context != null) {
            windowsTranslucent = DisplayPreferences.isWindowTranslucent(context);
            windowsTranslucency = DisplayPreferences.getWindowLevel(context);
            windowsBackground = DisplayPreferences.getWindowBackgroundResId(context);
            animsTransitions = DisplayPreferences.isTransitionAnimationsEnabled(context);
            animsIcons = DisplayPreferences.isIconAnimationsEnabled(context);
        }
    }

    private void applyDisplaySettingsAndFinish() {
        Context context = getApplicationContext();
        if (context != null) {
            // result is a bit set: 1 when translucency was toggled, 2 when the level (if the
            // snapshot was translucent) or the background (if not) changed, 4 when either
            // animation flag changed; e.g. toggling icon animations alone gives 4, and toggling
            // translucency too gives 5.
            int result = 0;

            if (windowsTranslucent != DisplayPreferences.isWindowTranslucent(context)) {
                result |= 1;
            }

            if (    windowsTranslucent
                    && windowsTranslucency != DisplayPreferences.getWindowLevel(context)) {
                result |= 2;
            }

            if (!windowsTranslucent
                    && windowsBackground != DisplayPreferences.getWindowBackgroundResId(context)) {
                result |= 2;
            }

            if (animsTransitions != DisplayPreferences.isTransitionAnimationsEnabled(context)) {
                result |= 4;
            }

            if (animsIcons != DisplayPreferences.isIconAnimationsEnabled(context)) {
                result |= 4;
            }

            // With a null application context no result is set, but the activity still finishes.
            this.setResult(result);
        }

        finish();
    }
}
