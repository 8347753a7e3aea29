/*
 * WeatherPanel variant whose only change is to supply the daily-forecast layout resource through
 * getLayout.
 */
package com.garronex.aiowidgets.ui.views;

import android.content.Context;

import com.garronex.aiowidgets.R;

public final class WeatherDailyPanel extends WeatherPanel {

   public WeatherDailyPanel(final Context context) {
      super(context);
   }

   @Override
   protected final int getLayout() {
      return R.layout.view_weather_panel_daily;
   }

}
