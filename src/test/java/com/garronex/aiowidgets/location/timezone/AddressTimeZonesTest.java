/*
 * Checks that AddressTimeZones.setTimeZoneUrl puts a time zone ID into an Address's URL field from
 * its country code and coordinates, using Robolectric so a real Application context and the
 * Address class are available.
 */
package com.garronex.aiowidgets.location.timezone;

import static org.junit.Assert.assertEquals;

import android.location.Address;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddressTimeZonesTest {

    /** Zones from the tilecode tree's own leaves, and the longitude band where it has no zone. */
    @Test
    public void treeIndexesNameTheirZones() {
        assertEquals("Australia/Melbourne", zoneAt("AU", -37.81, 144.96));
        assertEquals("Australia/Sydney", zoneAt("AU", -33.87, 151.21));
        assertEquals("Australia/Hobart", zoneAt("AU", -42.88, 147.33));
        assertEquals("Pacific/Fiji", zoneAt(null, -18.14, 178.44));
        // With no country and no named zone for the point, the expected result is a plain GMT
        // offset rather than a region ID.
        assertEquals("GMT+07:00", zoneAt(null, -50.0, 100.0));
    }

    private static String zoneAt(String country, double latitude, double longitude) {
        Address address = new Address(Locale.US);
        address.setCountryCode(country);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return AddressTimeZones.setTimeZoneUrl(RuntimeEnvironment.getApplication(), address).getUrl();
    }
}
