/*
 * Shows the app's preference screens as headers loaded from an XML resource and allows only four
 * known fragment classes to open. When headers are built, it takes a snapshot of the current
 * display settings. When the user leaves, either with back once no fragment is stacked or with the
 * home button, it compares that snapshot with the stored settings. It returns a bit set of what
 * changed as the activity result. The snapshot is kept across recreation through the saved
 * instance state, and the header list list feeds the HeaderAdapter that replaces every non-null
 * list adapter.
 */
package com.garronex.aiowidgets.ui.activities.core;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.widget.ListAdapter;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.settings.display.DisplaySettings;
import com.garronex.aiowidgets.ui.fragments.prefs.AioPreferencesAboutFragment;
import com.garronex.aiowidgets.ui.fragments.prefs.AioPreferencesDeviceFragment;
import com.garronex.aiowidgets.ui.fragments.prefs.AioPreferencesDisplayFragment;
import com.garronex.aiowidgets.ui.fragments.prefs.AioPreferencesWeatherFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AioPreferencesActivity extends PreferenceActivity {
	/**
	 * Stays null when there are no headers or every header has type 0, and onGetInitialHeader
	 * returns it unchanged.
	 */
	private Header initialHeader;
	private List headers;
	/**
	 * Fields from here down hold the display settings as they were when headers were built, and
	 * they are compared on exit.
	 */
	private boolean windowsTranslucent;
	private int windowsTranslucency;
	private int windowsBackground;
	private boolean animsTransitions;
	private boolean animsIcons;

	private void loadDisplaySettings() {
		Context context = getApplicationContext();
		if (context != null) {
			windowsTranslucent = DisplaySettings.isWindowsTranslucent(context);
			windowsTranslucency = DisplaySettings.getWindowsTranslucency(context);
			windowsBackground = DisplaySettings.getWindowsBackground(context);
			animsTransitions = DisplaySettings.isTransitionAnimsEnabled(context);
			animsIcons = DisplaySettings.isIconAnimsEnabled(context);
		}
	}
	/**
	 * Picks the first header whose HeaderAdapter type is not 0; for types [0, 1, 1] it picks the
	 * second header.
	 */
	private void selectInitialHeader(List headers) {
		if (null != headers) {
			Iterator iterator = headers.iterator();
			while (iterator.hasNext()) {
				Header header = (Header)iterator.next();
				if (0 == HeaderAdapter.getHeaderType(header)) {
					continue;
				}
				initialHeader = header;
				break;
			}
		}
	}
	private void applyChangesAndFinish() {
		Context context = getApplicationContext();
		if (context != null) {
			// Result is a bit set: 1 = translucency toggled, 2 = window look changed, 4 = animations changed
			int mode = 0;
			if (windowsTranslucent != DisplaySettings.isWindowsTranslucent(context)){
				mode |= 1;
			}
			// Only the setting that matters for the snapshot's mode is compared: translucency when
			// the window was translucent, otherwise background.
			if (windowsTranslucent) {
				int newValue = DisplaySettings.getWindowsTranslucency(context);
				if (windowsTranslucency != newValue) {
					mode |= 2;
				}
			}
			else {
				int newValue = DisplaySettings.getWindowsBackground(context);
				if (windowsBackground != newValue) {
					mode |= 2;
				}
			}
			{
				boolean newValue = DisplaySettings.isTransitionAnimsEnabled(context);
				if (animsTransitions != newValue) {
					mode |= 4;
				}
			}
			{
				boolean newValue = DisplaySettings.isIconAnimsEnabled(context);
				if (animsIcons != newValue) {
					mode |= 4;
				}
			}
			// Worked case: translucency turned off and icon animations flipped gives 1 | 4 = 5.
			// With no application context, the activity finishes without setting a result.
			setResult(mode);
		}
		finish();
	}

	@Override
	protected final boolean isValidFragment(String paramString) {
		// Any other fragment name is rejected.
		return AioPreferencesAboutFragment.class.getName().equals(paramString) ||
			AioPreferencesDisplayFragment.class.getName().equals(paramString) ||
			AioPreferencesWeatherFragment.class.getName().equals(paramString) ||
			AioPreferencesDeviceFragment.class.getName().equals(paramString);
	}
	@Override
	public final void onBackPressed() {
		// Back first pops stacked fragments, and only a back press from the top level reports
		// changes.
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			super.onBackPressed();
		}
		else {
			applyChangesAndFinish();
		}
	}
	@Override
	public final void onBuildHeaders(List headers) {
		// The snapshot is taken before the headers load, so later edits show up as differences.
		loadDisplaySettings();
		loadHeadersFromResource(R.xml.aio_preferences_headers, headers);
		selectInitialHeader(headers);
		// Kept so setListAdapter can wrap this same list.
		this.headers = headers;
	}
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			int optionFlags = ActionBar.DISPLAY_HOME_AS_UP;
			// The home button is enabled only if the action bar already shows the up affordance.
			if ((actionBar.getDisplayOptions() & optionFlags) == optionFlags) {
				actionBar.setHomeButtonEnabled(true);
			}
		}
	}
	@Override
	public final Header onGetInitialHeader() {
		return initialHeader;
	}
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item != null) {
			if (item.getItemId() == android.R.id.home) {
				// Home also reports changes and finishes, and the item is still passed to super.
				applyChangesAndFinish();
			}
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected final void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the snapshot so changes made before recreation still count at exit.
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
	@Override
	public final void setListAdapter(ListAdapter adapter) {
		if (adapter == null) {
			super.setListAdapter(null);
		}
		else {
			// If headers were never built, the list is rebuilt from the adapter, keeping only
			// non-null Header items.
			if (headers == null) {
				headers = new ArrayList();
				int count = adapter.getCount();
				for (int i = 0; i < count; i++) {
					Object item = adapter.getItem(i);
					if (item != null) {
						if (item instanceof Header) {
							headers.add((Header)item);
						}
					}
				}
			}
			// Every non-null adapter is replaced by a HeaderAdapter over the shared list.
			super.setListAdapter(new HeaderAdapter(this, headers));
		}
	}
}
