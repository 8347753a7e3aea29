/*
 * Tests place lookups through AioService: a name search, reverse geocoding of a reported position,
 * and the reply when location is switched off. Each test asks LocationRequests to start the
 * service, then send builds it from the recorded intent and waits, idling the main looper, for a
 * local broadcast whose request id matches. Lookups go over HTTP to a local MetNoServer via the
 * JVM proxy properties.
 */
package com.garronex.aiowidgets.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.garronex.aiowidgets.location.LocationRequests;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowLocationManager;

import standin.metno.MetNoServer;

/**
 * Places through AioService category 1, as LocationFragment sends them. Robolectric's platform
 * Geocoder is there but finds nothing, which the code takes as the answer; here the device has none
 * (Geocoder.isPresent() false), so the code falls back to Nominatim, played by the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AioServicePlacesTest {
    private static final String FILTER = "aiowidgets.LocationsFragment.ACTION";
    /**
     * Copy-on-write lets send remove a matched reply while iterating and the receiver add new
     * ones.
     */
    private final List<Intent> replies = new CopyOnWriteArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private MetNoServer server;

    @Before
    public void setUp() throws Exception {
        server = new MetNoServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        ShadowGeocoder.setIsPresent(false);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                replies.add(intent);
            }
        }, new IntentFilter(FILTER));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("http.proxyHost");
        // Clearing the proxy properties keeps other tests from routing to the stopped server.
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void namesAreFoundWithTheirTimeZones() throws Exception {
        // Each pair is a search name and the time zone ID expected in the found Address's URL
        // field.
        String[][] places = {{"Paris", "Europe/Paris"}, {"Denver", "America/Denver"},
                {"Perth", "Australia/Perth"}, {"Novosibirsk", "Asia/Novosibirsk"}};
        for (int i = 0; i < places.length; i++) {
            // The loop index doubles as request id, so each reply is matched to its own search.
            LocationRequests.startRequestWithString(app, places[i][0], false, i, FILTER);
            Intent reply = send(i);
            assertEquals(1, reply.getByteExtra("OUT_STATUS", (byte) 0));
            ArrayList<Address> found = reply.getParcelableArrayListExtra("OUT_DATA");
            // Exactly one match per name is expected, carrying the locality and zone.
            assertEquals(1, found.size());
            assertEquals(places[i][0], found.get(0).getLocality());
            assertEquals(places[i][1], found.get(0).getUrl());
        }

        // A misspelt name finds nothing: status 1 with no list, which the screens show as not found.
        LocationRequests.startRequestWithString(app, "Parris", false, 9, FILTER);
        Intent none = send(9);
        assertEquals(1, none.getByteExtra("OUT_STATUS", (byte) 0));
        assertFalse(none.hasExtra("OUT_DATA"));
    }

    @Test
    public void currentPositionIsReverseGeocodedToTheNearestPlace() throws Exception {
        // Coordinates away from Perth's centre; the test expects reverse geocoding to name Perth
        // as the nearest place.
        Location fremantle = new Location(LocationManager.GPS_PROVIDER);
        fremantle.setLatitude(-32.056);
        fremantle.setLongitude(115.745);
        fremantle.setTime(System.currentTimeMillis());

        // No name is given, so the service must obtain the device position, which send reports
        // while waiting.
        LocationRequests.startRequest(app, false, 1, FILTER);
        Intent reply = send(1, fremantle);

        assertEquals(1, reply.getByteExtra("OUT_STATUS", (byte) 0));
        Address address = reply.getParcelableExtra("OUT_DATA");
        assertEquals("Perth", address.getLocality());
        assertEquals("Australia/Perth", address.getUrl());
    }

    @Test
    public void locationOffGivesStatus4() throws Exception {
        // With location disabled the request cannot get a position, and the expected status is 4.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);

        LocationRequests.startRequest(app, false, 1, FILTER);

        assertEquals(4, send(1).getByteExtra("OUT_STATUS", (byte) 0));
    }

    private Intent send(long requestId) throws InterruptedException {
        return send(requestId, null);
    }

    /** Starts AioService with the request the app sent; a position is reported while it waits. */
    private Intent send(long requestId, Location position) throws InterruptedException {
        // Robolectric only records startService, so the recorded intent is used to create the
        // service and deliver one start command.
        Robolectric.buildService(AioService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Up to 600 rounds of 50 ms looper idling plus a 20 ms sleep bound the wait before
        // failing.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Intent reply : replies) {
                // Replies for all requests share one receiver, so they are told apart by
                // OUT_REQUEST_ID; the match is removed so the list stays small.
                if (reply.getLongExtra("OUT_REQUEST_ID", -1) == requestId) {
                    replies.remove(reply);
                    return reply;
                }
            }
            if (position != null) {
                // Reporting every round means the fix reaches the service whenever it starts
                // listening, not only if it was already registered.
                locations.simulateLocation(position);
            }
            Thread.sleep(20);
        }
        fail("no reply to request " + requestId);
        return null;
    }
}
