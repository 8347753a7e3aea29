/*
 * Runs WeatherActivity end to end under Robolectric against a local MetNoServer. setUp points the
 * JVM's HTTP proxy properties at that server so the app's forecast calls reach it, then seeds
 * Bergen and Madrid through WeatherScreenHost. Each test launches the screen, picks drawer entries
 * with positionOf and choose, and waits with host.runUntil, which runs the service starts the
 * screen queues and idles the main looper until shows or hasForecast holds. Entries are found by
 * title, never by fixed position, and tearDown stops the server and clears the proxy properties so
 * later tests do not use a dead proxy.
 */
package com.garronex.aiowidgets.ui.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.data.service.ServiceLauncher;
import com.garronex.aiowidgets.location.weather.DailyWeather;
import com.garronex.aiowidgets.location.weather.HourlyWeather;
import com.garronex.aiowidgets.ui.adapters.DrawerAdapter;
import com.garronex.aiowidgets.ui.dialogs.common.RotatingWarningDialog;
import com.garronex.aiowidgets.ui.fragments.prefs.AioPreferencesCurrentWidgetsFragment;
import com.garronex.aiowidgets.ui.fragments.weather.MoonPhaseFragment;
import com.garronex.aiowidgets.ui.fragments.weather.WeatherDetailsFragment;
import com.garronex.aiowidgets.weather.format.WeatherValueFormatter;

