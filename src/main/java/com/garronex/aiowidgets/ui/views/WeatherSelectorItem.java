/*
 * Row view for one forecast day: a date, a condition icon and the minimum and maximum
 * temperatures. The children are inflated from a layout and looked up once in init. bind copies a
 * DailyWeather into them, formatting the date in the given time zone and the temperatures in the
 * given units; a null forecast fills placeholders instead. setChecked swaps between two background
 * drawables. On detach the child references are dropped and the children removed, so later bind
 * calls change nothing.
 */
package com.garronex.aiowidgets.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.locale.LocaleUtils;
import com.garronex.aiowidgets.text.StringUtils;
import com.garronex.aiowidgets.time.DateLongConverter;
import com.garronex.aiowidgets.time.TimeZones;
import com.garronex.aiowidgets.weather.format.WeatherIconMapper;
import com.garronex.aiowidgets.weather.format.WeatherValueFormatter;
import com.garronex.aiowidgets.location.weather.DailyWeather;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public final class WeatherSelectorItem extends RelativeLayout {

   public WeatherSelectorItem(final Context context, final AttributeSet attrs, final int defStyle) {
      super(context, attrs, defStyle);
      init(context);
   }

   public WeatherSelectorItem(final Context context, final AttributeSet attrs) {
      super(context, attrs);
      init(context);
   }

   public WeatherSelectorItem(final Context context) {
      super(context);
      init(context);
   }

   /**
    * The background is only reset on a real change. checked starts false, which matches the
    * unchecked background set in init.
    */
   public final void setChecked(final boolean checked) {
      if (this.checked != checked) {
         this.checked = checked;
         updateBackground();
      }
   }

   /**
    * tzId affects only the date and units only the two temperatures.
    */
   public final void bind(final DailyWeather weather, final String tzId, final int units) {
      if (weather == null) {
         bindDate(0L, null);
         bindIcon((short) 0);
         // -32768 marks a missing temperature
         bindMin((short) -32768, units);
         bindMax((short) -32768, units);
      } else {
         bindDate(weather.getDate(), tzId);
         bindIcon(weather.getConditionCode());
         bindMin(weather.getMinTemp(), units);
         bindMax(weather.getMaxTemp(), units);
      }
   }

   @Override
   protected final void onDetachedFromWindow() {
      super.onDetachedFromWindow();

      // Each bind step checks its view for null, so clearing these references makes bind a no-op
      // after detach.
      dateView = null;
      iconView = null;
      minView = null;
      maxView = null;
      checked = false;
      removeAllViews();
   }

   private static void bindTemperature(final AioTextView vTemp, final short temp, final int units) {
      if (vTemp != null) {
         if (temp != -32768) {
            // If resources are null the previous text stays in place.
            final Resources resources = vTemp.getResources();
            if (resources != null) {
               vTemp.setText(WeatherValueFormatter.formatTemp(resources, temp, units));
            }
         } else {
            vTemp.setText(R.string.info_weaz_fcast_no_temp);
         }
      }
   }

   private void bindDate(final long time, final String tzId) {
      if (dateView != null) {
         // bind passes 0 for a null forecast, so that case shows the no-date placeholder.
         if (time > 0L) {
            final Resources resources = getResources();
            if (resources != null) {
               // The formatter and the calendar use the same parsed zone, so the day shown is the
               // day in that zone, not in the device's zone.
               final TimeZone tz = TimeZones.parseZone(tzId);

               // The pattern comes from a string resource and the locale from LocaleUtils, so the
               // day name follows that locale before normalizeTitle adjusts it.
               final SimpleDateFormat formatter = new SimpleDateFormat(
                     resources.getString(R.string.info_weaz_fcast_tit_day_format),
                     LocaleUtils.getDefaultLocale()
               );
               formatter.setTimeZone(tz);

               final Calendar cal = DateLongConverter.toCalendarDate(time, tz);
               dateView.setText(StringUtils.normalizeTitle(formatter.format(cal.getTime())));
            }
         } else {
            dateView.setText(R.string.info_weaz_fcast_no_date);
         }
      }
   }

   private void bindIcon(final short condition) {
      if (iconView != null) {
         // A null forecast passes condition 0 through the same mapper; the other two arguments are
         // fixed.
         final int iconRes = WeatherIconMapper.getIconRes(condition, (short) 0,
               true);
         iconView.setImage(iconRes);
      }
   }

   private void bindMin(final short minT, final int units) {
      bindTemperature(minView, minT, units);
   }

   private void bindMax(final short maxT, final int units) {
      bindTemperature(maxView, maxT, units);
   }

   private void updateBackground() {
      if (checked) {
         setBackgroundResource(R.drawable.pg_weaz_select_background_checked);
      } else {
         setBackgroundResource(R.drawable.pg_weaz_select_background);
      }
   }

   /**
    * Inflates into this view itself and then caches the four children. A missing id leaves its
    * field null and that bind step is skipped, and a child of another type fails the cast.
    */
   private void init(final Context context) {
      final LayoutInflater layoutInflater = LayoutInflater.from(context);
      layoutInflater.inflate(R.layout.view_weather_selector_item, this);
      updateBackground();

      View view = findViewById(R.id.weather_selector_item_icon);
      if (view != null) {
         iconView = (AioImageView) view;
      }

      view = findViewById(R.id.weather_selector_item_date);
      if (view != null) {
         dateView = (AioTextView) view;
      }

      view = findViewById(R.id.weather_selector_item_min);
      if (view != null) {
         minView = (AioTextView) view;
      }

      view = findViewById(R.id.weather_selector_item_max);
      if (view != null) {
         maxView = (AioTextView) view;
      }
   }

   private AioImageView iconView = null;
   private AioTextView  minView  = null;
   private AioTextView  maxView  = null;
   private AioTextView  dateView = null;
   private boolean      checked;

}
