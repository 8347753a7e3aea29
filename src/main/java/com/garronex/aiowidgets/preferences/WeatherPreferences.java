/*
 * Reads the temperature, wind speed and precipitation unit choices from the default
 * SharedPreferences as integers. Each setting has a key and default loaded from resources and
 * cached lazily in static fields under its own lock. The fragment getters share the same cached
 * key, so whichever path runs first fills it. Values are stored as strings and parsed on every
 * read.
 */
package com.garronex.aiowidgets.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.garronex.aiowidgets.R;

public final class WeatherPreferences {
    private static String temperatureKey;
    private static String temperatureDefault;
    private static String windspeedKey;
    private static String windspeedDefault;
    private static String precipitationKey;
    private static String precipitationDefault;
    private static final Object temperatureLock = new Object();
    private static final Object windspeedLock = new Object();
    private static final Object precipitationLock = new Object();

    /**
     * Needs an attached fragment to resolve the resource; the cached result is reused by
     * getTemperatureUnit.
     */
    public static String getTemperatureKey(PreferenceFragment frag) {
        synchronized (temperatureLock) {
            if (temperatureKey == null)
                temperatureKey = frag.getString(R.string.prefs_weather_data_temperature_unit_key);
            return temperatureKey;
        }
    }

    public static String getWindspeedKey(PreferenceFragment frag) {
        synchronized (windspeedLock) {
            if (windspeedKey == null)
                windspeedKey = frag.getString(R.string.prefs_weather_data_windspeed_unit_key);
            return windspeedKey;
        }
    }

    public static String getPrecipitationKey(PreferenceFragment frag) {
        synchronized (precipitationLock) {
            if (precipitationKey == null)
                precipitationKey = frag.getString(R.string.prefs_weather_data_precipitation_unit_key);
            return precipitationKey;
        }
    }

    public static int getTemperatureUnit(Context context) {
        final Resources res = context.getResources();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        synchronized (temperatureLock) {
            if (temperatureKey == null)
                temperatureKey = res.getString(R.string.prefs_weather_data_temperature_unit_key);
            // A null field marks the default as not yet loaded, so it is read from resources only
            // once.
            if (temperatureDefault == null)
                temperatureDefault = res.getString(R.string.prefs_weather_data_temperature_unit_default);
            // Parses the stored string, so "1" gives 1; a non-numeric stored or default value
            // throws NumberFormatException while the lock is held.
            return Integer.parseInt(prefs.getString(temperatureKey, temperatureDefault));
        }
    }

    public static int getWindspeedUnit(Context context) {
        final Resources res = context.getResources();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        synchronized (windspeedLock) {
            if (windspeedKey == null)
                windspeedKey = res.getString(R.string.prefs_weather_data_windspeed_unit_key);
            if (windspeedDefault == null)
                windspeedDefault = res.getString(R.string.prefs_weather_data_windspeed_unit_default);
            // Follows the same flow as the temperature unit, using the wind speed key and default.
            return Integer.parseInt(prefs.getString(windspeedKey, windspeedDefault));
        }
    }

    public static int getPrecipitationUnit(Context context) {
        final Resources res = context.getResources();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        synchronized (precipitationLock) {
            if (precipitationKey == null)
                precipitationKey = res.getString(R.string.prefs_weather_data_precipitation_unit_key);
            if (precipitationDefault == null)
                precipitationDefault = res.getString(R.string.prefs_weather_data_precipitation_unit_default);
            // Follows the same flow for precipitation; each unit has its own lock, so reads of
            // different units do not block each other.
            return Integer.parseInt(prefs.getString(precipitationKey, precipitationDefault));
        }
    }
}
