/*
 * Shows weather forecasts for locations chosen from a navigation drawer, talking to a background
 * service through local broadcasts. onCreate registers two receivers: WeatherActivityReceiver
 * passes the location list to showEntries or handleLoadFailure, and WeatherForecastReceiver passes
 * forecasts to showForecast and statuses to handleResult. Requests go out through ServiceLauncher
 * with the checked drawer id, and replies are applied only while their id equals the checked item,
 * so answers for another location are dropped. A WeatherRefreshTask posted on a Handler calls
 * scheduleRefresh, which requests a refresh and posts the task again, and retryCode stores one
 * failure for onResume to retry.
 */
package com.garronex.aiowidgets.ui.activities.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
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
import com.garronex.aiowidgets.device.BundleParcelables;
import com.garronex.aiowidgets.locale.LocationUtils;
import com.garronex.aiowidgets.location.weather.WeatherForecast;
import com.garronex.aiowidgets.network.ConnectivityState;
import com.garronex.aiowidgets.data.service.ServiceLauncher;
import com.garronex.aiowidgets.ui.activities.core.AdapterHostActivity;
import com.garronex.aiowidgets.ui.adapters.AdapterEntry;
import com.garronex.aiowidgets.ui.dialogs.common.ErrorCodeDialog;
import com.garronex.aiowidgets.ui.dialogs.common.LocationProviderDialog;
import com.garronex.aiowidgets.ui.dialogs.common.RotatingWarningDialog;
import com.garronex.aiowidgets.ui.fragments.base.AioFragment;
import com.garronex.aiowidgets.ui.fragments.weather.LocationFragment;
import com.garronex.aiowidgets.ui.fragments.weather.WeatherFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Activity in charge of showing weather forecasts
 */
public final class WeatherActivity extends AdapterHostActivity implements AdapterView.OnItemClickListener {

    // The weak reference container
    private static WeakReference instance;

    /**
     * Retrieves the current activity instance, if any
     *
     * @return The weather activity instance to retrieve
     */
    public static WeatherActivity getInstance() {
        // Returns null when no instance was registered or the activity was already collected;
        // onDestroy drops the reference only when the activity is finishing.
        return instance != null ? (WeatherActivity) instance.get() : null;
    }

    // The auto-refresh handler
    private Handler handler;

    // Activity components
    private WeatherRefreshTask refreshTask;
    /**
     * Handles the location-list action; weatherReceiver below handles the forecast action. Both
     * are unregistered and detached in onDestroy.
     */
    private WeatherActivityReceiver forecastReceiver;
    private WeatherForecastReceiver weatherReceiver;

    // Timeout and data management
    private int retryCode = 0;
    /**
     * Last forecast accepted; kept across recreation and reused by showEntries when its
     * getValidUntil value equals the checked id, so no new request is sent.
     */
    private WeatherForecast forecast;
    /**
     * Location id last reported or shown, -1 for none; taken from the EXTRA_ACTIVE extra, else
     * from saved state, and checked again once the drawer is rebuilt.
     */
    private long activeId = -1L;
    /**
     * Cleared while onNewIntent pops the back stack, so canRefresh reports false during that pop.
     */
    private boolean visible = true;
    /**
     * After the first status 3 the dialog is replaced by a toast for later ones; saved with the
     * instance state.
     */
    private boolean networkDisabled = false;

    /**
     * Retry code: reload weather once a location provider may have been enabled
     */
    private static final int TIMEOUT_RELOAD_WEATHER = 1;

    /**
     * Retry code: reload weather once the network connection may have been enabled
     */
    private static final int TIMEOUT_NETWORK = 2;

    public WeatherActivity() {
        super(R.layout.activity_weather);
    }

    public final boolean canRefresh() {
        return visible;
    }

    /**
     * Retrieves the currently cached forecast
     *
     * @return The weather forecast currently cached
     */
    public final WeatherForecast getForecast() {
        return forecast;
    }

    @Override
    protected final void onDrawerSelectionChanged(boolean resolved, AdapterEntry item) {
        super.onDrawerSelectionChanged(resolved, item);
        long id = item.getId();
        // A request goes out only for a resolved selection whose id differs from the cached
        // forecast's getValidUntil value.
        if (resolved && (forecast == null || forecast.getValidUntil() != id)) {
            ServiceLauncher.startIdRequest(this.getApplicationContext(), true, id, "aiowidgets.WeatherReceiver.ACTION");
            Fragment f = getMainFragment();
            if (f != null && f instanceof WeatherHost) {
                ((WeatherHost) f).onReloadRequested();
            }
        }
    }

