/*
 * Drives the app's background work by hand for the weather screen tests. runUntil takes every
 * service start the app has queued, hands it to one AioService built on first use, advances the
 * main looper, and repeats until a condition holds or the rounds run out. seed and
 * placeWeatherWidget queue their own requests and rely on runUntil to carry them out, so one host
 * serves a whole test. address builds the Address values seed sends, and hasForecast tells a
 * complete forecast from a partial one.
 */
package com.garronex.aiowidgets.ui.activities.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.view.View;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.data.service.ServiceLauncher;
import com.garronex.aiowidgets.location.model.ExtendedLocationInfo;
import com.garronex.aiowidgets.location.model.LocationJson;
import com.garronex.aiowidgets.location.weather.WeatherForecast;
import com.garronex.aiowidgets.services.AioService;
import com.garronex.aiowidgets.widgets.prefs.AppWidgetSettings;
import com.garronex.aiowidgets.widgets.providers.Weather3x2;
import com.garronex.aiowidgets.widgetupdate.WidgetUpdater;

import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The host's part around the weather screen under Robolectric: runs every service start the app
 * asks for on one AioService, idles the main looper, and seeds saved locations the way the app
 * adds them (AioService category 2 type 3 with an Address).
 */
final class WeatherScreenHost {
    private final Application app;
    /**
     * Built from the first intent and reused, so state the service keeps between requests carries
     * over from one start to the next.
     */
    private ServiceController<AioService> service;
    /**
     * Incremented for each delivered intent so every startCommand gets a new start id.
     */
    private int startId;

    WeatherScreenHost(Application app) {
        this.app = app;
    }

    static Address address(String locality, String country, String code, double lat, double lon, String zone) {
        Address address = new Address(Locale.US);
        address.setLocality(locality);
        address.setCountryName(country);
        address.setCountryCode(code);
        address.setLatitude(lat);
        address.setLongitude(lon);
        // The time-zone id travels in the Address's URL field; this is where seed's requests carry
        // the zone.
        address.setUrl(zone);
        return address;
    }

    /** True once the activity holds a forecast with daily data (not just the stored placeholder). */
    static boolean hasForecast(WeatherActivity activity) {
        WeatherForecast forecast = activity.getForecast();
        // A forecast whose daily array is null, or whose first day is null, counts as not loaded
        // yet.
        return forecast != null && forecast.getDailyForecasts() != null && forecast.getDailyForecasts()[0] != null;
    }

    void seed(Address... addresses) {
        // The data layer runs requests in order on one thread, so later requests see these rows.
        for (Address address : addresses) {
            ServiceLauncher.startAddressRequest(app, false, address, "aiowidgets.Host.SEED");
        }
        // One round with a condition that is always true: delivers every queued address request in
        // order, idles 50 ms and returns.
        runUntil(() -> true, 1);
    }

    /**
     * Places a Weather3x2 widget set to a saved place (its location id, as the configure screen stores it), lets
     * its provider draw it with the forecast it asks for and returns its weather icon.
     */
    View placeWeatherWidget(long locationId, String zone) {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Registers a new widget id bound to Weather3x2 with its layout, as a launcher placing it
        // would.
        int id = widgets.createWidget(Weather3x2.class, R.layout.widget_weather_3x2);
        ExtendedLocationInfo location = LocationJson.createExtended();
        // The zone goes into the provider field and the location id into the timestamp, as the
        // code stores them; enabled is false.
        location.setProvider(zone).setEnabled(false).setTimestamp(locationId);
        AppWidgetSettings settings = new AppWidgetSettings().setAppWidgetId(id);
        settings.setLocation(LocationJson.toJson(location));
        settings.save(app, true);
        // Other tests' widgets may have asked for this place within the 5-minute hold.
        WidgetUpdater.evictLocation(locationId);
        // An explicit broadcast to the provider class, so its onReceive runs for this action.
        app.sendBroadcast(new Intent("com.garronex.aiowidgets.widgets.WEATHER3x2").setClass(app, Weather3x2.class));
        // Waits until the saved location has a positive sample rate, i.e. the provider's update
        // has written back into the widget's settings; then two rounds let the drawing finish.
        runUntil(() -> LocationJson.fromJsonExtended(AppWidgetSettings.load(app, id).getLocation()).getSampleRate() > 0, 300);
        runUntil(() -> false, 2);
        // getViewFor returns the view last applied for this widget id; its icon is what a tap
        // would hit.
        return widgets.getViewFor(id).findViewById(R.id.widget_weather_icon);
    }

    /** Runs started services and the main looper until done holds, for at most rounds x 50 ms. */
    boolean runUntil(BooleanSupplier done, int rounds) {
        for (int i = 0; i < rounds; i++) {
            Intent next;
            // Re-checked after every start, so requests the service queues while handling one are
            // delivered in the same round.
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                if (service == null) {
                    service = Robolectric.buildService(AioService.class, next).create();
                }
                service.withIntent(next).startCommand(0, ++startId);
            }
            // 50 ms of looper time per round; 300 rounds therefore cover up to 15 s of app time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                // Real time for background threads, which the looper idle does not advance.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and reports the condition as not met.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
