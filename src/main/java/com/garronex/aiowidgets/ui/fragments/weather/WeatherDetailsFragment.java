/*
 * Lists an hourly forecast for one location. The caller configures the fragment through chained
 * setters before showing it. onSaveInstanceState writes every field to the Bundle and onCreateView
 * reads them back, so the two key sets must stay paired. onCreateView sets the action bar title
 * and subtitle, then builds an HourlyWeatherAdapter from the forecast and the sun and moon values.
 * A spinner in the options menu picks one of six display modes, which is pushed to the adapter
 * through setMode. onDestroyView undoes the action bar changes and detaches the adapter and
 * spinner, and onDestroy drops the data.
 */
package com.garronex.aiowidgets.ui.fragments.weather;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.device.BundleParcelables;
import com.garronex.aiowidgets.locale.LocaleUtils;
import com.garronex.aiowidgets.location.weather.HourlyWeather;
import com.garronex.aiowidgets.text.StringUtils;
import com.garronex.aiowidgets.time.DateLongConverter;
import com.garronex.aiowidgets.time.TimeZones;
import com.garronex.aiowidgets.ui.adapters.DetailSpinnerAdapter;
import com.garronex.aiowidgets.ui.adapters.HourlyWeatherAdapter;
import com.garronex.aiowidgets.ui.fragments.base.AioFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A fragment that shows weather details for a full hourly forecast.
 */
public final class WeatherDetailsFragment extends AioFragment implements AdapterView.OnItemSelectedListener {

    /*
     * Keys for the saved instance state.
     */
    private static final String STATE_FORECAST = "WeatherDetailsFragment.FORECAST";
    /**
     * Each key is written in onSaveInstanceState and read in onCreateView; a key used on only one
     * side would lose that value when the fragment is recreated.
     */
    private static final String STATE_LOCATION = "WeatherDetailsFragment.LOCATION";
    private static final String STATE_TIME_ZONE = "WeatherDetailsFragment.TIMEZONE";
    private static final String STATE_TEMP_UNIT = "WeatherDetailsFragment.TEMPUNIT";
    private static final String STATE_WIND_UNIT = "WeatherDetailsFragment.WINDUNIT";
    private static final String STATE_PREC_UNIT = "WeatherDetailsFragment.PRECUNIT";
    private static final String STATE_SUNRISE = "WeatherDetailsFragment.SUNRISE";
    private static final String STATE_SUNSET = "WeatherDetailsFragment.SUNSET";
    private static final String STATE_MOON_PHASE = "WeatherDetailsFragment.MOONPHASE";
    private static final String STATE_SUNRISE_NEXT = "WeatherDetailsFragment.SUNRISE_NEXT";
    private static final String STATE_SUNSET_NEXT = "WeatherDetailsFragment.SUNSET_NEXT";
    /**
     * Stores the fullDay flag.
     */
    private static final String STATE_SINGLE_DAY = "WeatherDetailsFragment.FULLDAY";
    private static final String STATE_DATE = "WeatherDetailsFragment.DATE";
    private static final String STATE_DISPLAY = "WeatherDetailsFragment.DISPLAY";

    /*
     * private data.
     */
    private HourlyWeather[] forecast;
    private String timeZoneId;
    private String location;
    /**
     * The unit codes are handed unchanged to HourlyWeatherAdapter and are never interpreted here.
     * A fresh instance starts at 0, but a restore with a missing key gives -1.
     */
    private int tempUnit;
    private int windUnit;
    private int precipUnit;
    /**
     * Long.MIN_VALUE marks a time as not set. The restore uses the same default, so an unset value
     * stays unset across recreation.
     */
    private long sunrise = Long.MIN_VALUE;
    private long sunset = Long.MIN_VALUE;
    private long sunriseNext = Long.MIN_VALUE;
    private long sunsetNext = Long.MIN_VALUE;
    /**
     * 0 is also the default when the value is restored, so the initializer and the restore agree.
     */
    private short moonPhase = 0;
    private boolean fullDay;
    /**
     * Used only for the subtitle, and only when fullDay is true and date is not Long.MIN_VALUE.
     */
    private long date = Long.MIN_VALUE;
    /**
     * Both views belong to the current view hierarchy and are set to null in onDestroyView.
     */
    private ListView detailList;
    private Spinner spinner;
    /**
     * The spinner position, kept within 0..5. It survives recreation and is reselected when the
     * menu spinner is set up.
     */
    private int displayMode = 0;

    /**
     * Constructor that sets the base attributes for this fragment.
     */
    public WeatherDetailsFragment() {

        super(false, false);
    }

    @Override
    protected final String getFragmentName() {

        return "Weather Details";
    }

    /**
     * Setters return this for chaining. Values set after onCreateView do not reach the adapter
     * until the view is built again, because the adapter copies them only there.
     */
    public final WeatherDetailsFragment setForecast(final HourlyWeather[] forecast) {

        this.forecast = forecast;
        return this;
    }

    public final WeatherDetailsFragment setLocation(final String location) {

        this.location = location;
        return this;
    }

