/*
 * Shows a weather forecast in two linked ViewPagers, a selector pager of day entries and a panel
 * pager with one page per day, plus a loading overlay. The forecast comes from the hosting
 * WeatherActivity, pulled in onActivityCreated or pushed through showForecast; both paths fill the
 * DailyPanelAdapter and the SelectorPagerAdapter and position them by selectedIndex, the day index
 * they share. Swiping the panel or picking a day in the selector changes that index and moves the
 * other pager, and menu items or panel icon clicks open hourly details or moon phases. View fields
 * exist only between onCreateView and onDestroyView, so each use checks for null.
 */
package com.garronex.aiowidgets.ui.fragments.weather;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.location.weather.DailyWeather;
import com.garronex.aiowidgets.location.weather.HourlyWeather;
import com.garronex.aiowidgets.location.weather.MoonPhase;
import com.garronex.aiowidgets.location.weather.WeatherForecast;
import com.garronex.aiowidgets.ui.activities.core.AdapterHostActivity;
import com.garronex.aiowidgets.ui.activities.main.WeatherActivity;
import com.garronex.aiowidgets.ui.activities.main.WeatherHost;
import com.garronex.aiowidgets.ui.adapters.DailyPanelAdapter;
import com.garronex.aiowidgets.ui.adapters.IndexSelectListener;
import com.garronex.aiowidgets.ui.adapters.MenuIconSet;
import com.garronex.aiowidgets.ui.adapters.SelectorPagerAdapter;
import com.garronex.aiowidgets.ui.fragments.base.AioFragment;
import com.garronex.aiowidgets.ui.fragments.prefs.AioPreferencesCurrentWidgetsFragment;
import com.garronex.aiowidgets.ui.views.IconClickListener;
import com.garronex.aiowidgets.ui.views.WeatherPagerTransformer;
import com.garronex.aiowidgets.ui.views.WeatherSelectorPagerIndicator;
import com.garronex.aiowidgets.ui.views.WeatherSelectorTransformer;
import com.garronex.aiowidgets.data.service.ServiceLauncher;
import com.garronex.aiowidgets.preferences.WeatherPreferences;
import com.garronex.aiowidgets.time.DateLongConverter;
import com.garronex.aiowidgets.time.DateMath;
import com.garronex.aiowidgets.time.TimeZones;
import com.garronex.aiowidgets.weather.format.MoonPhaseHelper;

import java.util.TimeZone;

/**
 * Weather app main content fragment
 */
