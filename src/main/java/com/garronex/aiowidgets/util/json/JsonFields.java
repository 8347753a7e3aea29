/*
 * Reads go through isNull first, so a missing key and an explicit JSON null both give the default.
 * The opt and put wrappers only forward to the get and put methods.
 */
package com.garronex.aiowidgets.util.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject fields with defaults. A value equal to its default is not written, and a missing key
 * reads back as the default (null for strings), so the two round-trip.
 */
public final class JsonFields {

    public static short getShort(JSONObject json, String key, short defaultValue) {
        // Any other value is read as an int and cast, so a stored 40000 reads back as -25536.
        return json.isNull(key) ? defaultValue : (short) json.optInt(key, defaultValue);
    }

    public static String getString(JSONObject json, String key) {
        // A non-string value comes back as its string form, so 5 gives "5".
        return json.isNull(key) ? null : json.optString(key);
    }

    public static void putShort(JSONObject json, String key, short value, int defaultValue) throws JSONException {
        // Both arguments widen to long, so the short is compared with the int default as numbers.
        put(json, key, value, defaultValue);
    }

    public static void putString(JSONObject json, String key, String value) throws JSONException {
        put(json, key, value);
    }

    public static short optShort(JSONObject json, String key, short defaultValue) {
        return getShort(json, key, defaultValue);
    }

    public static long optLong(JSONObject json, String key, long defaultValue) {
        return json.isNull(key) ? defaultValue : json.optLong(key, defaultValue);
    }

    public static boolean optBoolean(JSONObject json, String key, boolean defaultValue) {
        // It skips isNull; optBoolean gives the default for a missing key or a value it cannot
        // read as a boolean.
        return json.optBoolean(key, defaultValue);
    }

    public static String optString(JSONObject json, String key) {
        return getString(json, key);
    }

    public static void put(JSONObject json, String key, long value, long defaultValue) throws JSONException {
        if (value != defaultValue) {
            json.put(key, value);
        }
    }

    public static void put(JSONObject json, String key, boolean value) throws JSONException {
        // Booleans have no default and are always written.
        json.put(key, value);
    }

    public static void put(JSONObject json, String key, String value) throws JSONException {
        if (value != null) {
            json.put(key, value);
        }
    }
}
