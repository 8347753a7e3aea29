/*
 * Runs a weather screen that lists saved locations in a content list and shows the forecast for
 * one active location in a fragment. Update requests go out through WeatherUpdater, tagged with
 * one of two local broadcast actions, and onCreate registers a receiver for each action. The
 * forecast, active location id, retry code and network flag live in fields, are saved to the
 * instance state and are restored on recreation. A Handler re-requests the active forecast at each
 * quarter hour until onDestroy cancels it. The latest instance is published through a static weak
 * reference.
 */
package com.garronex.aiowidgets.app.activities;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.app.messages.ForecastErrorFragment;
import com.garronex.aiowidgets.app.messages.NoInternetFragment;
import com.garronex.aiowidgets.app.messages.NoLocationProviderFragment;
import com.garronex.aiowidgets.app.fragments.BaseFragment;
import com.garronex.aiowidgets.app.fragments.LocationsFragment;
import com.garronex.aiowidgets.app.fragments.SettingsFragment;
import com.garronex.aiowidgets.system.checks.ConnectivityChecker;
import com.garronex.aiowidgets.system.checks.LocationProviderChecker;
import com.garronex.aiowidgets.database.weather.WeatherUpdater;
import com.garronex.aiowidgets.location.weather.WeatherForecast;
import com.garronex.aiowidgets.widget.adapters.AdapterEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class WeatherActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * scheduleRefresh creates this and the handler lazily, and cancelRefresh sets both to null, so
     * the pair exists only while refreshes are scheduled.
     */
    private RefreshTask refreshTask;
    private Handler handler;
    private ActivityReceiver activityReceiver;
    private WeatherReceiver weatherReceiver;
    /**
     * False only while onNewIntent pops the back stack, so callers of isPopAllowed can tell when a
     * pop is driven by onNewIntent.
     */
    private boolean popAllowed;
    private WeatherForecast forecast;
    /**
     * Weak, so the static field does not keep a destroyed activity alive; it is set in onCreate
     * and cleared in onDestroy only when finishing.
     */
    private static WeakReference<WeatherActivity> instance;
    /**
     * 0 means nothing to retry, 1 is set by a no-location-provider event and 2 by a
     * no-connectivity event; onResume consumes it once and refreshes if the matching checker
     * reports the condition gone.
     */
    private int retryCode;
    /**
     * This class only ever sets it to true, so after the first no-connectivity event later ones
     * show a toast instead of NoInternetFragment.
     */
    private boolean networkDisabled;
    /**
     * -1 means no location is chosen; it is filled from the EXTRA_ACTIVE extra or saved state, or
     * by handleEvent and applyForecast when a ForecastFragment is open.
     */
    private long activeId;

    public WeatherActivity()
    {
        super(R.layout.activity_weather);
        this.retryCode = 0;
        this.networkDisabled = false;
        this.activeId = -1;
        this.popAllowed = true;
    }

    public final boolean isPopAllowed() {
        return popAllowed;
    }

    /**
     * Ignores events for any location other than the active one. For a matching event, an open
     * ForecastFragment is cleared first whatever the code, and then the code picks the feedback: a
     * toast for transient errors, a message fragment for conditions the user must fix. Codes with
     * no case (for example 1, 8, 13, 14) only clear the fragment.
     */
    final void handleEvent(final long locationId, final byte eventCode,
                           final String stringArg, final int i32Arg)
    {
        if(locationId != getActiveId())
            return;
        // NOTE: Update active ID
        {
            BaseFragment fragment = getCurrentFragment();
            if(fragment != null) {
                if(fragment instanceof ForecastFragment) {
                    ((ForecastFragment)fragment).clear();
                    activeId = locationId;
                }
            }
        }

        final boolean validMessage = stringArg != null;

        // NOTE: Weather code
        switch(eventCode) {
            // NOTE: Error, with an optional message
            case 2:
                // Uses the event's own text when present, otherwise the generic error title.
                if(validMessage) showToast(stringArg);
                else showMessage(R.string.info_tit_error);
                return;

            // NOTE: No connectivity
            case 3:
                // Remembered so that onResume can retry once connectivity returns.
                this.retryCode = 2;
                if(!networkDisabled) {
                    showMessageFragment(new NoInternetFragment(),
                                        R.string.info_tit_no_internet,
                                        R.string.info_sum_no_internet);
                    networkDisabled = true;
                } else
                    showMessage(R.string.info_tit_no_internet);
                return;

            // NOTE: No location provider
            case 4:
                // Remembered so that onResume can retry once a location provider is enabled.
                this.retryCode = 1;
                showMessageFragment(new NoLocationProviderFragment(), R.string.info_weaz_locs_tit_no_loc_provider, R.string.info_weaz_locs_sum_no_loc_provider);
                return;

            // NOTE: No current location
            case 5:
            case 6:
            case 7:
                showMessage(R.string.info_weaz_locs_tit_no_current_loc); return;

            // NOTE: Timeout error
            case 9:
            case 10:
                showMessage(R.string.info_tit_timeout); return;

            // NOTE: Network connectivity error
            case 11:
            case 12:
            case 16:
                showMessage(R.string.info_tit_network_error); return;

            // NOTE: Forecast load error
            case 15:
            case 17:
                // The event's integer argument becomes the error fragment's retry code; zero title
                // and summary ids are passed.
                showMessageFragment((new ForecastErrorFragment()).setRetryCode(i32Arg), 0, 0);
                return;
        }
    }

    /**
     * Accepts the forecast only if it belongs to the active location; a null forecast maps to
     * Long.MIN_VALUE and so never matches. The last argument to setForecast tells the fragment
     * whether activeId already pointed at this location before the call.
     */
    private void applyForecast(WeatherForecast forecast, boolean reload) {
        long currentId = getActiveId();
        long id = forecast == null ? Long.MIN_VALUE : forecast.getLocationId();

        if(currentId == Long.MIN_VALUE || currentId != id) return;

        this.forecast = forecast;

        BaseFragment fragment = getCurrentFragment();
        if(fragment != null)
            if(fragment instanceof ForecastFragment) {
                ((ForecastFragment)fragment).setForecast(forecast, reload,
                                                         activeId == id);
                this.activeId = id;
            }

    }

    /**
     * Rebuilds the location list from scratch. With no entries it shows only the empty-locations
     * notice and the settings header, and it requests no update. Otherwise it lists the entries
     * and then either shows the held forecast, if that forecast belongs to the active location, or
     * requests an unforced update for that location.
     */
    private void showLocations(ArrayList<AdapterEntry> entries) {
        Resources resources = getResources();

        clearContent();
        if(entries == null || entries.isEmpty()) {
            showEmptyLocations(resources);
            showSettingsHeader(resources);
            updateLayout();
            updateActionBar();
        } else {
            commit();

            {
                // position counts the items added: each entry is preceded by one item, a header
                // for the first entry, a divider for the second and a separator for every later
                // one. For three entries the items run header 1, entry 2, divider 3, entry 4,
                // separator 5, entry 6, so addSpacer gets 2 for the first entry and, for the entry
                // whose id equals activeId, that entry's number.
                int position = 0;
                int count = entries.size();
                for(int i = 0;i < count;i++) {
                    switch(i) {
                    case 0:
                        position++;
                        addHeader(resources.getString(R.string.draw_weaz_fcast_head_locations));
                        addSpacer(position + 1);
                        break;
                    case 1:
                        position++;
                        addDivider();
                        break;
                    default:
                        position++;
                        addSeparator();
                        break;
                    }
                    position++;
                    AdapterEntry entry = entries.get(i);
                    addEntry(entry);
                    // Applies only once a location is chosen, that is when activeId is zero or
                    // more.
                    if(activeId >= 0 && entry.getId() == activeId)
                        addSpacer(position);
                }

            }
            commit();

            showSettingsHeader(resources);
            updateLayout();


            updateActionBar();

            long currentId = getActiveId();

            // Reuses a forecast held from saved state or an earlier load instead of requesting it
            // again.
            if(forecast != null && forecast.getLocationId() == currentId)
                applyForecast(forecast, false);
            else {
                WeatherUpdater.requestUpdate(getApplicationContext(), false, currentId, "aiowidgets.WeatherReceiver.ACTION");
            }
        }

    }

    private void showMessage(int titleId) { showToast(getString(titleId)); }
    /**
     * The summary text is formatted with the manage-locations label.
     */
    private void showEmptyLocations(Resources resources) { showInfo(resources.getString(R.string.info_weaz_tit_empty_loc), resources.getString(R.string.info_weaz_fcast_sum_empty_loc, resources.getString(R.string.draw_weaz_fcast_act_manage_locs))).commit(); }
    private void showLoadingState(Resources resources) { showInfo(resources.getString(R.string.info_tit_loading), resources.getString(R.string.info_weaz_fcast_sum_loading_loc)).commit();    }
    private void showLoadingFailure(Resources resources,
                                    String              message)
    {
        showError(resources.getString(R.string.info_tit_loading_error), message).commit();
    }
    /**
     * A null or empty message falls back to the generic load-error summary; any other message is
     * shown under the loading-error title.
     */
    private void showForecastError(String message) {
        clearContent();
        if(message == null || message.isEmpty()) {
            Resources resources = getResources();

            showLoadError(resources);
        } else showLoadingFailure(getResources(), message);
        updateLayout();
    }
    private void showLoadError(Resources resources) { showError(resources.getString(R.string.info_tit_loading_error), resources.getString(R.string.info_sum_loading_error)).commit();    }
    private void showToast(String message) { Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show(); }
    /**
     * The manage-locations item carries id 1, and onLocationSelected answers that id by opening
     * SettingsFragment.
     */
    private void showSettingsHeader(Resources resources) { addHeader(resources.getString(R.string.draw_weaz_fcast_head_settings)).addItem(resources.getString(R.string.draw_weaz_fcast_act_manage_locs), R.drawable.ic_menu_settings, 1L).commit(); }

    private void showHomeFragment() { showFragment(new LocationsFragment(), 1, 0, 0, 0, 0, false); }
    /**
     * Unlike the home fragment, this passes enter, exit and pop animations and true as the last
     * argument.
     */
    private void showSettingsFragment() { showFragment(new SettingsFragment(), 2, R.animator.fragment_scale_in, R.animator.fragment_fade_out, R.animator.fragment_slide_bottom_pop_in, R.animator.fragment_fade_pop_out, true); }

    /**
     * Returns null if no instance was created, after a finishing activity cleared the reference,
     * or once the activity has been collected.
     */
    public static final WeatherActivity getInstance() { return instance == null ? null : instance.get(); }

    /**
     * Requests a forced refresh now, then posts refreshTask for the next quarter-hour boundary of
     * wall-clock time, converted onto the uptime clock that Handler uses. Each call posts one more
     * run; cancelRefresh removes all pending runs.
     */
    final void scheduleRefresh() {
        if(refreshTask == null)
            refreshTask = new RefreshTask(this);
        if(handler == null)
            handler = new Handler();

        refreshForecast();
        // NOTE: Next refresh at the next quarter of an hour
        long interval = 900000L;
        // At 10:07:30 UTC, currentTimeMillis % 900000 is 450000, so the run is posted 900000 -
        // 450000 = 450000 ms ahead, at 10:15:00. uptimeMillis stops during deep sleep, so a run
        // can land late.
        handler.postAtTime(refreshTask,
                           SystemClock.uptimeMillis() -
                           System.currentTimeMillis() % interval + interval);
    }
    /**
     * Clearing both fields makes the next scheduleRefresh create a new Handler and task.
     */
    private void cancelRefresh() {
        if(handler != null) {
            if(refreshTask != null)
                handler.removeCallbacks(refreshTask);
            refreshTask = null;
            handler = null;
        }
    }

    // NOTE: Weather forecast
    private void refreshForecast() {
        // Forces an update for the active location, tagged with the WeatherReceiver action, then
        // has an open ForecastFragment reload.
        WeatherUpdater.requestUpdate(getApplicationContext(), true, getActiveId(), "aiowidgets.WeatherReceiver.ACTION");
        BaseFragment fragment = getCurrentFragment();
        if(fragment != null)
            if(fragment instanceof ForecastFragment)
                ((ForecastFragment)fragment).reload();
    }

    /**
     * Requests a forced update only when asked to refresh and the held forecast is missing or
     * belongs to another location; reselecting the location already shown keeps the held forecast.
     */
    @Override
    protected final void onEntrySelected(final boolean  refresh,
                                         AdapterEntry   selectedEntry)
    {
        super.onEntrySelected(refresh, selectedEntry);
        long id = selectedEntry.getId();
        if(refresh && selectedEntry != null && (forecast == null || forecast.getLocationId() != id)) {
            WeatherUpdater.requestUpdate(getApplicationContext(), true, id, "aiowidgets.WeatherReceiver.ACTION");
            BaseFragment fragment = getCurrentFragment();
            if(fragment != null)
                if(fragment instanceof ForecastFragment)
                    ((ForecastFragment)fragment).reload();
        }
    }

    @Override
    protected final void onLocationSelected(long locationId) {
        super.onLocationSelected(locationId);
        // Id 1 is the manage-locations item added by showSettingsHeader.
        if(locationId == 1L)
            showSettingsFragment();
    }

    @Override
    public final void onActivityResult(final int    requestCode,
                                       final int    resultCode,
                                       final Intent data)
    {
        // Only an OK result for request code 2 while LocationsFragment is showing refreshes the
        // forecast and skips the superclass; every other result goes to the superclass.
        if(resultCode == RESULT_OK && getCurrentFragment() instanceof LocationsFragment && requestCode == 2)
            refreshForecast();
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        {
            // With no extras, or no EXTRA_ACTIVE, activeId stays -1, so saved state can supply it
            // below.
            Intent intent = getIntent();
            if(intent != null) {
                Bundle data = intent.getExtras();
                if(data != null) {
                    this.activeId = data.getLong("EXTRA_ACTIVE",
                                                 -1L);
                }
            }
        }

        // Both receivers are registered before the first WeatherUpdater request, and that request
        // names one of these actions.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        {
            this.activityReceiver = new ActivityReceiver(this);
            broadcastManager.registerReceiver(activityReceiver,
                                              new IntentFilter("aiowidgets.WeatherActivity.ACTION"));

            this.weatherReceiver = new WeatherReceiver(this);
            broadcastManager.registerReceiver(weatherReceiver,
                                              new IntentFilter("aiowidgets.WeatherReceiver.ACTION"));
        }

        instance = new WeakReference<>(this);
        // A fresh start shows the home fragment and a loading notice, then requests an update with
        // the WeatherActivity action; a recreated activity restores its fields instead.
        if(savedInstanceState == null) {
            showHomeFragment();


            clearContent();
            showLoadingState(getResources());
            updateLayout();
            WeatherUpdater.requestUpdate(getApplicationContext(), false, true, "aiowidgets.WeatherActivity.ACTION");
        } else {
            this.forecast = savedInstanceState.getParcelable("WeatherActivity.FORECAST");
            this.retryCode = savedInstanceState.getInt("WeatherActivity.RETRY_CODE",
                                                       0);
            this.networkDisabled = savedInstanceState.getBoolean("WeatherActivity.NETWORK_DISABLED",
                                                                 false);
            // An id from the launching intent takes precedence over the saved one.
            if(activeId < 0)
                activeId = savedInstanceState.getLong("WeatherActivity.LAST_ID",
                                                      -1L);
        }

        // Runs in both branches, so every create starts the quarter-hour loop with an immediate
        // forced refresh.
        scheduleRefresh();
    }
    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // Removes pending refresh runs so none fire on the destroyed activity.
        cancelRefresh();

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        if(activityReceiver != null) {
            broadcastManager.unregisterReceiver(activityReceiver);
            activityReceiver.release();
            activityReceiver = null;
        }
        if(weatherReceiver != null) {
            broadcastManager.unregisterReceiver(weatherReceiver);
            weatherReceiver.release();
            weatherReceiver = null;
        }
        forecast = null;

        // Only a finishing activity clears the static reference; on recreation, the new instance's
        // onCreate replaces it.
        if(instance != null) {
            if(isFinishing()) {
                instance.clear();
                instance = null;
            }
        }
    }

    @Override
    protected final void onNewIntent(final Intent intent)
    {
        super.onNewIntent(intent);

        // Any extras reset navigation: the back stack is popped inclusively from its bottom entry,
        // which empties it, with popAllowed false during the pop. A requested EXTRA_ACTIVE of zero
        // or more is then selected and force-refreshed.
        if(intent != null) {
            Bundle data = intent.getExtras();
            if(data != null) {
                FragmentManager manager = getFragmentManager();
                if(manager.getBackStackEntryCount() > 0) {
                    this.popAllowed = false;

                    FragmentManager.BackStackEntry backTop = manager.getBackStackEntryAt(0);
                    if(backTop != null)
                        getFragmentManager().popBackStackImmediate(backTop.getId(),
                                                                   FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    this.popAllowed = true;
                }
                {
                    long requested = data.getLong("EXTRA_ACTIVE",
                                                   -1L);

                    if(requested >= 0) {
                        selectLocation(requested);
                        refreshForecast();
                    }
                }
            }
        }
    }

    @Override
    protected final void onResume()
    {
        super.onResume();

        // Read and reset before acting, so each recorded condition triggers at most one retry
        // check.
        int retryCode = this.retryCode;
        this.retryCode = 0;

        switch(retryCode) {
        case 1:
            if(LocationProviderChecker.isEnabled(getApplicationContext()))
                refreshForecast();
            break;
        case 2:
            if(ConnectivityChecker.isConnected(getApplicationContext()))
                refreshForecast();
            break;
        }
    }

    @Override
    protected final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read in onCreate; LAST_ID is used there only when the intent
        // gives no active id.
        outState.putParcelable("WeatherActivity.FORECAST", forecast);
        outState.putLong("WeatherActivity.LAST_ID", activeId);
        outState.putInt("WeatherActivity.RETRY_CODE", retryCode);
        outState.putBoolean("WeatherActivity.NETWORK_DISABLED",
                            networkDisabled);
    }

    /**
     * Returns the forecast last accepted by applyForecast or restored from saved state; null after
     * onDestroy.
     */
    public final WeatherForecast getForecast() { return forecast; }
}
