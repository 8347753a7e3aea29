/*
 * WeatherPanel variant whose only change is to supply the current-conditions layout resource
 * through getLayout.
 */
package com.garronex.aiowidgets.ui.views;

import android.content.Context;

import com.garronex.aiowidgets.R;

public final class WeatherCurrentPanel extends WeatherPanel {

   public WeatherCurrentPanel(final Context context) {
      super(context);
   }

   @Override
   protected final int getLayout() {
      return R.layout.view_weather_panel_current;
   }

}
