/*
 * Robolectric tests for each widget provider. place() creates a widget through
 * ShadowAppWidgetManager and saves its AppWidgetSettings. broadcast() sends the provider's own
 * action, and drain() runs the AioService category 4 starts that follow by idling the
 * "AioServiceWidgetsLayer" worker, so drawing is complete on return. Assertions read the widget's
 * rendered view: bitmaps for drawn text, resource ids for icons, and the next scheduled alarm.
 * Weather tests call fetchOslo first, which starts MetNoServer and stores a real forecast that is
 * then handed over in a WEATHER_UPDATED broadcast.
 */
package com.garronex.aiowidgets.widgets.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncStatusObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.location.Address;
import android.os.BatteryManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.data.database.WeatherStoreImpl;
import com.garronex.aiowidgets.location.model.ExtendedLocationInfo;
import com.garronex.aiowidgets.location.model.LocationJson;
import com.garronex.aiowidgets.location.weather.HourlyWeather;
import com.garronex.aiowidgets.location.weather.StandInForecasts;
import com.garronex.aiowidgets.location.weather.WeatherForecast;
import com.garronex.aiowidgets.services.AioService;
import com.garronex.aiowidgets.time.TimeZones;
import com.garronex.aiowidgets.weather.format.MoonPhaseHelper;
import com.garronex.aiowidgets.widgets.prefs.AppWidgetSettings;
import com.garronex.aiowidgets.widgetupdate.WidgetUpdater;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowContentResolver;

import standin.metno.MetNoServer;

