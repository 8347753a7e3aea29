package com.garronex.aiowidgets.ui.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.ui.adapters.DrawerAdapter;
import com.garronex.aiowidgets.ui.dialogs.common.RotatingWarningDialog;
import com.garronex.aiowidgets.ui.fragments.prefs.AioPreferencesCurrentWidgetsFragment;
import com.garronex.aiowidgets.ui.fragments.weather.MoonPhaseFragment;
import com.garronex.aiowidgets.ui.fragments.weather.WeatherDetailsFragment;

import java.time.Duration;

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
    private WeatherScreenHost host;

    @Before
    public void setUp() throws Exception {
        server = new MetNoServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        app = RuntimeEnvironment.getApplication();
        host = new WeatherScreenHost(app);
        host.seed(WeatherScreenHost.address("Oslo", "Norway", "NO", 59.913, 10.739, "Europe/Oslo"),
                WeatherScreenHost.address("Madrid", "Spain", "ES", 40.417, -3.704, "Europe/Madrid"));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private WeatherActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<WeatherActivity> controller = Robolectric.buildActivity(WeatherActivity.class, launcher).setup();
        return controller.get();
    }

    @Test
    public void launcherShowsSavedLocationsTheirForecastsDetailsAndMoon() {
        WeatherActivity activity = launch();
        assertTrue(host.runUntil(() -> WeatherScreenHost.hasForecast(activity), 300));

        // Drawer: footer, header, Oslo, spacer, Madrid, ... with the first location checked.
        ListView drawer = activity.findViewById(R.id.drawer_view);
        DrawerAdapter entries = (DrawerAdapter) drawer.getAdapter();
        assertEquals("Oslo", entries.getEntry(2).getTitle());
        assertEquals("Madrid", entries.getEntry(4).getTitle());
        long osloId = entries.getEntry(2).getId();
        assertEquals(osloId, activity.getForecast().getValidUntil());
        TextView status = activity.findViewById(R.id.weather_status);
        assertTrue(status.getText().length() > 0);

        // Choosing the other location shows its forecast.
        long madridId = entries.getEntry(4).getId();
        drawer.performItemClick(null, 4, drawer.getItemIdAtPosition(4));
        assertTrue(host.runUntil(() -> activity.getForecast().getValidUntil() == madridId && WeatherScreenHost.hasForecast(activity), 300));

        // Details, then back, then moon phases.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_details));
        host.runUntil(() -> false, 2);
        Fragment page = activity.getFragmentManager().findFragmentById(R.id.main_frame);
        assertTrue(page instanceof WeatherDetailsFragment);
        assertTrue(((ListView) activity.findViewById(R.id.detail_list)).getCount() > 0);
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
        Intent refresh = shadowOf(app).peekNextStartedService();
        assertEquals(6, refresh.getByteExtra("IN_TYPE", (byte) 0));
        assertEquals(madridId, refresh.getLongExtra("IN_REQUEST_ID", 0));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_widgets));
        Intent prefs = shadowOf(activity).getNextStartedActivity();
        assertEquals(AioPreferencesActivity.class.getName(), prefs.getComponent().getClassName());
        assertEquals(AioPreferencesCurrentWidgetsFragment.class.getName(), prefs.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
    }

    @Test
    public void theForecastIsAskedForAgainAtTheNextQuarterHour() {
        WeatherActivity activity = launch();
        host.runUntil(() -> WeatherScreenHost.hasForecast(activity), 300);
        host.runUntil(() -> false, 2);
        assertNull(shadowOf(app).peekNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        Intent again = shadowOf(app).peekNextStartedService();
        assertEquals(6, again.getByteExtra("IN_TYPE", (byte) 0));
        assertEquals(activity.getForecast().getValidUntil(), again.getLongExtra("IN_REQUEST_ID", 0));
    }

    @Test
    public void withoutNetworkTheNoInternetDialogShows() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        WeatherActivity activity = launch();
        assertTrue(host.runUntil(() -> activity.getFragmentManager().findFragmentByTag("AioActivity.ERROR") != null, 300));
        assertTrue(activity.getFragmentManager().findFragmentByTag("AioActivity.ERROR") instanceof RotatingWarningDialog);
    }

    @Test
    public void twoBackPressesCloseTheLauncherStart() {
        WeatherActivity activity = launch();
        host.runUntil(() -> WeatherScreenHost.hasForecast(activity), 300);
        activity.onBackPressed();
        host.runUntil(() -> false, 2);
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        assertTrue(host.runUntil(activity::isFinishing, 40));
    }
}
