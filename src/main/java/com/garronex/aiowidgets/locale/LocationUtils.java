/*
 * Holds location helpers: checking whether GPS or network location is enabled, computing haversine
 * distances, comparing distances against a one-kilometre tolerance, and turning a WeatherForecast
 * into a LocationEntry.
 */
package com.garronex.aiowidgets.locale;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import com.garronex.aiowidgets.data.objects.LocationEntry;
import com.garronex.aiowidgets.location.weather.WeatherForecast;
import com.garronex.aiowidgets.numbers.NumberUtils;

public final class LocationUtils {
    /**
     * False when the LocationManager service is unavailable; otherwise true if either the GPS or
     * the network provider is enabled.
     */
    public static boolean isLocationEnabled(final Context context) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Haversine great-circle distance on a sphere of radius 6371 km. Each coordinate first goes
     * through NumberUtils.round with 3.0, so tiny coordinate differences may vanish. Example: one
     * degree of latitude along a meridian gives 6371·π/180 ≈ 111.19 km.
     */
    public static double distanceKm(final double latA, final double lonA, final double latB, final double lonB) {
        // earth's radius
        final double r = 6371d;
        final double roundedLatA = NumberUtils.round(latA, 3.0d);
        final double roundedLonA = NumberUtils.round(lonA, 3.0d);
        final double roundedLatB = NumberUtils.round(latB, 3.0d);
        final double roundedLonB = NumberUtils.round(lonB, 3.0d);
        final double latDistance = toRadians(roundedLatB - roundedLatA);
        final double lonDistance = toRadians(roundedLonB - roundedLonA);
        final double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2) +
                Math.cos(toRadians(roundedLatA)) * Math.cos(toRadians(roundedLatB)) * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        final double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        return (r * c);
    }

    /**
     * True when either limit is exceeded, so the effective threshold is the smaller of 1 km and
     * the time-sensitive distance. Example: 0.7 km with a time-sensitive limit of 0.5 gives true.
     */
    public static boolean exceedsThreshold(final double distanceKm, final double timeSensitiveDistanceKm) {
        return (distanceKm > TOLERABLE_ERROR_KM || distanceKm > timeSensitiveDistanceKm);
    }

    /**
     * Simple comparison between location and address using distance measured in kilometers.
     */
    public static boolean isFarFromAddress(final Address address, final Location location) {
        // A missing address or location counts as far, so callers treat it the same as a move
        // beyond the tolerance.
        boolean result = (address == null || location == null);

        if (!result) {
            final double distance = distanceKm(
                    location.getLatitude(),
                    location.getLongitude(),
                    address.getLatitude(),
                    address.getLongitude());

            result = (distance > TOLERABLE_ERROR_KM);
        }

        return result;
    }

    public static LocationEntry toLocationEntry(final WeatherForecast entry) {
        LocationEntry result = null;

        // Builds an entry when the forecast is complete or its update time is the Long.MIN_VALUE
        // marker, with code -1, the forecast's locale as name and its time zone as country.
        if (entry != null && (entry.isComplete() || entry.getUpdatedAt() == Long.MIN_VALUE)) {
            result = new LocationEntry()
                    .setCode((short) -1)
                    .setTimestamp(entry.getUpdatedAt())
                    .setName(entry.getLocale())
                    .setCountry(entry.getTimeZone());
        }

        return result;
    }

    private static double toRadians(final double degrees) {
        return (Math.PI * degrees) / 180.0f;
    }

    private static final double TOLERABLE_ERROR_KM = 1.0d;
}
