/*
 * Shows the weather unit preferences from an XML resource and keeps the summaries of the
 * temperature, wind speed and precipitation lists up to date. While the fragment is resumed it
 * listens for preference changes. A change to one of those three keys marks the settings as
 * changed and refreshes that list's summary. On pause the listener is removed and, if anything
 * changed, one UNITS_CHANGED broadcast is sent and the flag is reset.
 */
package com.garronex.aiowidgets.ui.fragments.prefs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.preferences.WeatherPreferences;
import com.garronex.aiowidgets.ui.fragments.base.AioPreferenceFragment;

public final class AioPreferencesWeatherFragment extends AioPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

   private static final String NAME = "Prefs Weather";

   @Override
   protected final String getFragmentName() {
      return NAME;
   }

   /**
    * Set by onSharedPreferenceChanged and read and cleared in onPause, so several unit edits in
    * one visit produce a single broadcast.
    */
   private boolean mSettingsChanged = false;

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.aio_preferences_weather);

      // Summaries are filled here once because the change listener is only registered from
      // onResume on.
      updateListSummary(WeatherPreferences.getTemperatureKey(this));
      updateListSummary(WeatherPreferences.getWindspeedKey(this));
      updateListSummary(WeatherPreferences.getPrecipitationKey(this));
   }


   @Override
   public final void onResume() {
      super.onResume();
      registerOnSharedPreferenceChangeListener(this);
   }

   @Override
   public final void onPause() {
      super.onPause();
      unregisterOnSharedPreferenceChangeListener(this);

      if (mSettingsChanged) {
         final Context c = getApplicationContext();
         if (c != null) {
            c.sendBroadcast(new Intent("com.garronex.aiowidgets.UNITS_CHANGED"));
         }
         mSettingsChanged = false;
      }
   }

   @Override
   public final void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
      // Keys other than the three unit keys are ignored, so they neither refresh a summary nor
      // cause a broadcast.
      if (key != null) {
         if (key.equals(WeatherPreferences.getTemperatureKey(this))) {
            mSettingsChanged = true;
            updateListSummary(key);
         } else if (key.equals(WeatherPreferences.getWindspeedKey(this))) {
            mSettingsChanged = true;
            updateListSummary(key);
         } else if (key.equals(WeatherPreferences.getPrecipitationKey(this))) {
            mSettingsChanged = true;
            updateListSummary(key);
         }
      }
   }

}
