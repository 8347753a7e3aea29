/*
 * Feeds a ViewPager with eight weather pages. Page 0 is a current-conditions panel and pages 1 to
 * 7 are daily panels, each filled from the matching entry of the forecast's daily array. Live
 * panels are kept in a fixed array indexed by page, so setForecast, setUnits and
 * setIconClickListener can push changes into pages that already exist, while instantiateItem and
 * destroyItem fill and empty those slots. All binding goes through bindPanel, which reads the
 * shared forecast, time zone and unit fields; until a forecast is set, panels are cleared.
 */
package com.garronex.aiowidgets.ui.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.garronex.aiowidgets.location.weather.DailyWeather;
import com.garronex.aiowidgets.location.weather.HourlyWeather;
import com.garronex.aiowidgets.location.weather.WeatherForecast;
import com.garronex.aiowidgets.ui.views.IconClickListener;
import com.garronex.aiowidgets.ui.views.WeatherCurrentPanel;
import com.garronex.aiowidgets.ui.views.WeatherDailyPanel;
import com.garronex.aiowidgets.ui.views.WeatherPanel;
import com.garronex.aiowidgets.time.DateLongConverter;
import com.garronex.aiowidgets.time.TimeZones;
import com.garronex.aiowidgets.weather.format.MoonPhaseHelper;

import java.util.TimeZone;

/**
 * Pager adapter showing the current conditions panel followed by daily forecast panels.
 */
public final class DailyPanelAdapter extends PagerAdapter {

    /**
     * One slot per page, null until the pager instantiates that page and again after destroyItem
     * or reset; its length also sets getCount.
     */
    private final WeatherPanel[] panels = new WeatherPanel[8];

    private IconClickListener listener;

    private WeatherForecast forecast;
    private TimeZone timeZone;
    /**
     * Units start at -1 so the first setUnits call always differs and triggers a rebind.
     */
    private int tempUnit = -1;
    private int precipUnit = -1;
    private int windUnit = -1;

    /**
     * Stores the listener for panels created later in instantiateItem and applies it to any panels
     * already live; returns this for chaining.
     */
    public final DailyPanelAdapter setIconClickListener(IconClickListener l) {
        listener = l;
        for (int i = 0; i < panels.length; ++i) {
            if (panels[i] != null) {
                panels[i].setOnIconClickListener(listener);
            }
        }
        return this;
    }

    @Override
    public final int getCount() {
        return panels.length;
    }

    @Override
    public final boolean isViewFromObject(View view, Object o) {
        // Pages are the panels themselves, so the object instantiateItem returns must be the very
        // view it added.
        return o instanceof WeatherPanel && view == o;
    }

    public final boolean isEmptyOrUnavailable() {
        return forecast == null || forecast.isDailyMissing();
    }

    public final void setForecast(WeatherForecast forecast) {
        // Compares by reference, so passing the same forecast object again does not rebind even if
        // its contents changed. The zone is parsed once here and reused by every bindPanel call.
        if (forecast != this.forecast) {
            this.forecast = forecast;

            timeZone = TimeZones.parseZone(this.forecast.getTimeZone());

            for (int i = 0; i < panels.length; ++i) {
                bindPanel(panels[i], i);
            }
        }
    }

    public final DailyPanelAdapter setUnits(int tempUnit, int windUnit, int precipUnit) {
        // Rebinds only when at least one unit changed and a forecast exists; without a forecast
        // the new units are just stored for the next bind.
        if (this.tempUnit != tempUnit || this.precipUnit != precipUnit || this.windUnit != windUnit) {
            this.tempUnit = tempUnit;
            this.precipUnit = precipUnit;
            this.windUnit = windUnit;

            if (forecast != null) {
                for (int i = 0; i < panels.length; ++i) {
                    bindPanel(panels[i], i);
                }
            }
        }
        return this;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        final WeatherPanel result;
        if (position >= 0 && position < panels.length) {
            // The position tag lets a panel still in the container be found and reused instead of
            // adding a second view for the same page.
            final String tag = "PANEL_PAGER_ITEM_" + Integer.toString(position);
            View v = container.findViewWithTag(tag);
            if (v == null) {
                if (position == 0) {
                    result = new WeatherCurrentPanel(container.getContext());
                } else {
                    result = new WeatherDailyPanel(container.getContext());
                }
            } else {
                result = (WeatherPanel) v;
            }
            // The slot is filled before binding so later setForecast or setUnits calls reach this
            // panel.
            panels[position] = result;

            // Only a newly created panel needs its tag, listener and container entry; a reused one
            // already has them.
            if (v == null) {
                result.setTag(tag);
                result.setOnIconClickListener(listener);
                container.addView(result);
            }

            bindPanel(result, position);
        } else {
            result = null;
        }
        return result;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        if (position >= 0 && position < panels.length) {
            if (object != null) {
                container.removeView((WeatherPanel) object);
            }
            if (panels[position] != null) {
                panels[position].release();
                panels[position] = null;
            }
        }
    }

