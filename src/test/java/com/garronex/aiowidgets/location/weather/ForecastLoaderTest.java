/*
 * Exercises ForecastLoader two ways: parsing a fixed forecast feed directly through
 * ForecastXmlHandler, and fetching over HTTP from a local HttpServer that the JVM proxy properties
 * route requests to. The server answers forecast and sunrise paths with separate status codes, so
 * each test can check how the loader's return code depends on both.
 */
package com.garronex.aiowidgets.location.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForecastLoaderTest {
    /**
     * Two point temperatures three hours apart, plus a six-hour and a one-hour precipitation span
     * both ending at the later point, feed the interpolation test.
     */
    private static final String FORECAST = "<weatherdata><product>"
            + "<time from='2026-01-10T05:00:00Z' to='2026-01-10T05:00:00Z'><location><temperature value='10.0'/></location></time>"
            + "<time from='2026-01-10T08:00:00Z' to='2026-01-10T08:00:00Z'><location><temperature value='16.0'/></location></time>"
            + "<time from='2026-01-10T02:00:00Z' to='2026-01-10T08:00:00Z'><location><precipitation value='6.0'/><symbol number='3'/></location></time>"
            + "<time from='2026-01-10T07:00:00Z' to='2026-01-10T08:00:00Z'><location><precipitation value='0.5'/><symbol number='9'/></location></time>"
            + "</product></weatherdata>";
    private static final String ASTRO = "<astrodata><time date='2026-01-10'><location>"
            + "<sun rise='2026-01-10T08:00:00Z' set='2026-01-10T16:00:00Z'/><moon phase='Full moon'/></location></time></astrodata>";

    private HttpServer server;

    @After
    public void tearDown() {
        // Clearing the proxy properties keeps later tests in the same JVM from being routed to a
        // stopped server.
        if (server != null) server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void hourSlotsAreInterpolatedAndShorterSpansWin() throws Exception {
        WeatherForecast forecast = new WeatherForecast().setTimeZone("GMT");
        ForecastXmlHandler.parse(new ByteArrayInputStream(FORECAST.getBytes(StandardCharsets.UTF_8)), forecast);
        HourlyWeather[] hours = forecast.getHourlyForecasts();

        assertEquals(20260110L, forecast.getObservedAt());
        assertNull(hours[4]); // leading hours without a temperature are dropped
        assertEquals(100, hours[5].getTemp());
        // With the zone set to GMT the index is the hour of day: hours 6 and 7 lie between 10.0 at
        // hour 5 and 16.0 at hour 8, so steps of 2.0 give 12.0 and 14.0, stored times ten.
        assertEquals(120, hours[6].getTemp());
        assertEquals(140, hours[7].getTemp());
        assertEquals(160, hours[8].getTemp());
        assertEquals(10, hours[7].getPrecipitation()); // 6 mm over 6 h, stored x10 per hour
        assertEquals(5, hours[8].getPrecipitation()); // the 1 h series replaces the 6 h one
        assertEquals(9, hours[8].getConditionCode());
    }

    @Test
    public void onlyStatus200Or203Count() throws Exception {
        // A 203 forecast reply counts as success (1), but a 304 with no body gives 4 even though
        // sunrise succeeds.
        assertEquals(1, fetch(203, 200));
        assertEquals(4, fetch(304, 200));
    }

    @Test
    public void sunriseFailureFailsTheFetch() throws Exception {
        assertEquals(1, fetch(200, 200));
        assertEquals(4, fetch(200, 500));
    }

    private int fetch(int forecastStatus, int sunStatus) throws Exception {
        if (server != null) server.stop(0);
        // Port 0 lets the system pick a free port, which is read back below for the proxy setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The server sees every proxied request, so it tells the two services apart by the
            // sunrise path segment.
            boolean sun = ex.getRequestURI().getPath().contains("/sunrise/");
            int status = sun ? sunStatus : forecastStatus;
            byte[] body = (sun ? ASTRO : FORECAST).getBytes(StandardCharsets.UTF_8);
            // For 304 a length of -1 tells HttpServer to send no body, and the write below is
            // skipped to match.
            ex.sendResponseHeaders(status, status == 304 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                if (status != 304) out.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));

        WeatherForecast forecast = new WeatherForecast().setTimeZone("GMT").setUpdatedAt(1L)
                .setLatitude2(59.9).setLongitude2(10.7);
        return ForecastLoader.loadForecast(RuntimeEnvironment.getApplication(), forecast);
    }
}