/**
 * Each widget family placed and configured, then drawn by its provider's own broadcast through
 * AioService category 4 (the way the alarm, the system and the app redraw it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetProvidersTest.SyncSettingsShadow.class)
public class WidgetProvidersTest {
    /** Robolectric keeps no sync status listeners: this one keeps the one the Switchs provider adds. */
    @Implements(ContentResolver.class)
    public static class SyncSettingsShadow extends ShadowContentResolver {
        /**
         * Static so the test can fire it by hand; a later registration replaces the earlier one.
         */
        static SyncStatusObserver observer;

        @Implementation
        protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
            observer = callback;
            // The callback doubles as the handle that the caller gets back.
            return callback;
        }
    }

    private Application app;
    private ShadowAppWidgetManager widgets;
    private MetNoServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow creates widgets and exposes each one's current rendered view.
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The device reports 90 % battery.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
    }

    @After
    public void tearDown() {
        // A server exists only in tests that called fetchOslo.
        if (server != null) server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void clockDrawsItsFaceAndRearmsTheNextMinute() {
        int id = place(Clock.class, R.layout.widget_clock);
        long now = System.currentTimeMillis();
        broadcast("com.garronex.aiowidgets.widgets.CLOCK", Clock.class);
        assertNotNull(bitmap(id, R.id.widget_clock_main));
        // 60000 ms: the next alarm must fall on the next whole minute after the draw.
        assertAlarm(now, 60000L);
    }

    @Test
    public void homeShowsTimeDateBatteryAndDeletingRemovesSettings() {
        int id = place(Home.class, R.layout.widget_home);
        // The unlock broadcast also makes Home draw itself.
        broadcast(Intent.ACTION_USER_PRESENT, Home.class);
        for (int view : new int[] {R.id.widget_time, R.id.widget_date, R.id.widget_location, R.id.widget_battery}) {
            assertNotNull(bitmap(id, view));
        }
        // With the sticky reading at 45 of 50 (90 %), the provider picks ic_battery_100_tiny.
        assertEquals(R.drawable.ic_battery_100_tiny, icon(id, R.id.widget_battery_icon));

        // The deletion must remove the widget's entry, keyed by its id as a string, from the
        // "AppWidgetSettings" preferences.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, Home.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getSharedPreferences("AppWidgetSettings", Context.MODE_PRIVATE).contains(Integer.toString(id)));
    }

    @Test
    public void weatherShowsTheForecastAndRedrawsOnUnitsChanged() throws Exception {
        WeatherForecast forecast = fetchOslo();
        int id = place(Weather3x2.class, R.layout.widget_weather_3x2, forecast);
        long now = System.currentTimeMillis();
        broadcast("com.garronex.aiowidgets.widgets.WEATHER3x2", Weather3x2.class);
        // Weather widgets re-arm on the quarter hour (900000 ms).
        assertAlarm(now, 900000L);
        // Before any forecast arrives, the temperature view holds no bitmap.
        assertNull(bitmap(id, R.id.widget_weather_temperature));

        // The data layer announces the forecast of the widget's location.
        app.sendBroadcast(new Intent("com.garronex.aiowidgets.WEATHER_UPDATED").setClass(app, Weather3x2.class)
                .putExtra("OUT_DATA", forecast));
        drain();
        ExtendedLocationInfo stored = LocationJson.fromJsonExtended(AppWidgetSettings.load(app, id).getLocation());
        // The forecast's values are copied into the widget's stored location JSON; gain holds the
        // first non-null hour's temperature.
        assertEquals(firstHour(forecast).getTemp(), stored.getGain());
        // The binder reads the day's sunrise from latencyA and the moon-phase icon code from offsetZ.
        assertEquals(forecast.getDailyForecasts()[0].getSunrise(), stored.getLatencyA());
        assertEquals(MoonPhaseHelper.getMoonPhaseAt(forecast.getMoonPhases(), System.currentTimeMillis(),
                TimeZones.parseZone(forecast.getTimeZone())), stored.getOffsetZ());
        Bitmap celsius = bitmap(id, R.id.widget_weather_temperature);
        assertNotNull(celsius);
        for (int view : new int[] {R.id.widget_weather_humidity, R.id.widget_weather_wind, R.id.widget_weather_precipitation}) {
            assertNotNull(bitmap(id, view));
        }

        // commit() writes at once, so the new unit is in place when the broadcast is handled.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("prefs_weather_data_temperature_unit_key", "1").commit();
        // Weather widgets redraw when the minute of their last draw has passed: make that draw an earlier one.
        AppWidgetSettings.load(app, id).setConfig("0");
        broadcast("com.garronex.aiowidgets.UNITS_CHANGED", Weather3x2.class);
        // assertNotSame compares identity, so a new Bitmap object proves that a redraw happened.
        assertNotSame(celsius, bitmap(id, R.id.widget_weather_temperature));
    }

    @Test
    public void weatherAsksForItsForecastAgainOnlyWhenItIsDue() throws Exception {
        WeatherForecast forecast = fetchOslo();
        int id = place(Weather3x2.class, R.layout.widget_weather_3x2, forecast);
        // The data layer delivers the stored forecast and lifts the 5-minute hold (WeatherDataLayer.refreshOrDeliver).
        WidgetUpdater.evictLocation(forecast.getUpdatedAt());
        app.sendBroadcast(new Intent("com.garronex.aiowidgets.WEATHER_UPDATED").setClass(app, Weather3x2.class)
                .putExtra("OUT_DATA", forecast));
        // A fresh forecast must not start any category 2 type 11 request.
        assertEquals(0, drain());
        // The next minute's redraw draws from the stored forecast without asking for it.
        Bitmap drawn = bitmap(id, R.id.widget_weather_temperature);
        AppWidgetSettings.load(app, id).setConfig("0");
        // broadcast() returns drain()'s count of forecast requests.
        assertEquals(0, broadcast("com.garronex.aiowidgets.widgets.WEATHER3x2", Weather3x2.class));
        assertNotSame(drawn, bitmap(id, R.id.widget_weather_temperature));

        // With the clock past its next run, the stale copy the data layer then sends makes the widget ask once.
        forecast.setStartsAt(System.currentTimeMillis() - 3600000L);
        app.sendBroadcast(new Intent("com.garronex.aiowidgets.WEATHER_UPDATED").setClass(app, Weather3x2.class)
                .putExtra("OUT_DATA", forecast));
        // Exactly one request is made for the stale copy.
        assertEquals(1, drain());
        // The 5-minute hold keeps the next minute's redraw from asking again.
        AppWidgetSettings.load(app, id).setConfig("0");
        assertEquals(0, broadcast("com.garronex.aiowidgets.widgets.WEATHER3x2", Weather3x2.class));
    }

    @Test
    public void wideShowsTimeAndForecastDays() throws Exception {
        WeatherForecast forecast = fetchOslo();
        int id = place(Wide8x2.class, R.layout.widget_wide_8x2, forecast);
        app.sendBroadcast(new Intent("com.garronex.aiowidgets.WEATHER_UPDATED").setClass(app, Wide8x2.class)
                .putExtra("OUT_DATA", forecast));
        drain();
        for (int view : new int[] {R.id.widget_weather_temperature_next_4, R.id.widget_time, R.id.widget_date, R.id.widget_weather_icon_next_1,
                R.id.widget_weather_temperature_max, R.id.widget_weather_cloudiness}) {
            // These views span the clock, the next hours and the daily forecast, so all three
            // parts are drawn.
            assertNotNull(bitmap(id, view));
        }
    }

    @Test
    public void systemMonitorShowsDeviceReadings() {
        int id = place(SystemMonitor.class, R.layout.widget_system);
        long now = System.currentTimeMillis();
        broadcast("com.garronex.aiowidgets.widgets.SYSMON", SystemMonitor.class);
        for (int view : new int[] {R.id.widget_uptime, R.id.widget_system_load, R.id.widget_cpu_freq, R.id.widget_ram_usage, R.id.widget_battery}) {
            assertNotNull(bitmap(id, view));
        }
        // The system monitor also re-arms on the next whole minute.
        assertAlarm(now, 60000L);
    }

    @Test
    public void switchButtonsActOnTheDeviceAndTheWidgetRedraws() {
        int id = place(Switchs.class, R.layout.widget_switchs);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Start state: Wi-Fi on and Bluetooth off, so the first two clicks must turn Wi-Fi off and
        // Bluetooth on.
        wifi.setWifiEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        broadcast("com.garronex.aiowidgets.widgets.SWITCHES", Switchs.class);
        assertEquals(R.drawable.ic_wifi_on_selector, icon(id, R.id.widget_switch_wifi));

        // Each button's own PendingIntent goes to SwitchUserReceiver; the device's change broadcast redraws.
        click(id, R.id.widget_switch_wifi, WifiManager.WIFI_STATE_CHANGED_ACTION);
        assertFalse(wifi.isWifiEnabled());
        assertEquals(R.drawable.ic_wifi_off_selector, icon(id, R.id.widget_switch_wifi));

        click(id, R.id.widget_switch_bluetooth, BluetoothAdapter.ACTION_STATE_CHANGED);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(R.drawable.ic_bluetooth_on_selector, icon(id, R.id.widget_switch_bluetooth));

        boolean sync = ContentResolver.getMasterSyncAutomatically();
        widgets.getViewFor(id).findViewById(R.id.widget_switch_sync).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(!sync, ContentResolver.getMasterSyncAutomatically());
        // The sync settings change reaches SwitchSyncObserver, which sends the widget's own action.
        SyncSettingsShadow.observer.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
        drain();
        // The icon follows the new setting: a setting that was on shows the off selector.
        assertEquals(sync ? R.drawable.ic_sync_off_selector : R.drawable.ic_sync_on_selector, icon(id, R.id.widget_switch_sync));

        // Starting from normal mode, three presses step through vibrate, silent and back to
        // normal. Each press is checked against the device and the icon.
        int[] ringer = {AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL};
        int[] icons = {R.drawable.ic_audio_vibrate_selector, R.drawable.ic_audio_off_selector, R.drawable.ic_audio_on_selector};
        for (int i = 0; i < 3; i++) {
            click(id, R.id.widget_switch_audio, AudioManager.RINGER_MODE_CHANGED_ACTION);
            assertEquals(ringer[i], audio.getRingerMode());
            assertEquals(icons[i], icon(id, R.id.widget_switch_audio));
        }
    }

    private int place(Class<? extends AppWidgetProvider> provider, int layout) {
        return place(provider, layout, null);
    }

    /** Places the widget and saves its settings as the configure screen does: a saved location, or else the current one. */
    private int place(Class<? extends AppWidgetProvider> provider, int layout, WeatherForecast saved) {
        int id = widgets.createWidget(provider, layout);
        AppWidgetSettings settings = new AppWidgetSettings().setAppWidgetId(id);
        settings.setLocationName("Oslo");
        ExtendedLocationInfo location = LocationJson.createExtended();
        location.setProvider("Europe/Oslo").setEnabled(saved == null)
                .setTimestamp(saved == null ? Long.MIN_VALUE : saved.getUpdatedAt()).setLabel("Oslo");
        settings.setLocation(LocationJson.toJson(location));
        settings.save(app, true);
        return id;
    }

    private int broadcast(String action, Class<?> provider) {
        app.sendBroadcast(new Intent(action).setClass(app, provider));
        return drain();
    }

    /**
     * Runs the AioService category 4 requests the providers started, on the service's own worker.
     * Returns how many forecast requests (category 2 type 11) were started.
     */
    private int drain() {
        // Idling first lets the receivers run and queue their service starts.
        shadowOf(Looper.getMainLooper()).idle();
        int forecastRequests = 0;
        Intent request;
        while ((request = shadowOf(app).getNextStartedService()) != null) {
            // Forecast requests are only counted and never run; only category 4 starts reach a
            // service.
            if (request.getByteExtra("IN_CATEGORY", (byte) 0) == 2 && request.getByteExtra("IN_TYPE", (byte) 0) == 11) {
                forecastRequests++;
            }
            if (request.getByteExtra("IN_CATEGORY", (byte) 0) == 4) {
                // Each category 4 start gets a freshly created AioService with start id 1.
                Robolectric.buildService(AioService.class, request).create().startCommand(0, 1);
                // The worker is found by name among all live threads. Idling its looper finishes
                // queued drawing before drain() returns; if there are several, all are idled.
                for (Thread worker : Thread.getAllStackTraces().keySet()) {
                    if (worker instanceof HandlerThread && worker.getName().equals("AioServiceWidgetsLayer")) {
                        shadowOf(((HandlerThread) worker).getLooper()).idle();
                    }
                }
            }
        }
        return forecastRequests;
    }

    private void click(int id, int view, String deviceBroadcast) {
        widgets.getViewFor(id).findViewById(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        broadcast(deviceBroadcast, Switchs.class);
    }

    private int icon(int id, int view) {
        // The resource id the drawable was created from identifies the icon shown.
        return shadowOf(((ImageView) widgets.getViewFor(id).findViewById(view)).getDrawable()).getCreatedFromResId();
    }

    private Bitmap bitmap(int id, int view) {
        ImageView image = widgets.getViewFor(id).findViewById(view);
        // Null stands for "not drawn" whenever the view holds no bitmap.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    /** The provider's alarm is set (RTC, not waking) for the first minute or quarter hour after the update. */
    private void assertAlarm(long before, long period) {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The trigger must be a multiple of period since the epoch. Example: a draw at 10:00:30
        // with period 60000 gives 10:01:00, which is after before and no later than now plus one
        // period.
        assertEquals(0, alarm.getTriggerAtMs() % period);
        assertTrue(alarm.getTriggerAtMs() > before && alarm.getTriggerAtMs() <= System.currentTimeMillis() + period);
    }

    /** Oslo saved as a location, its forecast fetched from the met.no stand-in and stored as the data layer does. */
    private WeatherForecast fetchOslo() throws Exception {
        // The server is started once per test and reused by later calls.
        if (server == null) {
            server = new MetNoServer(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        }
        Address oslo = new Address(Locale.US);
        oslo.setLatitude(59.913);
        oslo.setLongitude(10.739);
        oslo.setLocality("Oslo");
        oslo.setCountryName("Norway");
        oslo.setCountryCode("NO");
        oslo.setUrl("Europe/Oslo");
        long id = WeatherStoreImpl.findAdapterEntry(app, oslo).getId();
        WeatherForecast forecast = WeatherStoreImpl.loadForecast(app, id);
        // Exactly one forecast must be loaded into the record.
        assertEquals(1, StandInForecasts.load(app, forecast));
        WeatherStoreImpl.updateForecast(app, forecast);
        // The forecast is read back so the caller gets it as stored, including the updatedAt that
        // place() copies.
        return WeatherStoreImpl.loadForecast(app, id);
    }

    private static HourlyWeather firstHour(WeatherForecast forecast) {
        // Hour slots may be null; the first filled one is returned, or null if none is filled.
        for (HourlyWeather hour : forecast.getHourlyForecasts()) {
            if (hour != null) return hour;
        }
        return null;
    }
}