public final class WeatherFragment
        extends AioFragment
        implements WeatherHost, IndexSelectListener, IconClickListener
{

    /**
     * Indicator beside the selector pager; onSelectorPageChanged calls showLeft on page 0 and
     * showRight on page 1.
     */
    private WeatherSelectorPagerIndicator selectorIndicator;
    private WeatherSelectorPageListener selectorPageListener;
    /**
     * Pager holding a SelectorPagerAdapter; SelectorPagerAdapter.getPageIndex maps a day index to
     * its page, and selectPage only moves it to page 0 or 1.
     */
    private ViewPager selectorPager;

    private WeatherPanelPageListener panelPageListener;
    /**
     * Pager holding a DailyPanelAdapter whose page positions equal day indexes, so
     * setCurrentItem(selectedIndex) shows the selected day.
     */
    private ViewPager panelPager;

    /**
     * Overlay shown while a reload is pending and hidden once data or a status report arrives;
     * whether it is VISIBLE is kept across instance-state saves.
     */
    private LinearLayout loadingView;

    /**
     * Day index shared by both pagers; updateSelectedIndex keeps it within 0 to 7, and it falls
     * back to 0 without saved state or when showForecast is told not to keep it.
     */
    private int selectedIndex = 0;

    /**
     * Unit choices stay -1 until loadUnits reads them from WeatherPreferences, then go to both
     * adapters and to the details fragment; pressureUnit holds the value of getPrecipitationUnit.
     */
    private int tempUnit = -1;
    private int windUnit = -1;
    private int pressureUnit = -1;

    public WeatherFragment()
    {
        super(true, false);
    }

    @Override
    protected final String getFragmentName()
    {
        return "Weather";
    }

    /**
     * Get current forecast
     *
     * @return {@link WeatherForecast} or null
     */
    private WeatherForecast getForecast()
    {
        Activity activity = getActivity();
        // Null while detached or when the host is another activity; every caller treats null as
        // having no forecast.
        return (activity != null && activity instanceof WeatherActivity) ? ((WeatherActivity) activity).getForecast() : null;
    }

    /**
     * Validate and set new selected index
     *
     * @param newIndex New selected index
     * @return true if index was updated or false else
     */
    private boolean updateSelectedIndex(int newIndex)
    {
        // Rejects an unchanged index and any outside 0 to 7; for example with selectedIndex 2,
        // newIndex 2 returns false, so selectPage leaves the selector pager where it is.
        if (selectorPager != null && selectedIndex != newIndex && newIndex >= 0 && newIndex < 8)
        {
            // Without an adapter nothing is stored and false is returned, so the field never runs
            // ahead of what the selector shows.
            PagerAdapter adapterPack = selectorPager.getAdapter();
            if (adapterPack != null)
            {
                ((SelectorPagerAdapter) adapterPack).setSelectedIndex(newIndex);
                selectedIndex = newIndex;
                return true;
            }
        }

        return false;
    }

    /**
     * Releases both pagers and drops the overlay, so callbacks that arrive after the view is gone
     * find null fields and do nothing.
     */
    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();

        releaseSelector();
        releasePanel();

        loadingView = null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Units are read before the pagers are built, because the setup methods hand the unit
        // fields to the new adapters.
        loadUnits();

        // A null inflater yields a null view, leaving every view field null.
        View v = (inflater != null) ? inflater.inflate(R.layout.fragment_weather, container, false) : null;

        if (v != null)
        {
            loadingView = (LinearLayout) v.findViewById(R.id.weather_loading);

            setupSelectorPager(v);
            setupPanelPager(v);
        }

        return v;
    }

    /**
     * Restores the selected day and overlay state, then, if the host already holds a forecast,
     * fills both adapters at once; otherwise the pagers stay empty until showForecast is called.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null)
        {
            // Keys match those written in onSaveInstanceState.
            selectedIndex = savedInstanceState.getInt("WeatherFragment.CHECKED_ITEM", 0);

            if (loadingView != null && savedInstanceState.getBoolean("WeatherFragment.LOADING_STATE", false))
            {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // A fresh start selects the first day.
            selectedIndex = 0;
        }

        WeatherForecast currentForecast = getForecast();

        if (currentForecast != null)
        {
            if (loadingView != null)
            {
                // Data is already present, so the overlay is hidden even if it was restored as
                // visible above.
                loadingView.setVisibility(View.INVISIBLE);
            }

            PagerAdapter viewPagerAdapter = (panelPager != null) ? panelPager.getAdapter() : null;
            if (viewPagerAdapter != null)
            {
                ((DailyPanelAdapter) viewPagerAdapter).setForecast(currentForecast);

                panelPager.setCurrentItem(selectedIndex);
            }

            // setData returns the adapter itself, which lets setSelectedIndex be chained.
            viewPagerAdapter = (selectorPager != null) ? selectorPager.getAdapter() : null;
            if (viewPagerAdapter != null)
            {
                ((SelectorPagerAdapter) viewPagerAdapter)
                        .setData(currentForecast.getDailyForecasts(), currentForecast.getTimeZone())
                        .setSelectedIndex(selectedIndex);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (outState != null)
        {
            outState.putInt("WeatherFragment.CHECKED_ITEM", selectedIndex);
            // Only VISIBLE counts as loading; INVISIBLE or a missing overlay saves false.
            outState.putBoolean("WeatherFragment.LOADING_STATE", loadingView != null && loadingView.getVisibility() == View.VISIBLE);
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu m, MenuInflater mi)
    {
        super.onCreateOptionsMenu(m, mi);

        mi.inflate(R.menu.weather_menu, m);

        Resources res = getResources();
        MenuItem iTb = m.findItem(R.id.menu_details), iTb2 = m.findItem(R.id.menu_moon);

        // Icon transitions are set only when resources and both menu items exist.
        if (res != null && iTb != null && iTb2 != null)
        {
            setAdapters(new MenuIconSet[]{
                    new MenuIconSet(res, iTb, R.array.details_icon_transition),
                    new MenuIconSet(res, iTb2, R.array.moon_icon_transition)});
        }

        if (selectorPager != null)
        {
            // Brings the selector to the page holding the selected day, so the page matches the
            // restored or current index.
            selectorPager.setCurrentItem(SelectorPagerAdapter.getPageIndex(selectedIndex));
        }
    }

    /**
     * Handled items return their own result without consulting the superclass; only a null item or
     * an unknown id reaches super.onOptionsItemSelected.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        if (item != null)
        {
            switch (item.getItemId())
            {
                case R.id.menu_details:
                    // Returns false when the forecast lacks data for the selected day.
                    return showHourlyForecast();

                case R.id.menu_moon:
                {
                    WeatherForecast wForecast = getForecast();
                    if (wForecast != null)
                    {
                        MoonPhase[] moon = wForecast.getMoonPhases();
                        // Needs more than one phase; with none or one the item reports false.
                        if (moon != null && moon.length > 1)
                        {
                            MoonPhaseFragment mpf = new MoonPhaseFragment()
                                    .setPhases(moon)
                                    .setTimeZone(wForecast.getTimeZone())
                                    .setLocation(wForecast.getLocale());

                            showTransition(mpf, 3,
                                    R.animator.fragment_scale_in,
                                    R.animator.fragment_fade_out,
                                    R.animator.fragment_scale_pop_in,
                                    R.animator.fragment_fade_pop_out);
                            return true;
                        }
                    }
                    return false;
                }

                case R.id.menu_refresh:
                {
                    Context aContext = null;
                    Activity aActivity = getActivity();
                    if (aActivity != null)
                    {
                        // The app context is read only while attached. The refresh request also
                        // needs an AdapterHostActivity to supply the checked location.
                        aContext = getAppContext();
                    }
                    // Refresh needs both the app context and an AdapterHostActivity; the request
                    // carries the checked item id and the receiver action string, and a short
                    // toast confirms it.
                    if (aContext != null && aActivity instanceof AdapterHostActivity)
                    {
                        ServiceLauncher.startIdRequest(aContext,
                                true,
                                ((AdapterHostActivity) aActivity).getCheckedItemId(),
                                "aiowidgets.WeatherReceiver.ACTION");

                        // inform
                        Toast.makeText(aContext, R.string.info_tit_refreshing, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    return false;
                }

                case R.id.menu_widgets:
                    // Widgets sets the activity target to the current-widgets preferences fragment
                    // and settings clears it; both report the item as handled.
                    setActivityTarget(AioPreferencesCurrentWidgetsFragment.class);
                    return true;

                case R.id.menu_settings:
                    clearActivityTarget();
                    return true;

                default:
                    break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the selector adapter, which got this fragment as listener. The field is set before
     * the panel pager moves: the move reaches selectPage through the panel listener, and because
     * selectedIndex already equals index, updateSelectedIndex returns false and the selector is
     * not moved again.
     */
    @Override
    public final void onIndexSelected(int index)
    {
        if (index != selectedIndex)
        {
            // update index
            selectedIndex = index;

            // set new index
            if (selectorPager != null)
            {
                PagerAdapter viewPagerAdapter = selectorPager.getAdapter();

                if (viewPagerAdapter != null)
                {
                    ((SelectorPagerAdapter) viewPagerAdapter).setSelectedIndex(index);
                }
            }
            if (panelPager != null)
            {
                panelPager.setCurrentItem(index);
            }
        }
    }

    /**
     * Re-reads unit preferences and pushes them into both adapters so pages drawn afterwards use
     * them.
     */
    @Override
    public final void onContentReady()
    {
        super.onContentReady();

        loadUnits();

        if (selectorPager != null)
        {
            PagerAdapter adapter = selectorPager.getAdapter();

            if (adapter != null)
            {
                ((SelectorPagerAdapter) adapter).setUnitStyle(tempUnit);
            }
        }

        if (panelPager != null)
        {
            PagerAdapter adapter = panelPager.getAdapter();

            if (adapter != null)
            {
                ((DailyPanelAdapter) adapter).setUnits(tempUnit, windUnit, pressureUnit);
            }
        }
    }

    /**
     * Back first rewinds any pager past page 0; for example panel on page 3 and selector on page 1
     * both go to 0 and true is returned, and the superclass only sees back when both were already
     * at 0. Rewinding the panel also reaches selectPage(0) through its listener.
     */
    @Override
    public final boolean handleBackPressed()
    {
        boolean handled = false;

        // reset child pagers to initial position
        if (panelPager != null && panelPager.getCurrentItem() > 0)
        {
            panelPager.setCurrentItem(0);
            handled = true;
        }
        if (selectorPager != null && selectorPager.getCurrentItem() > 0)
        {
            selectorPager.setCurrentItem(0);
            handled = true;
        }

        // use parent functionality
        handled = handled || super.handleBackPressed();

        return handled;
    }

    /**
     * Hides the overlay; onReloadRequested below shows it again.
     */
    @Override
    public final void onStatusReported()
    {
        if (loadingView != null)
        {
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onReloadRequested()
    {
        if (loadingView != null)
        {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives a forecast from the host. The overlay decision depends on reconnected and
     * keepIndex, the index is reset unless kept, and the data reaches the adapters only when both
     * daily and hourly arrays exist.
     */
    @Override
    public final void showForecast(WeatherForecast forecast, boolean reconnected, boolean keepIndex)
    {
        DailyPanelAdapter panelAdapter = null;
        // panelAdapter is taken only when both pagers exist, so code guarded by panelAdapter !=
        // null may use selectorPager.
        if (selectorPager != null && panelPager != null)
        {
            panelAdapter = (DailyPanelAdapter) panelPager.getAdapter();
        }

        // show or hide loading bar
        if (loadingView != null)
        {
            // Shown when reconnected and either the index is reset or the panel has no data; for
            // example reconnected true, keepIndex true and a filled adapter hide it.
            if (reconnected &&
                    (!keepIndex
                            || panelAdapter == null
                            || panelAdapter.isEmptyOrUnavailable()))
            {
                loadingView.setVisibility(View.VISIBLE);
            }
            else
            {
                loadingView.setVisibility(View.INVISIBLE);
            }
        }

        // reset index
        if (keepIndex == false)
        {
            selectedIndex = 0;
        }

        // validate new forecast
        if (panelAdapter != null && forecast != null
                && forecast.getDailyForecasts() != null
                && forecast.getHourlyForecasts() != null)
        {
            // scroll to selected position and set new forecast
            panelAdapter.setForecast(forecast);
            // Jumps without animation; the panel listener then routes the position through
            // selectPage, which ignores it since selectedIndex already matches.
            panelPager.setCurrentItem(selectedIndex, false);
            // Valid data hides the overlay, overriding the reconnect case above; a forecast
            // missing daily or hourly data never gets here and leaves the old adapter content.
            loadingView.setVisibility(View.INVISIBLE);

            // update secondary pager
            if (!keepIndex)
            {
                // With keepIndex the selector keeps its page; otherwise it jumps to the page
                // holding day 0.
                selectorPager.setCurrentItem(SelectorPagerAdapter.getPageIndex(selectedIndex), false);
            }
            PagerAdapter selectorAdapter = selectorPager.getAdapter();
            if (selectorAdapter != null)
            {
                ((SelectorPagerAdapter) selectorAdapter)
                        .setData(forecast.getDailyForecasts(), forecast.getTimeZone())
                        .setSelectedIndex(selectedIndex);
            }
        }
    }

    @Override
    public final void onIconClick()
    {
        // open details
        showHourlyForecast();
    }

    /**
     * Builds the hourly details view for the selected day and shows it; each missing piece of data
     * returns false instead.
     */
    private boolean showHourlyForecast()
    {
        WeatherForecast wForecast = getForecast();

        if (wForecast != null)
        {
            DailyWeather[] daily = wForecast.getDailyForecasts();
            // selectedIndex must address an existing day.
            if (daily != null && (selectedIndex >= 0 && selectedIndex < daily.length))
            {
                DailyWeather selectedDay = daily[selectedIndex];
                if (selectedDay == null)
                {
                    return false;
                }

                // get hourly start time and index
                int startIndex;
                long startTime;

                // get hourly forecasts
                HourlyWeather[] hourly = wForecast.getHourlyForecasts();
                if (hourly != null && hourly.length > 0)
                {
                    // get hourly start index and time
                    startIndex = -1;
                    // The first non-null hourly entry anchors the index arithmetic; none, or a
                    // negative time, ends here with false.
                    startTime = -1;

                    int len = hourly.length;
                    for (int i = 0; i < len; i++)
                    {
                        if (hourly[i] != null)
                        {
                            startTime = hourly[i].getTime();
                            startIndex = i;
                            break;
                        }
                    }
                    if (startIndex < 0 || startTime < 0)
                    {
                        return false;
                    }

                    // offset index
                    if (selectedIndex != 0)
                    {
                        // Day 0 starts at the first available hour; later days add the hours from
                        // that anchor to the day's date value times 100. For example an anchor at
                        // index 2 and a span of 22 hours give startIndex 24.
                        startIndex += DateMath.hoursBetween(startTime,
                                selectedDay.getDate() * 100L);
                    }

                    // validate index
                    if (startIndex >= len)
                    {
                        // A start past the array end means the hourly data does not reach that
                        // day.
                        return false;
                    }

                    // pick at most 24 hours
                    int endIndex = startIndex + 23;

                    // skip entries that fall on the same hour as the previous one
                    HourlyWeather[] picked = new HourlyWeather[24];
                    // The window is inclusive, startIndex to startIndex + 23, clipped at len; with
                    // startIndex 24 and len 40 it covers indexes 24 to 39, sixteen entries. picked
                    // keeps 24 slots, so its tail stays null when fewer are taken.
                    int pCount = 0;

                    long lastTime = 0, hTime;
                    TimeZone zone = TimeZones.parseZone(wForecast.getTimeZone());
                    for (int i = startIndex; i <= endIndex && i < len; i++)
                    {
                        if (hourly[i] == null)
                        {
                            continue;
                        }
                        hTime = DateLongConverter
                                .toCalendarHour(hourly[i].getTime(), zone)
                                .getTimeInMillis();
                        // Each entry's hour in the forecast zone is compared only with the entry
                        // just before it, so a repeated hour is skipped only when adjacent;
                        // lastTime starting at 0 lets the first entry through.
                        if (hTime != lastTime)
                        {
                            picked[pCount] = hourly[i];
                            ++pCount;
                        }
                        else
                        {
                            hTime = lastTime;
                        }
                        lastTime = hTime;
                    }

                    // get next sunrise and sunset
                    long nextSunrise = Long.MIN_VALUE;
                    // Next day's sunrise and sunset, or Long.MIN_VALUE when the selected day is
                    // the last one or the next entry is null.
                    long nextSunset = Long.MIN_VALUE;
                    if (selectedIndex + 1 < daily.length && daily[selectedIndex + 1] != null)
                    {
                        nextSunrise = daily[selectedIndex + 1].getSunrise();
                        nextSunset = daily[selectedIndex + 1].getSunset();
                    }

                    // Selected date in the forecast zone, used to look up the moon phase for that
                    // day.
                    long dayTime = DateLongConverter.toCalendarDate(selectedDay.getDate(),
                            zone).getTimeInMillis();

                    // pass data to create details fragment
                    WeatherDetailsFragment wdf = new WeatherDetailsFragment()
                            .setForecast(picked)
                            .setTimeZone(wForecast.getTimeZone())
                            .setLocation(wForecast.getLocale())
                            .setTempUnit(tempUnit)
                            .setWindUnit(windUnit)
                            .setPrecipUnit(pressureUnit)
                            .setSunrise(selectedDay.getSunrise())
                            .setSunset(selectedDay.getSunset())
                            .setMoonPhase(MoonPhaseHelper.getMoonPhaseAt(
                                    wForecast.getMoonPhases(), dayTime, zone))
                            .setSunriseNext(nextSunrise)
                            .setSunsetNext(nextSunset)
                            .setDate(selectedDay.getDate())
                            .setFullDay(selectedIndex != 0);

                    // Details get the 24 picked slots, this day's and the next day's sun times,
                    // and setFullDay true for any day but the first.
                    showTransition(wdf, 4,
                            R.animator.fragment_scale_in,
                            R.animator.fragment_fade_out,
                            R.animator.fragment_scale_pop_in,
                            R.animator.fragment_fade_pop_out);

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Leaves the unit fields unchanged when no app context is available, so they stay -1 until a
     * context is present.
     */
    private void loadUnits()
    {
        Context appContext = getAppContext();
        if (appContext != null)
        {
            tempUnit = WeatherPreferences.getTemperatureUnit(appContext);
            windUnit = WeatherPreferences.getWindspeedUnit(appContext);
            pressureUnit = WeatherPreferences.getPrecipitationUnit(appContext);
        }
    }

    /**
     * Creates the panel listener first, even if the pager view is missing; the adapter gets this
     * fragment for icon clicks, which open the hourly details, and the current units.
     */
    private void setupPanelPager(View v)
    {
        panelPageListener = new WeatherPanelPageListener(this);
        panelPager = (ViewPager) v.findViewById(R.id.weather_panel_pager);
        if (panelPager != null)
        {
            panelPager.setPageTransformer(true, new WeatherPagerTransformer());
            panelPager.setAdapter(
                    new DailyPanelAdapter()
                            .setIconClickListener(this)
                            .setUnits(tempUnit, windUnit, pressureUnit));
            panelPager.setOnPageChangeListener(panelPageListener);
            panelPager.setOffscreenPageLimit(1);
        }
    }

    /**
     * Same setup as the panel pager, but the adapter reports day picks to onIndexSelected and only
     * takes the temperature unit.
     */
    private void setupSelectorPager(View v)
    {
        selectorIndicator = (WeatherSelectorPagerIndicator) v.findViewById(R.id.weather_selector_pager_indicator);
        selectorPageListener = new WeatherSelectorPageListener(this);
        selectorPager = (ViewPager) v.findViewById(R.id.weather_selector_pager);
        if (selectorPager != null)
        {
            selectorPager.setPageTransformer(true, new WeatherSelectorTransformer());
            selectorPager.setAdapter(
                    new SelectorPagerAdapter()
                            .setListener(this)
                            .setUnitStyle(tempUnit));
            selectorPager.setOnPageChangeListener(selectorPageListener);
            selectorPager.setOffscreenPageLimit(1);
        }
    }

    /**
     * The listener is detached before the adapter reset and view removal, so page changes during
     * teardown no longer reach selectPage; the listener's weak reference is then cleared.
     */
    private void releasePanel()
    {
        if (panelPager != null)
        {
            panelPager.setOnPageChangeListener(null);
            PagerAdapter adapter = panelPager.getAdapter();
            if (adapter != null)
            {
                ((DailyPanelAdapter) adapter).reset();
            }
            panelPager.removeAllViews();
            panelPager = null;
        }

        if (panelPageListener != null)
        {
            panelPageListener.release();
            panelPageListener = null;
        }
    }

    /**
     * Same teardown as releasePanel, with the indicator released first.
     */
    private void releaseSelector()
    {
        if (selectorIndicator != null)
        {
            selectorIndicator.release();
            selectorIndicator = null;
        }

        if (selectorPager != null)
        {
            selectorPager.setOnPageChangeListener(null);
            PagerAdapter adapter = selectorPager.getAdapter();
            if (adapter != null)
            {
                ((SelectorPagerAdapter) adapter).reset();
            }
            selectorPager.removeAllViews();
            selectorPager = null;
        }

        if (selectorPageListener != null)
        {
            selectorPageListener.release();
            selectorPageListener = null;
        }
    }

    /**
     * Page 0 calls showLeft(true), page 1 showRight(true); any other page leaves the indicator
     * alone.
     */
    final void onSelectorPageChanged(int page)
    {
        // detect page changes
        if (selectorIndicator != null)
        {
            if (page == 0)
            {
                selectorIndicator.showLeft(true);
            }
            else if (page == 1)
            {
                selectorIndicator.showRight(true);
            }
        }
    }

    /**
     * Called for panel page selections, treating the page position as a day index. The selector
     * only moves when updateSelectedIndex accepts the change and the day's page is 0 or 1.
     */
    final void selectPage(int index)
    {
        if (selectorPager != null && updateSelectedIndex(index))
        {
            index = SelectorPagerAdapter.getPageIndex(index);
            if (index >= 0 && index < 2)
            {
                selectorPager.setCurrentItem(index);
            }
        }
    }
}