    @Override
    protected final void onDrawerItemSelected(long id) {
        super.onDrawerItemSelected(id);
        // Id 1 is the manage-locations entry added by showSettingsHeaders.
        if (id == 1L) {
            showDetailFragment();
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
        Context context = this.getApplicationContext();
        if (context != null) {
            // The code is cleared before acting, so each failure is retried at most once; the
            // reload runs only if location or network is now available, otherwise the retry is
            // dropped.
            int pendingRequest = retryCode;
            retryCode = 0;

            switch (pendingRequest) {
                case TIMEOUT_RELOAD_WEATHER: {
                    if (LocationUtils.isLocationEnabled(context)) {
                        refreshWeather();
                    }
                    break;
                }

                case TIMEOUT_NETWORK: {
                    if (ConnectivityState.isNetworkConnected(context)) {
                        refreshWeather();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            AioFragment f = this.getPageFragment();
            // Request code 2 with RESULT_OK while the weather page is shown triggers a refresh and
            // skips the superclass; every other case is passed on.
            if (f != null && f instanceof WeatherFragment && requestCode == 2) {
                this.refreshWeather();
                return;
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                FragmentManager fm = getFragmentManager();
                // Pops the whole back stack down to and including its first entry, returning to
                // the main page.
                if (fm.getBackStackEntryCount() > 0) {
                    visible = false;
                    FragmentManager.BackStackEntry e = fm.getBackStackEntryAt(0);
                    if (e != null) {
                        fm.popBackStackImmediate(e.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    visible = true;
                }

                // Only a non-negative EXTRA_ACTIVE id changes the checked location and requests
                // its forecast.
                long newId = extras.getLong("EXTRA_ACTIVE", -1L);
                if (newId >= 0L) {
                    this.setCheckedItemId(newId);
                    refreshWeather();
                }
            }
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // Stops the periodic refresh before the receivers are torn down; clearActivity on each
        // makes a broadcast still in flight a no-op.
        cancelRefresh();

        Context context = this.getApplicationContext();
        if (context != null) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            if (forecastReceiver != null) {
                if (manager != null) {
                    manager.unregisterReceiver(forecastReceiver);
                }

                forecastReceiver.clearActivity();
                forecastReceiver = null;
            }

            if (weatherReceiver != null) {
                if (manager != null) {
                    manager.unregisterReceiver(weatherReceiver);
                }

                weatherReceiver.clearActivity();
                weatherReceiver = null;
            }
        }

        forecast = null;
        // The static reference is dropped only when finishing; on a configuration change the new
        // onCreate replaces it anyway.
        if (instance != null && isFinishing()) {
            instance.clear();
            instance = null;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                activeId = extras.getLong("EXTRA_ACTIVE", -1L);
            }
        }

        Context context = this.getApplicationContext();
        if (context != null) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            if (manager != null) {
                forecastReceiver = new WeatherActivityReceiver(this);
                manager.registerReceiver(forecastReceiver, new IntentFilter("aiowidgets.WeatherActivity.ACTION"));

                weatherReceiver = new WeatherForecastReceiver(this);
                manager.registerReceiver(weatherReceiver, new IntentFilter("aiowidgets.WeatherReceiver.ACTION"));
            }
        }

        // A fresh start registers this instance, shows the weather page with a loading drawer and
        // asks the service for the location list, answered on the WeatherActivity action; a
        // recreation restores the cached forecast, retry code and flag instead, keeping the
        // intent's id over the saved one.
        if (savedInstanceState == null) {
            if (instance != null) {
                instance.clear();
            }

            instance = new WeakReference(this);
            showWeatherFragment();
            clearDrawer();
            showLoading(this.getResources());
            swapDrawerAdapter();
            ServiceLauncher.startToggleRequest(context, false, true, "aiowidgets.WeatherActivity.ACTION");

        } else {
            instance = new WeakReference(this);
            forecast = (WeatherForecast) BundleParcelables.getParcelableFromBundle(savedInstanceState, "WeatherActivity.FORECAST", WeatherForecast.class);
            retryCode = savedInstanceState.getInt("WeatherActivity.RETRY_CODE", 0);
            networkDisabled = savedInstanceState.getBoolean("WeatherActivity.NETWORK_DISABLED", false);
            if (activeId < 0L) {
                activeId = savedInstanceState.getLong("WeatherActivity.LAST_ID", -1L);
            }
        }

        // Runs in both cases: it sends an immediate request for the checked id and posts the next
        // refresh.
        scheduleRefresh();
    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (forecast != null) {
            outState.putParcelable("WeatherActivity.FORECAST", forecast);
        }

        outState.putLong("WeatherActivity.LAST_ID", activeId);
        outState.putInt("WeatherActivity.RETRY_CODE", retryCode);
        outState.putBoolean("WeatherActivity.NETWORK_DISABLED", networkDisabled);
    }

    /**
     * Requests a forecast refresh for the checked location
     */
    private void refreshWeather() {
        // Uses the drawer's checked id, so the request follows the current selection.
        ServiceLauncher.startIdRequest(this.getApplicationContext(), true, getCheckedItemId(), "aiowidgets.WeatherReceiver.ACTION");

        Fragment f = getMainFragment();
        if (f != null && f instanceof WeatherHost) {
            ((WeatherHost) f).onReloadRequested();
        }
    }

    /**
     * Replaces the main fragment in view
     */
    private void showWeatherFragment() {
        showPage(new WeatherFragment(), 1, 0, 0, 0, 0, false);
    }

    /**
     * Adds the secondary fragment to the view
     */
    private void showDetailFragment() {
        showPage(new LocationFragment(), 2, R.animator.fragment_scale_in, R.animator.fragment_fade_out, R.animator.fragment_slide_bottom_pop_in, R.animator.fragment_fade_pop_out, true);
    }

    /*
        Drawer content
     */

    /**
     * Adds the 'loading' drawer link
     */
    private void showLoading(Resources res) {
        if (res != null) {
            this.addDrawerLink(res.getString(R.string.info_tit_loading), res.getString(R.string.info_weaz_fcast_sum_loading_loc));
        }

        this.addDrawerFooter();
    }

    /**
     * Adds the 'empty' drawer link
     */
    private void showEmpty(Resources res) {
        if (res != null) {
            // The empty message embeds the manage-locations label, naming the entry that
            // showSettingsHeaders adds after it.
            this.addDrawerLink(res.getString(R.string.info_weaz_tit_empty_loc), res.getString(R.string.info_weaz_fcast_sum_empty_loc, res.getString(R.string.draw_weaz_fcast_act_manage_locs)));
        }

        this.addDrawerFooter();
    }

    /**
     * Adds the 'error' drawer link
     */
    private void showError(Resources res, String msg) {
        if (res != null) {
            this.addDrawerAction(res.getString(R.string.info_tit_loading_error), msg);
        }

        this.addDrawerFooter();
    }

    /**
     * Adds a generic error link when no error message is available
     */
    private void showGenericError(Resources res) {
        if (res != null) {
            this.addDrawerAction(res.getString(R.string.info_tit_loading_error), res.getString(R.string.info_sum_loading_error));
        }

        this.addDrawerFooter();
    }

    /**
     * Adds the weather settings categories
     */
    private void showSettingsHeaders(Resources res) {
        if (res != null) {
            this.addDrawerHeader(res.getString(R.string.draw_weaz_fcast_head_settings));
            this.addDrawerEntryWithId(res.getString(R.string.draw_weaz_fcast_act_manage_locs), R.drawable.ic_menu_settings, 1L);
        }

        this.addDrawerFooter();
    }

    /**
     * Loading failures are handled here
     */
    void handleLoadFailure(String error) {
        clearDrawer();
        // A null or empty message falls back to the generic error text.
        if (error == null || error.isEmpty()) {
            showGenericError(this.getResources());
        } else {
            showError(this.getResources(), error);
        }

        swapDrawerAdapter();
    }

    /**
     * Locations are loaded at this step
     */
    void showEntries(ArrayList<AdapterEntry> entries) {
        Resources res = this.getResources();
        clearDrawer();
        // With no locations the drawer shows the empty notice and the settings entry, and no
        // forecast is requested.
        if (entries == null || entries.isEmpty()) {
            showEmpty(res);
            showSettingsHeaders(res);
            swapDrawerAdapter();
            this.checkDrawerPosition();

        } else {
            this.addDrawerFooter();
            // line counts rows added after the leading footer: for c = 0 it is 1 at the header, so
            // setInitialCheckedPosition gets 2, the count at which the first entry is then added;
            // e.g. three entries give header, entry, spacer, entry, divider, entry.
            int line = 0, size = entries.size();
            for (int c = 0; c < size; c++) {
                switch (c) {
                    case 0: {
                        line++;
                        if (res != null) {
                            this.addDrawerHeader(res.getString(R.string.draw_weaz_fcast_head_locations));
                        }

                        this.setInitialCheckedPosition(line + 1);
                        break;
                    }

                    case 1: {
                        line++;
                        this.addDrawerSpacer();
                        break;
                    }

                    default: {
                        line++;
                        this.addDrawerDivider();
                        break;
                    }
                }

                line++;
                AdapterEntry entry = entries.get(c);
                this.addDrawerEntry(entry);
            }

            this.addDrawerFooter();
            showSettingsHeaders(res);
            swapDrawerAdapter();
            // The remembered activeId is checked again after the adapter swap; the resulting
            // checked id decides whether the cached forecast is shown or a new one is requested.
            this.setCheckedItemId(activeId);
            this.checkDrawerPosition();

            long id = getCheckedItemId();
            if (forecast == null || forecast.getValidUntil() != id) {
                ServiceLauncher.startIdRequest(this.getApplicationContext(), false, id, "aiowidgets.WeatherReceiver.ACTION");
            } else {
                showForecast(forecast, false);
            }
        }
    }

    /**
     * Displays a given forecast if it belongs to the checked location.
     */
    void showForecast(WeatherForecast forecast, boolean cached) {
        long id = getCheckedItemId();
        // A null forecast maps to Long.MIN_VALUE, which the id test rejects, so null is never
        // stored or shown.
        long search = forecast == null ? Long.MIN_VALUE : forecast.getValidUntil();
        if (id != Long.MIN_VALUE && id == search) {
            this.forecast = forecast;
            Fragment f = getMainFragment();
            if (f != null) {
                // The flag passed to the host compares the previous activeId with this forecast
                // before activeId is updated, so it is true only for the location already
                // displayed; the forecast is cached even if no WeatherHost is shown.
                if (f instanceof WeatherHost) {
                    ((WeatherHost) f).showForecast(forecast, cached, activeId == search);
                    activeId = search;
                }
            }
        }
    }

    /**
     * Shows a long toast with the given message
     */
    private void showToast(String message) {
        Context context = this.getApplicationContext();
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a long toast with the given string resource
     */
    private void showToastResource(int resId) {
        Resources res = this.getResources();
        if (res != null) {
            showToast(res.getString(resId));
        }
    }

    /*
        Service communication
     */

    /**
     * Handles a status reported by the service. Used by the async receiver.
     *
     * @param id      The location ID to process
     * @param status  The call status
     * @param message The error message, if any
     * @param code    The error code, if any
     */
    final void handleResult(long id, byte status, String message, int code) {
        // Statuses for any id other than the checked one are ignored entirely.
        if (id == getCheckedItemId()) {
            Fragment fragment = getMainFragment();
            if (fragment != null && fragment instanceof WeatherHost) {
                ((WeatherHost) fragment).onStatusReported();
                // activeId changes here only while a WeatherHost is showing.
                activeId = id;
            }

            switch (status) {
                // Statuses 3 and 4 also set retryCode, so onResume retries once the network or
                // location is available; unlisted statuses only notify the host.
                case 2: {
                    if (message == null) {
                        showToastResource(R.string.info_tit_error);
                    } else {
                        showToast(message);
                    }
                    break;
                }

                case 3: {
                    retryCode = TIMEOUT_NETWORK;
                    if (networkDisabled) {
                        showToastResource(R.string.info_tit_no_internet);
                    } else {
                        showInfoDialog(new RotatingWarningDialog(), R.string.info_tit_no_internet, R.string.info_sum_no_internet);
                        networkDisabled = true;
                    }

                    break;
                }

                case 4: {
                    retryCode = TIMEOUT_RELOAD_WEATHER;
                    showInfoDialog(new LocationProviderDialog(), R.string.info_weaz_locs_tit_no_loc_provider, R.string.info_weaz_locs_sum_no_loc_provider);
                    break;
                }

                case 5:
                case 6:
                case 7: {
                    showToastResource(R.string.info_weaz_locs_tit_no_current_loc);
                    break;
                }

                case 9:
                case 10: {
                    showToastResource(R.string.info_tit_timeout);
                    break;
                }

                case 11:
                case 12:
                case 16: {
                    showToastResource(R.string.info_tit_network_error);
                    break;
                }

                case 15:
                case 17: {
                    // Both titles are 0; the dialog gets the code from the receiver, which is -1
                    // for simple results.
                    showInfoDialog(new ErrorCodeDialog().setErrorCode(code), 0, 0);
                    break;
                }
            }
        }
    }

    /*
        Auto-refresh
     */

    /**
     * Called periodically to refresh the weather in view.
     */
    final void scheduleRefresh() {
        // Task and handler are created lazily and reused, so each run of the task posts onto the
        // same handler.
        if (refreshTask == null) {
            refreshTask = new WeatherRefreshTask(this);
        }

        if (handler == null) {
            handler = new Handler();
        }

        refreshWeather();
        // delta aims the next run at the next 15-minute wall-clock boundary on the uptime clock:
        // with a remainder of 450000 ms (7.5 minutes), delta is uptime plus 450000 ms.
        long currentTime = System.currentTimeMillis();
        long refreshRate = 15L * 60L * 1000L; // every 15 minutes
        long delta = SystemClock.uptimeMillis() - currentTime % refreshRate + refreshRate;
        handler.postAtTime(refreshTask, delta);
    }

    /**
     * Cancels the current auto-refresh task
     */
    private void cancelRefresh() {
        // The handler is dropped along with the task, so a later scheduleRefresh builds both
        // again.
        if (refreshTask != null) {
            if (handler != null) {
                handler.removeCallbacks(refreshTask);
                handler = null;
            }

            refreshTask.clearActivity();
            refreshTask = null;
        }
    }
}
