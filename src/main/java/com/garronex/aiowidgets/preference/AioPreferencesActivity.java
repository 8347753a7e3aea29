/*
 * Shows the app's preference headers and reports, as the activity result, which display or
 * animation settings changed while it was open. captureSettings snapshots the watched AppSettings
 * values when headers are built. The snapshot is kept across recreation through the saved instance
 * state. On leaving, either by back at the top level or by the home button, finishWithChanges
 * compares the snapshot with the current values and sets a bit mask. Headers loaded from XML are
 * stored, so setListAdapter can wrap them in HeaderAdapter. The first header whose HeaderAdapter
 * type is not 0 becomes the initial header.
 */
package com.garronex.aiowidgets.preference;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.widget.ListAdapter;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.preference.fragments.AioPreferencesAboutFragment;
import com.garronex.aiowidgets.preference.fragments.AioPreferencesDeviceFragment;
import com.garronex.aiowidgets.preference.fragments.AioPreferencesDisplayFragment;
import com.garronex.aiowidgets.preference.fragments.AioPreferencesWeatherFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * PreferenceActivity responsible for handling application preferences.
 */
public final class AioPreferencesActivity extends PreferenceActivity{


	// Result flags telling the caller which settings changed
	private static final int RESULT_MAIN_UPDATE = 1;
	/**
	 * Each flag is a distinct power of two so they can be ORed together. For example, toggling
	 * translucency and changing icon animations gives 1 | 4 = 5.
	 */
	private static final int RESULT_DISPLAY_UPDATE = 2;
	private static final int RESULT_ANIMATION_UPDATE = 4;

	/**
	 * Set in onBuildHeaders, or rebuilt from the adapter's items in setListAdapter if that runs
	 * first.
	 */
	private List headers;
	private Header initialHeader;

	/**
	 * Snapshot of the watched settings, taken in captureSettings or restored after recreation, and
	 * compared in finishWithChanges.
	 */
	private boolean windowsTranslucent;
	private int windowsTranslucency;
	private int windowsBackground;
	private boolean animsTransitions;
	private boolean animsIcons;


	/********************************************************************************
	 * Private
	 */

	private final void captureSettings(){

		final Context context = getApplicationContext();
		windowsTranslucent = AppSettings.isWindowsTranslucent(context);
		windowsTranslucency = AppSettings.getWindowsTranslucency(context);
		windowsBackground = AppSettings.getWindowsBackground(context);
		animsTransitions = AppSettings.areTransitionAnimationsEnabled(context);
		animsIcons = AppSettings.areIconAnimationsEnabled(context);
	}

	/**
	 * If every header has type 0, initialHeader keeps its previous value (null at first), and
	 * onGetInitialHeader returns that.
	 */
	private final void selectInitialHeader(final List headers){

		final int headersCount = headers.size();
		for(int i = 0; i < headersCount; i++){

			final Header header = (Header)headers.get(i);
			if(HeaderAdapter.getHeaderType(header) != 0){

				initialHeader = header;
				break;
			}
		}
	}

	private final void finishWithChanges(){

		final Context context = getApplicationContext();

		// Example: translucency stays on but its level changes, and transitions are switched off.
		// That gives 0 | 2 | 4 = 6.
		int result = 0;
		if(windowsTranslucent != AppSettings.isWindowsTranslucent(context))
			result = result | RESULT_MAIN_UPDATE;
		// Only the setting that matters for the snapshot's mode is compared: translucency if the
		// window was translucent at capture time, otherwise the background.
		if(windowsTranslucent){
			if(windowsTranslucency != AppSettings.getWindowsTranslucency(context))
				result = result | RESULT_DISPLAY_UPDATE;
		}else{
			if(windowsBackground != AppSettings.getWindowsBackground(context))
				result = result | RESULT_DISPLAY_UPDATE;
		}
		if(animsTransitions != AppSettings.areTransitionAnimationsEnabled(context))
			result = result | RESULT_ANIMATION_UPDATE;
		if(animsIcons != AppSettings.areIconAnimationsEnabled(context))
			result = result | RESULT_ANIMATION_UPDATE;

		// The flags travel as the result code itself; 0 means none of the watched settings
		// changed.
		setResult(result);

		finish();
	}