    public final WeatherDetailsFragment setTimeZone(final String timeZoneId) {

        this.timeZoneId = timeZoneId;
        return this;
    }

    public final WeatherDetailsFragment setTempUnit(final int tempUnit) {

        this.tempUnit = tempUnit;
        return this;
    }

    public final WeatherDetailsFragment setWindUnit(final int windUnit) {

        this.windUnit = windUnit;
        return this;
    }

    public final WeatherDetailsFragment setPrecipUnit(final int precipUnit) {

        this.precipUnit = precipUnit;
        return this;
    }

    public final WeatherDetailsFragment setSunrise(final long sunrise) {

        this.sunrise = sunrise;
        return this;
    }

    public final WeatherDetailsFragment setSunset(final long sunset) {

        this.sunset = sunset;
        return this;
    }

    public final WeatherDetailsFragment setSunriseNext(final long sunriseNext) {

        this.sunriseNext = sunriseNext;
        return this;
    }

    public final WeatherDetailsFragment setSunsetNext(final long sunsetNext) {

        this.sunsetNext = sunsetNext;
        return this;
    }

    public final WeatherDetailsFragment setMoonPhase(final short moonPhase) {

        this.moonPhase = moonPhase;
        return this;
    }

    public final WeatherDetailsFragment setDate(final long date) {

        this.date = date;
        return this;
    }

    public final WeatherDetailsFragment setFullDay(final boolean fullDay) {

        this.fullDay = fullDay;
        return this;
    }

    @Override
    public final void onDestroyView() {

        super.onDestroyView();
        // Reverses the action bar changes from onCreateView: the logo comes back on, the title is
        // hidden, and both title and subtitle are cleared.
        final ActionBar bar = getActionBarOrNull();
        if (bar != null) {
            bar.setDisplayUseLogoEnabled(true);
            bar.setDisplayShowTitleEnabled(false);
            bar.setTitle(null);
            bar.setSubtitle(null);
        }
        if (detailList != null) {
            final ListAdapter adapter = detailList.getAdapter();
            if (adapter != null) {
                ((HourlyWeatherAdapter)adapter).clear();
            }
            detailList = null;
        }
        if (spinner != null) {
            // Detaching the listener stops the menu spinner from calling back into this fragment
            // once the view is gone.
            spinner.setOnItemSelectedListener(null);
            spinner = null;
        }
    }

    @Override
    public final void onDestroy() {

        super.onDestroy();
        // Releases the data references once the fragment itself is destroyed; the views were
        // already dropped in onDestroyView.
        forecast = null;
        timeZoneId = null;
        location = null;
    }