import java.time.Duration;
import java.util.Arrays;
import java.util.Objects;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.metno.MetNoServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {
    private MetNoServer server;
    private Application app;
    /**
     * One host per test; it owns the single AioService all queued starts run on.
     */
    private WeatherScreenHost host;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port; getPort supplies the port actually bound.
        server = new MetNoServer(0);
        // HttpURLConnection sends plain-HTTP requests through http.proxyHost/http.proxyPort, so
        // every forecast request the app makes lands on the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        app = RuntimeEnvironment.getApplication();
        host = new WeatherScreenHost(app);
        // Seeded before any activity exists, so the drawer lists both locations on its first load.
        host.seed(WeatherScreenHost.address("Bergen", "Norway", "NO", 60.392, 5.324, "Europe/Oslo"),
                WeatherScreenHost.address("Madrid", "Spain", "ES", 40.417, -3.704, "Europe/Madrid"));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private WeatherActivity launch() {
        // Uses the package's launch intent so the screen starts as it would from the home screen.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
    }

    private ActivityController<WeatherActivity> start(Intent intent) {
        return Robolectric.buildActivity(WeatherActivity.class, intent).setup();
    }

    /** Position of the drawer entry with this title (the database may hold other tests' rows too). */
    private static int positionOf(ListView drawer, String title) {
        DrawerAdapter entries = (DrawerAdapter) drawer.getAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            // Some positions have no entry (getEntry returns null) and are skipped; -1 means the
            // title is not listed yet.
            if (entries.getEntry(i) != null && title.equals(entries.getEntry(i).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    private long choose(WeatherActivity activity, String title) {
        ListView drawer = activity.findViewById(R.id.drawer_view);
        int position = positionOf(drawer, title);
        // Reads the entry id before clicking; choose assumes the title is listed, since position
        // -1 would fail here.
        long id = ((DrawerAdapter) drawer.getAdapter()).getEntry(position).getId();
        // The click passes the list's own item id, as a real tap would.
        drawer.performItemClick(null, position, drawer.getItemIdAtPosition(position));
        return id;
    }

    /** The drawer checks the entry with this id and the screen shows that location's full forecast. */
    private static boolean shows(WeatherActivity activity, long id) {
        ListView drawer = activity.findViewById(R.id.drawer_view);
        int checked = drawer.getCheckedItemPosition();
        // All must hold: a row is checked, its id is the wanted one, the forecast's getValidUntil
        // equals that id, and daily data has arrived.
        return checked >= 0 && ((DrawerAdapter) drawer.getAdapter()).getEntry(checked).getId() == id
                && activity.getForecast() != null && activity.getForecast().getValidUntil() == id && WeatherScreenHost.hasForecast(activity);
    }

    /** Waits for the drawer's list, chooses Bergen (the first entry on a fresh database) and waits for its forecast. */
    private void showBergen(WeatherActivity activity) {
        // Madrid was seeded after Bergen, so waiting for it means both rows are loaded; up to 100
        // rounds of 50 ms looper time each.
        assertTrue(host.runUntil(() -> positionOf(activity.findViewById(R.id.drawer_view), "Madrid") > 0, 100));
        long bergenId = choose(activity, "Bergen");
        // Up to 300 rounds; each also sleeps 20 ms of real time so the service's background work
        // can finish.
        assertTrue(host.runUntil(() -> activity.getForecast() != null && activity.getForecast().getValidUntil() == bergenId
                && WeatherScreenHost.hasForecast(activity), 300));
    }

    @Test
    public void launcherShowsSavedLocationsTheirForecastsDetailsAndMoon() {
        WeatherActivity activity = launch();
        showBergen(activity);
        TextView status = activity.findViewById(R.id.weather_status);
        // Any non-empty status text counts; its wording is not checked.
        assertTrue(status.getText().length() > 0);

        // Choosing the other saved location shows its forecast.
        long madridId = choose(activity, "Madrid");
        // Madrid's forecast must replace Bergen's; comparing getValidUntil with the entry id tells
        // the two apart.
        assertTrue(host.runUntil(() -> activity.getForecast().getValidUntil() == madridId && WeatherScreenHost.hasForecast(activity), 300));

        // Details, then back, then moon phases.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_details));
        // The condition is never true, so this always runs exactly 2 rounds: queued services plus
        // 100 ms of looper time, used to let the fragment change settle.
        host.runUntil(() -> false, 2);
        // The page shown is whatever fragment occupies main_frame.
        Fragment page = activity.getFragmentManager().findFragmentById(R.id.main_frame);
        assertTrue(page instanceof WeatherDetailsFragment);
        assertTrue(((ListView) activity.findViewById(R.id.detail_list)).getCount() > 0);
        // Back pops the details page so the moon phases are opened from the forecast view.
        activity.onBackPressed();
        host.runUntil(() -> false, 2);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_moon));
        host.runUntil(() -> false, 2);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_frame) instanceof MoonPhaseFragment);
        assertTrue(((ListView) activity.findViewById(R.id.moon_list)).getCount() > 0);
        activity.onBackPressed();
        host.runUntil(() -> false, 2);

        // Refresh asks the service again for the checked location; settings open the preferences.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_refresh));
        // peek leaves the intent queued, so a later runUntil would still deliver it to the
        // service.
        Intent refresh = shadowOf(app).peekNextStartedService();
        // The byte default 0 makes a missing extra fail the check against type 6.
        assertEquals(6, refresh.getByteExtra("IN_TYPE", (byte) 0));
        // The refresh names the checked location, Madrid, the last one chosen.
        assertEquals(madridId, refresh.getLongExtra("IN_REQUEST_ID", 0));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_widgets));
        Intent prefs = shadowOf(activity).getNextStartedActivity();
        assertEquals(AioPreferencesActivity.class.getName(), prefs.getComponent().getClassName());
        // The preferences are started on the current-widgets page by naming its fragment in the
        // intent.
        assertEquals(AioPreferencesCurrentWidgetsFragment.class.getName(), prefs.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
    }

    @Test
    public void aWidgetTapOpensTheRunningOrStartingScreenOnTheWidgetsLocation() {
        // The current-location entry has no place row, so the drawer's ids run ahead of the places' ids.
        ServiceLauncher.startStringRequest(app, false, "aiowidgets.Host.SEED");
        host.seed(WeatherScreenHost.address("Cairo", "Egypt", "EG", 30.044, 31.236, "Africa/Cairo"));
        // The controller is kept so a new intent can later be delivered to this same running
        // activity.
        ActivityController<WeatherActivity> screen = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        WeatherActivity activity = screen.get();
        showBergen(activity);
        long cairoId = choose(activity, "Cairo");
        assertTrue(host.runUntil(() -> shows(activity, cairoId), 300));
        // A weather widget set to Cairo's place draws the forecast it asks for itself.
        View weather = host.placeWeatherWidget(activity.getForecast().getUpdatedAt(), "Africa/Cairo");
        // Back on Bergen, the tap brings the running screen to Cairo (onNewIntent).
        long bergenId = choose(activity, "Bergen");
        // Switching to Bergen first makes the later change back to Cairo come from the tap alone.
        assertTrue(host.runUntil(() -> shows(activity, bergenId), 300));
        // The icon's click fires the widget's pending intent; the resulting activity start is read
        // from the application's record, not the activity's.
        weather.performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        // Delivers the tap as a new intent to the existing activity.
        screen.newIntent(tap);
        assertTrue(host.runUntil(() -> shows(activity, cairoId), 300));
        // The same tap starting the screen (onCreate) opens it on Cairo too.
        WeatherActivity cold = start(tap).get();
        assertTrue(host.runUntil(() -> shows(cold, cairoId), 300));
    }

    @Test
    public void theForecastIsAskedForAgainAtTheNextQuarterHour() {
        WeatherActivity activity = launch();
        showBergen(activity);
        // Two settling rounds drain every request the first load queued before checking that none
        // is left.
        host.runUntil(() -> false, 2);
        assertNull(shadowOf(app).peekNextStartedService());
        // Whatever the clock reads, advancing 15 minutes crosses the next :00, :15, :30 or :45, so
        // the timed request must have been queued by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        Intent again = shadowOf(app).peekNextStartedService();
        assertEquals(6, again.getByteExtra("IN_TYPE", (byte) 0));
        // The repeat request names the location on screen, Bergen.
        assertEquals(activity.getForecast().getValidUntil(), again.getLongExtra("IN_REQUEST_ID", 0));
    }

    @Test
    public void withoutNetworkTheNoInternetDialogShows() {
        host.seed(WeatherScreenHost.address("Reykjavik", "Iceland", "IS", 64.146, -21.942, "Atlantic/Reykjavik"));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, ConnectivityManager reports no connection when Reykjavik is
        // chosen.
        shadowOf(cm).setActiveNetworkInfo(null);
        WeatherActivity activity = launch();
        assertTrue(host.runUntil(() -> positionOf(activity.findViewById(R.id.drawer_view), "Reykjavik") > 0, 100));
        choose(activity, "Reykjavik");
        // The error dialog is found by its fragment tag; it is shown only after the request fails,
        // hence the wait.
        assertTrue(host.runUntil(() -> activity.getFragmentManager().findFragmentByTag("AioActivity.ERROR") != null, 300));
        assertTrue(activity.getFragmentManager().findFragmentByTag("AioActivity.ERROR") instanceof RotatingWarningDialog);
    }

    @Test
    public void twoBackPressesCloseTheLauncherStart() {
        WeatherActivity activity = launch();
        showBergen(activity);
        activity.onBackPressed();
        // Two rounds give any delayed finish time to happen; the screen must still be open after
        // one back press.
        host.runUntil(() -> false, 2);
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        // The second press must finish the screen within 40 rounds.
        assertTrue(host.runUntil(activity::isFinishing, 40));
    }

    @Test
    public void panelsShowWindAndPrecipitationInTheChosenUnits() {
        WeatherActivity activity = launch();
        showBergen(activity);
        // Default units: km/h (1) and mm (0).
        assertPanelUnits(activity, 1, 0);
        // Settings: mph (2) and inches (1); the preferences screen returns 0 for unit changes.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_settings));
        Intent prefs = shadowOf(activity).getNextStartedActivity();
        // commit() writes synchronously, so the new units are stored before the result reaches the
        // screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefs_weather_data_windspeed_unit_key", "2")
                .putString("prefs_weather_data_precipitation_unit_key", "1").commit();
        // Delivers result code 0 for the settings intent, the code the preferences screen returns
        // for unit changes, as if it had just closed.
        shadowOf(activity).receiveResult(prefs, 0, null);
        host.runUntil(() -> false, 2);
        assertPanelUnits(activity, 2, 1);
    }

    /** The current panel shows the first hour's wind and precipitation, the day-2 panel that day's. */
    private static void assertPanelUnits(WeatherActivity activity, int windUnit, int precipUnit) {
        Resources res = activity.getResources();
        // The first non-null hourly entry, because the hourly array may hold nulls before the
        // first filled hour.
        HourlyWeather hour = Arrays.stream(activity.getForecast().getHourlyForecasts()).filter(Objects::nonNull).findFirst().get();
        // Index 1 is the second day, the day shown on the second panel.
        DailyWeather day = activity.getForecast().getDailyForecasts()[1];
        // The panels are found by tags; item 0 is the current panel, item 1 the day-2 panel.
        View current = activity.findViewById(R.id.weather_panel_pager).findViewWithTag("PANEL_PAGER_ITEM_0");
        View daily = activity.findViewById(R.id.weather_panel_pager).findViewWithTag("PANEL_PAGER_ITEM_1");
        // The expected text comes from the same formatter with the given unit, so the check is on
        // which unit is applied, not on the formatting.
        assertEquals(WeatherValueFormatter.formatWindSpeed(res, hour.getWindSpeed(), windUnit), text(current, R.id.weather_wind));
        assertEquals(WeatherValueFormatter.formatPrecipitation(res, hour.getPrecipitation(), precipUnit), text(current, R.id.weather_precipitation));
        assertEquals(WeatherValueFormatter.formatWindSpeed(res, day.getWindSpeed(), windUnit), text(daily, R.id.weather_wind));
        assertEquals(WeatherValueFormatter.formatPrecipitation(res, day.getPrecipitation(), precipUnit), text(daily, R.id.weather_precipitation));
    }

    private static String text(View panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }
}