	/********************************************************************************
	 * Overrides
	 */

	@Override
	protected final boolean isValidFragment(final String fragmentName){
		// Any fragment name other than these four classes is refused when the activity is asked to
		// load a fragment by name.
		return AioPreferencesAboutFragment.class.getName().equals(fragmentName)
			|| AioPreferencesDisplayFragment.class.getName().equals(fragmentName)
			|| AioPreferencesWeatherFragment.class.getName().equals(fragmentName)
			|| AioPreferencesDeviceFragment.class.getName().equals(fragmentName);
	}
	@Override
	public final void onBackPressed(){

		// A result is sent only when no fragment is on the back stack; otherwise back pops a
		// fragment as usual.
		if(getFragmentManager().getBackStackEntryCount() == 0)
			finishWithChanges();
		else
			super.onBackPressed();
	}
	@Override
	public final void onBuildHeaders(final List headers){

		// The snapshot is taken here, and onRestoreInstanceState runs later. After recreation, the
		// saved snapshot therefore replaces this one, and changes made before recreation still
		// count.
		captureSettings();
		loadHeadersFromResource(R.xml.aio_preferences_headers, headers);

		selectInitialHeader(headers);
		this.headers = headers;
	}
	@Override
	protected final void onCreate(final Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		final ActionBar actionBar = getActionBar();
		if(actionBar != null){

			final int actionBarDisplayOptions = actionBar.getDisplayOptions();
			// The home button is made clickable only when the home affordance is already shown.
			if((actionBarDisplayOptions & ActionBar.DISPLAY_SHOW_HOME) == ActionBar.DISPLAY_SHOW_HOME)
				actionBar.setHomeButtonEnabled(true);
		}
	}
	@Override
	public final Header onGetInitialHeader(){
		return initialHeader;
	}
	@Override
	public final boolean onOptionsItemSelected(final MenuItem item){
		// Home finishes with the change mask, and the item is still passed to the superclass
		// afterwards.
		if(item != null && item.getItemId() == android.R.id.home)
			finishWithChanges();
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected final void onRestoreInstanceState(final Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);

		// Keys must match those written in onSaveInstanceState; a missing key reads as false or 0.
		windowsTranslucent = savedInstanceState.getBoolean("AioPreferencesActivity.Display.WINDOWS_TRANSLUCENT");
		windowsTranslucency = savedInstanceState.getInt("AioPreferencesActivity.Display.WINDOWS_TRANSLUCENCY");
		windowsBackground = savedInstanceState.getInt("AioPreferencesActivity.Display.WINDOWS_BACKGROUND");
		animsTransitions = savedInstanceState.getBoolean("AioPreferencesActivity.Display.ANIMS_TRANSITIONS");
		animsIcons = savedInstanceState.getBoolean("AioPreferencesActivity.Display.ANIMS_ICONS");
	}
	@Override
	protected final void onSaveInstanceState(final Bundle outState){
		super.onSaveInstanceState(outState);

		outState.putBoolean("AioPreferencesActivity.Display.WINDOWS_TRANSLUCENT", windowsTranslucent);
		outState.putInt("AioPreferencesActivity.Display.WINDOWS_TRANSLUCENCY", windowsTranslucency);
		outState.putInt("AioPreferencesActivity.Display.WINDOWS_BACKGROUND", windowsBackground);
		outState.putBoolean("AioPreferencesActivity.Display.ANIMS_TRANSITIONS", animsTransitions);
		outState.putBoolean("AioPreferencesActivity.Display.ANIMS_ICONS", animsIcons);
	}

	@Override
	public final void setListAdapter(ListAdapter adapter){


		if(adapter == null){

			super.setListAdapter(null);

		}else{

			// If onBuildHeaders has not stored a list yet, the adapter's items are copied out as
			// headers so HeaderAdapter has data.
			if(headers == null){

				final int adapterCount = adapter.getCount();
				headers = new ArrayList();
				for(int i = 0; i < adapterCount; i++)
					headers.add((Header)adapter.getItem(i));
			}
			// Every non-null adapter is replaced by a HeaderAdapter over the stored headers.
			super.setListAdapter(new HeaderAdapter(this, headers));
		}
	}
}
