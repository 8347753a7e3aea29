/*
 * Converts location records to and from JSON strings that use short keys: "l" keys for basic
 * fields and "w" keys for extended ones. fromJson and fromJsonExtended parse the text once and
 * fill a fresh record through readBasicFields, and through readExtendedFields for the extended
 * form. Both return null on empty input or a JSONException instead of throwing. toJson writes
 * every field of an extended record, passing a per-field sentinel to JsonFields.put, and
 * createExtended hands out empty extended records to code outside the package.
 */
package com.garronex.aiowidgets.location.model;

import android.text.TextUtils;

import com.garronex.aiowidgets.util.json.JsonFields;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationJson {
    public static LocationInfo fromJson(String json) {
        // TextUtils.isEmpty is true for both null and "", so either one returns null without
        // attempting a parse.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // The JSONObject is built inside the try, so malformed text such as "{" throws
            // JSONException. The new record is then dropped and null is returned, never a partly
            // filled record.
            LocationInfoImpl data = new LocationInfoImpl();
            readBasicFields(new JSONObject(json), data);
            return data;
        } catch (JSONException e) {
            return null;
        }
    }

    public static ExtendedLocationInfo fromJsonExtended(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // One parse is shared by both readers, with basic fields read first and extended ones
            // second. Given the fallbacks passed in, "{}" yields a record with active false,
            // interval 0, timestamp Long.MIN_VALUE, extended shorts at -32768 and extended longs
            // at Long.MIN_VALUE.
            JSONObject obj = new JSONObject(json);
            ExtendedLocationInfoImpl data = new ExtendedLocationInfoImpl();
            readBasicFields(obj, data);
            readExtendedFields(obj, data);
            return data;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The only factory here that gives an extended record without JSON, since
     * ExtendedLocationInfoImpl is package-private. Its fields start at Java defaults, except
     * timestamp, which starts at Long.MIN_VALUE.
     */
    public static ExtendedLocationInfo createExtended() { return new ExtendedLocationInfoImpl(); }

    /**
     * A null record gives null, and a JSONException while building the object also gives null
     * rather than propagating.
     */
    public static String toJson(ExtendedLocationInfo info) {
        if (info == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject();
            JsonFields.put(obj, "la", info.getTimestamp(), -1L);
            JsonFields.put(obj, "lb", info.isEnabled());
            JsonFields.put(obj, "lc", info.getProvider());
            JsonFields.put(obj, "le", info.getInterval(), 0L);
            JsonFields.put(obj, "ld", info.getLabel());
            JsonFields.put(obj, "l0", info.getFixTime(), Long.MIN_VALUE);
            JsonFields.put(obj, "wa", info.isActive());
            // The short getters widen to int here, so their sentinels are int literals. -32768
            // equals Short.MIN_VALUE.
            JsonFields.put(obj, "wb", info.getSampleRate(), -1);
            JsonFields.put(obj, "wc", info.getGain(), -32768);
            JsonFields.put(obj, "wd", info.getMaxRetries(), -32768);
            JsonFields.put(obj, "we", info.getTimeoutSeconds(), -32768);
            JsonFields.put(obj, "wf", info.getMaxAge(), Long.MIN_VALUE);
            JsonFields.put(obj, "wg", info.getMinDistance(), -1);
            JsonFields.put(obj, "wh", info.getMaxSpeed(), -32768);
            JsonFields.put(obj, "wi", info.getMinInterval(), -32768);
            JsonFields.put(obj, "wj", info.getExpiry(), Long.MIN_VALUE);
            JsonFields.put(obj, "wk", info.getSpeedLimit(), -1);
            JsonFields.put(obj, "wl", info.getGpsMode(), -32768);
            JsonFields.put(obj, "wm", info.getNetworkMode(), -32768);
            JsonFields.put(obj, "wn", info.getWindowSize(), Long.MIN_VALUE);
            JsonFields.put(obj, "wo", info.getThresholdA(), -1);
            JsonFields.put(obj, "wp", info.getLevelB(), -32768);
            JsonFields.put(obj, "wq", info.getLevelC(), -32768);
            JsonFields.put(obj, "wr", info.getDeadline(), Long.MIN_VALUE);
            JsonFields.put(obj, "ws", info.getQuality(), -1);
            JsonFields.put(obj, "wt", info.getOffset(), -32768);
            JsonFields.put(obj, "wu", info.getOffsetY(), -32768);
            JsonFields.put(obj, "wv", info.getLatencyA(), Long.MIN_VALUE);
            JsonFields.put(obj, "ww", info.getLatencyB(), Long.MIN_VALUE);
            JsonFields.put(obj, "wx", info.getOffsetZ(), -32768);
            JsonFields.put(obj, "wy", info.getPriority(), -32768);
            JsonFields.put(obj, "wz", info.getPowerLevel(), -32768);
            JsonFields.put(obj, "w0", info.getSamplePeriod(), -32768);
            JsonFields.put(obj, "w1", info.getSignalLevel(), -32768);

            // JSONObject.toString produces compact single-line text, the form fromJsonExtended
            // parses.
            return obj.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The order of these calls does not matter, because each one reads only its own key. Missing
     * long keys fall back to Long.MIN_VALUE, except "le", which falls back to 0, and a missing
     * "lb" falls back to false.
     */
    private static void readBasicFields(JSONObject obj, LocationInfoImpl data) throws JSONException {
        data.setTimestamp(JsonFields.optLong(obj, "la", Long.MIN_VALUE));
        data.setLabel(JsonFields.optString(obj, "ld"));
        data.setEnabled(JsonFields.optBoolean(obj, "lb", false));
        data.setProvider(JsonFields.optString(obj, "lc"));
        data.setInterval(JsonFields.optLong(obj, "le", 0L));
        data.setFixTime(JsonFields.optLong(obj, "l0", Long.MIN_VALUE));
    }

    /**
     * Mixes set* and with* calls because the void setters have no with* twin, and both assign
     * directly. Short keys fall back to -32768 (Short.MIN_VALUE), long keys fall back to
     * Long.MIN_VALUE, and "wa" falls back to false.
     */
    private static void readExtendedFields(JSONObject obj, ExtendedLocationInfoImpl data) throws JSONException {
        data.setActive(JsonFields.optBoolean(obj, "wa", false));
        // For example, {"wb":250} gives sampleRate 250, while gain, from the missing "wc", becomes
        // -32768.
        data.withSampleRate(JsonFields.optShort(obj, "wb", (short) -32768));
        data.withGain(JsonFields.optShort(obj, "wc", (short) -32768));
        data.withMaxRetries(JsonFields.optShort(obj, "wd", (short) -32768));
        data.withTimeoutSeconds(JsonFields.optShort(obj, "we", (short) -32768));
        data.withMaxAge(JsonFields.optLong(obj, "wf", Long.MIN_VALUE));
        data.setMinDistance(JsonFields.optShort(obj, "wg", (short) -32768));
        data.withMaxSpeed(JsonFields.optShort(obj, "wh", (short) -32768));
        data.withMinInterval(JsonFields.optShort(obj, "wi", (short) -32768));
        data.withExpiry(JsonFields.optLong(obj, "wj", Long.MIN_VALUE));
        data.setSpeedLimit(JsonFields.optShort(obj, "wk", (short) -32768));
        data.withGpsMode(JsonFields.optShort(obj, "wl", (short) -32768));
        data.withNetworkMode(JsonFields.optShort(obj, "wm", (short) -32768));
        data.withWindowSize(JsonFields.optLong(obj, "wn", Long.MIN_VALUE));
        data.setThresholdA(JsonFields.optShort(obj, "wo", (short) -32768));
        data.withLevelB(JsonFields.optShort(obj, "wp", (short) -32768));
        data.withLevelC(JsonFields.optShort(obj, "wq", (short) -32768));
        data.withDeadline(JsonFields.optLong(obj, "wr", Long.MIN_VALUE));
        data.setQuality(JsonFields.optShort(obj, "ws", (short) -32768));
        data.withOffset(JsonFields.optShort(obj, "wt", (short) -32768));
        data.withOffsetY(JsonFields.optShort(obj, "wu", (short) -32768));
        data.withLatencyA(JsonFields.optLong(obj, "wv", Long.MIN_VALUE));
        // Uses setLatencyB because there is no withLatencyB; the stored value is the same either
        // way.
        data.setLatencyB(JsonFields.optLong(obj, "ww", Long.MIN_VALUE));
        data.withOffsetZ(JsonFields.optShort(obj, "wx", (short) -32768));
        data.withPriority(JsonFields.optShort(obj, "wy", (short) -32768));
        data.withPowerLevel(JsonFields.optShort(obj, "wz", (short) -32768));
        data.withSamplePeriod(JsonFields.optShort(obj, "w0", (short) -32768));
        data.setSignalLevel(JsonFields.optShort(obj, "w1", (short) -32768));
    }
}