    /**
     * Method that will be called when we need to initialize the view for our
     * fragment the first time (or after it has been released from memory).
     *
     * @param inflater The Layout Inflater that should be used to initialize
     * the view.
     * @param container The View Group container that the fragment's view is
     * attached to.
     * @param saved A Bundle with all the data that was backed up by the fragment
     * if it was destroyed, may be null if the fragment has not been recently
     * destroyed.
     * @return Returns a view object representing the data displayed in the fragment.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle saved) {

        //Call the super's method first.
        super.onCreateView(inflater, container, saved);

        //Restore data for the view from the saved instance.
        if (saved != null) {
            forecast = (HourlyWeather[])BundleParcelables.getParcelableArrayFromBundle(saved, STATE_FORECAST, HourlyWeather.class);
            location = saved.getString(STATE_LOCATION);
            timeZoneId = saved.getString(STATE_TIME_ZONE);
            // A missing key restores -1 here, not the 0 that a fresh instance starts with.
            tempUnit = saved.getInt(STATE_TEMP_UNIT, -1);
            windUnit = saved.getInt(STATE_WIND_UNIT, -1);
            precipUnit = saved.getInt(STATE_PREC_UNIT, -1);
            sunrise = saved.getLong(STATE_SUNRISE, Long.MIN_VALUE);
            sunset = saved.getLong(STATE_SUNSET, Long.MIN_VALUE);
            moonPhase = saved.getShort(STATE_MOON_PHASE, (short)0);
            sunriseNext = saved.getLong(STATE_SUNRISE_NEXT, Long.MIN_VALUE);
            sunsetNext = saved.getLong(STATE_SUNSET_NEXT, Long.MIN_VALUE);
            fullDay = saved.getBoolean(STATE_SINGLE_DAY, false);
            date = saved.getLong(STATE_DATE, Long.MIN_VALUE);
            // displayMode is not range-checked here; setupSpinner resets an out-of-range value to
            // 0.
            displayMode = saved.getInt(STATE_DISPLAY, 0);
        }

        //Resolve the time zone of the location.
        final TimeZone timeZone = TimeZones.parseZone(timeZoneId);

        //Set up the action bar title.
        final Activity activity = getActivity();
        // Reads the activity's action bar directly, so the bar is null when the fragment has no
        // activity.
        final ActionBar bar = (activity != null ? activity.getActionBar() : null);
        if (bar != null) {
            bar.setDisplayUseLogoEnabled(false);
            bar.setDisplayShowTitleEnabled(true);
            bar.setTitle(location);
            // When fullDay is true and date is set, the subtitle is that date, formatted with the
            // full-day pattern in the location's zone and with its words capitalized. Otherwise
            // the subtitle is the fixed next-24-hours string resource.
            if (fullDay && (date != Long.MIN_VALUE)) {
                @SuppressWarnings("SimpleDateFormat")
                final SimpleDateFormat formatter = new SimpleDateFormat(
                    getString(R.string.info_weaz_fcast_tit_day_format_full),
                    LocaleUtils.getDefaultLocale()
                    );
                // The formatter and the calendar both use the location's zone, so the subtitle
                // shows the location's calendar day rather than the device's.
                formatter.setTimeZone(timeZone);

                //Remember to apply the selected time zone to the calendar object.
                final Calendar calender = DateLongConverter.toCalendarDate(date, timeZone);
                final String dateString = formatter.format(calender.getTime());
                bar.setSubtitle(StringUtils.capitalizeWords(dateString));
            }
            else {
                bar.setSubtitle(R.string.info_weaz_fcast_tit_time_next_24);
            }
        }

        //We now have the forecast data, initialize the state of the view for this fragment.
        final View rootView = inflater.inflate(R.layout.fragment_weather_details, container, false);
        if (rootView != null) {
            detailList = (ListView)rootView.findViewById(R.id.detail_list);
            // The adapter needs the activity as its context. If the activity or the list view is
            // missing, no adapter is set, but the root view is still returned.
            if ((activity != null) && (detailList != null)) {
                final HourlyWeatherAdapter adapter = new HourlyWeatherAdapter(activity, timeZone, tempUnit, windUnit, precipUnit,
                    sunrise, sunset, sunriseNext, sunsetNext, moonPhase);
                // Null entries are skipped, and the rest are added in array order.
                for (final HourlyWeather weather : forecast) {
                    if (weather != null) {
                        adapter.addWeather(weather);
                    }
                }
                // No display mode is set here. applyDisplayMode runs only from onItemSelected, so
                // the list shows the stored mode only once the spinner reports its selection.
                detailList.setAdapter(adapter);
            }
        }
        return rootView;
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {

        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putParcelableArray(STATE_FORECAST, forecast);
            outState.putString(STATE_TIME_ZONE, timeZoneId);
            outState.putString(STATE_LOCATION, location);
            outState.putInt(STATE_TEMP_UNIT, tempUnit);
            outState.putInt(STATE_WIND_UNIT, windUnit);
            outState.putInt(STATE_PREC_UNIT, precipUnit);
            outState.putLong(STATE_SUNRISE, sunrise);
            outState.putLong(STATE_SUNSET, sunset);
            outState.putShort(STATE_MOON_PHASE, moonPhase);
            outState.putLong(STATE_SUNRISE_NEXT, sunriseNext);
            outState.putLong(STATE_SUNSET_NEXT, sunsetNext);
            outState.putBoolean(STATE_SINGLE_DAY, fullDay);
            outState.putLong(STATE_DATE, date);
            outState.putInt(STATE_DISPLAY, displayMode);
        }
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

        // The spinner lives in a menu action view, so it is created with the options menu,
        // separately from onCreateView.
        inflater.inflate(R.menu.weather_details_menu, menu);
        setupSpinner(menu.findItem(R.id.menu_details_spinner));
    }

    /**
     * Called when a display mode is selected in the spinner.
     */
    @Override
    public final void onItemSelected(final AdapterView parent, final View view, final int position, final long id) {

        // Only positions 0..5 are accepted, which matches the six modes setupSpinner allows; any
        // other position leaves displayMode unchanged.
        if ((position >= 0) && (position < 6)) {
            displayMode = position;
            applyDisplayMode();
        }
    }

    @Override
    public final void onNothingSelected(final AdapterView parent) {

        //Nothing to do.
    }

    private void setupSpinner(final MenuItem spinnerItem) {

        if (spinnerItem != null) {
            final Activity activity = getActivity();
            // The action view is used only while the fragment has an activity, because the spinner
            // adapter is built from that activity.
            final View spinnerView = (activity != null ? spinnerItem.getActionView() : null);
            if ((spinnerView != null) && (spinnerView instanceof Spinner)) {
                final Spinner itemSpinner = (Spinner)spinnerView;
                spinner = itemSpinner;
                spinner.setOnItemSelectedListener(this);
                spinner.setAdapter(new DetailSpinnerAdapter(activity));
                // Out-of-range values are clamped: for example, a restored displayMode of 7
                // becomes 0 before setSelection.
                if ((displayMode < 0) || (displayMode >= 6)) {
                    displayMode = 0;
                }
                spinner.setSelection(displayMode);
            }
        }
    }

    private void applyDisplayMode() {

        // Does nothing before the list exists. The cast relies on the HourlyWeatherAdapter that
        // onCreateView installed.
        if (detailList != null) {
            final ListAdapter adapter = detailList.getAdapter();
            if (adapter != null) {
                ((HourlyWeatherAdapter)adapter).setMode(displayMode);
            }
        }
    }
}
