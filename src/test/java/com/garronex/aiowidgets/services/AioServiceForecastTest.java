/*
 * Drives AioService end to end for a saved place: the test creates a database entry, starts the
 * service with the intent ServiceLauncher would send, and collects local broadcast replies. The
 * first request fetches from a local MetNoServer reached through the JVM proxy properties and
 * stores the result; the second, made after the server stops, must be answered from the database
 * with the same forecast.
 */
package com.garronex.aiowidgets.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.garronex.aiowidgets.data.database.WeatherStoreImpl;
import com.garronex.aiowidgets.data.service.ServiceLauncher;
import com.garronex.aiowidgets.location.weather.WeatherForecast;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.metno.MetNoServer;

@RunWith(RobolectricTestRunner.class)
public class AioServiceForecastTest {
    private static final String FILTER = "aiowidgets.WeatherReceiver.ACTION";
    /**
     * Copy-on-write, so the receiver can append while awaitReply iterates without a
     * ConcurrentModificationException.
     */
    private final List<Intent> replies = new CopyOnWriteArrayList<>();
    private MetNoServer server;

    @Before
    public void setUp() throws Exception {
        server = new MetNoServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The server's own port is read back so plain HTTP requests from the app are proxied to
        // it.
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void savedLocationForecastIsFetchedStoredAndThenServedFromTheDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A place no other test stores a forecast for: the database outlives each test.
        Address tromso = new Address(Locale.US);
        tromso.setLatitude(69.649);
        tromso.setLongitude(18.956);
        tromso.setLocality("Tromsø");
        tromso.setCountryName("Norway");
        tromso.setCountryCode("NO");
        tromso.setUrl("Europe/Oslo");
        // The adapter entry's id keys both the service request and the stored forecast.
        long id = WeatherStoreImpl.findAdapterEntry(app, tromso).getId();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                replies.add(intent);
            }
        }, new IntentFilter(FILTER));

        ServiceLauncher.startIdRequest(app, false, id, FILTER);
        // Under Robolectric startService only records the intent, so the test fetches it and
        // builds the service by hand.
        Intent request = shadowOf(app).getNextStartedService();
        ServiceController<AioService> service = Robolectric.buildService(AioService.class, request).create().startCommand(0, 1);

        // Reply type 7 marks a freshly fetched forecast and type 6, below, one read from the
        // database; status 1 is success.
        Intent fetched = awaitReply((byte) 7);
        assertEquals(1, fetched.getByteExtra("OUT_STATUS", (byte) 0));
        WeatherForecast forecast = fetched.getParcelableExtra("OUT_DATA");
        // getValidUntil is expected to equal the entry id, and getStartsAt to lie in the future.
        assertEquals(id, forecast.getValidUntil());
        assertTrue(forecast.getStartsAt() > System.currentTimeMillis());
        assertNotNull(forecast.getDailyForecasts()[0]);
        // Reading straight from WeatherStoreImpl shows the fetch was persisted, including hourly
        // data.
        WeatherForecast stored = WeatherStoreImpl.loadForecast(app, id);
        assertEquals(forecast.getStartsAt(), stored.getStartsAt());
        assertNotNull(stored.getHourlyForecasts());

        // Within its validity the forecast comes from the database: the stand-in is gone.
        server.stop();
        replies.clear();
        // withIntent reuses the same service instance, and start ID 2 marks this as a second
        // command.
        service.withIntent(request).startCommand(0, 2);
        Intent cached = awaitReply((byte) 6);
        assertEquals(1, cached.getByteExtra("OUT_STATUS", (byte) 0));
        assertEquals(forecast.getStartsAt(), ((WeatherForecast) cached.getParcelableExtra("OUT_DATA")).getStartsAt());
    }

    private Intent awaitReply(byte type) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // Idling the main looper in 50 ms steps lets LocalBroadcastManager deliver queued
            // replies, and the short real sleep leaves time for the service's background work; 500
            // rounds bound the wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Intent reply : replies) {
                if (reply.getByteExtra("OUT_TYPE", (byte) 0) == type) {
                    return reply;
                }
            }
            Thread.sleep(20);
        }
        fail("no reply of type " + type);
        // Never reached, because fail throws an AssertionError.
        return null;
    }
}