    /**
     * Drops the listener, releases every live panel and forgets the forecast and zone, so
     * isEmptyOrUnavailable returns true afterwards; units are kept.
     */
    public final void reset() {
        listener = null;
        for (int i = 0; i < panels.length; ++i) {
            if (panels[i] != null) {
                panels[i].release();
                panels[i] = null;
            }
        }
        forecast = null;
        timeZone = null;
    }

    /**
     * Clears the panel when there is no forecast, no daily array, too short an array or a null
     * entry at this position. Pages past 0 show the day's own values; page 0 mixes the day's
     * range, date and sun and moon times with the first non-null hourly entry for the current
     * reading.
     */
    private void bindPanel(WeatherPanel panel, int position) {
        if (panel != null && position >= 0 && position < panels.length) {
            final boolean daily = position != 0;
            if (forecast == null) {
                panel.clear();
            } else {
                final DailyWeather[] dailies = forecast.getDailyForecasts();
                if (dailies == null || position >= dailies.length || dailies[position] == null) {
                    panel.clear();
                } else {
                    final DailyWeather data = dailies[position];
                    if (daily) {
                        panel.setTimeZone(timeZone);
                        // Daily panels always get icon style 0 and day variants, since night is
                        // only worked out for the current page.
                        panel.setIcon(data.getConditionCode(), (short) 0, false);
                        panel.setStatus(data.getConditionCode(), false);

                        panel.setTempRange(data.getMinTemp(), data.getMaxTemp(), tempUnit);
                        panel.setDate(data.getDate());
                        panel.setLocationName(forecast.getLocale());
                        panel.setLocationLabel(forecast.getProvider());

                        panel.setSunTimes(data.getSunrise(), data.getSunset());
                        panel.setMoonTimes(data.getMoonrise(), data.getMoonset());

                        panel.setWind(data.getWindSpeed(), windUnit);
                        panel.setPrecip(data.getPrecipitation(), precipUnit);
                        panel.setHumidity(data.getHumidity());
                        panel.setCloudiness(data.getCloudiness());
                    } else {
                        final HourlyWeather[] hourlies = forecast.getHourlyForecasts();
                        HourlyWeather hourly = null;
                        // The first non-null hourly entry stands in for current conditions; with
                        // none, the current panel is cleared.
                        if (hourlies != null && hourlies.length > 0) {
                            for (HourlyWeather h : hourlies) {
                                if (h != null) {
                                    hourly = h;
                                    break;
                                }
                            }
                        }
                        if (hourly != null) {

                            // Long.MIN_VALUE marks a missing sun time and maps to 0, which the
                            // night check below treats as unknown.
                            final long sunrise = data.getSunrise() != Long.MIN_VALUE ? DateLongConverter.toCalendarMinute(data.getSunrise(), timeZone).getTimeInMillis() : 0;
                            final long sunset = data.getSunset() != Long.MIN_VALUE ? DateLongConverter.toCalendarMinute(data.getSunset(), timeZone).getTimeInMillis() : 0;

                            final long now = System.currentTimeMillis();
                            // Night only when both times are known and now is before sunrise or at
                            // or after sunset; with sunrise 06:30 and sunset 19:45, 21:00 is night
                            // and 12:00 is day. Missing times always give day.
                            final boolean night = sunrise > 0 && sunset > 0 && (now < sunrise || now >= sunset);

                            panel.setTimeZone(timeZone);
                            // The moon phase is looked up for the present instant in the forecast
                            // zone and passed along with the night flag.
                            panel.setIcon(
                                    hourly.getConditionCode(),
                                    MoonPhaseHelper.getMoonPhaseAt(
                                            forecast.getMoonPhases(),
                                            now,
                                            timeZone),
                                    night);
                            panel.setStatus(hourly.getConditionCode(), night);
                            panel.setTemp(hourly.getTemp(), tempUnit);

                            panel.setTempRange(data.getMinTemp(), data.getMaxTemp(), tempUnit);
                            panel.setFeelsLike(hourly.getTemp(), hourly.getWindSpeed(), hourly.getHumidity(), tempUnit);
                            panel.setDate(data.getDate());
                            panel.setLocationName(forecast.getLocale());
                            panel.setLocationLabel(forecast.getProvider());

                            panel.setSunTimes(data.getSunrise(), data.getSunset());
                            panel.setMoonTimes(data.getMoonrise(), data.getMoonset());

                            panel.setWind(hourly.getWindSpeed(), windUnit);
                            panel.setPrecip(hourly.getPrecipitation(), precipUnit);
                            panel.setHumidity(hourly.getHumidity());
                            panel.setCloudiness(hourly.getCloudiness());
                        } else {
                            panel.clear();
                        }
                    }
                }
            }
        }
    }
}
