/*
 * Holds the settings of one app widget as nine short values, three strings and a widget id, and
 * stores them in the "AppWidgetSettings" shared preferences file. The settings are kept as a
 * compact JSON string under the decimal widget id, with an optional save time in milliseconds
 * under "T" plus that id. A static cache for the whole process sits in front of the preferences:
 * save puts the instance into it, load returns the cached instance when one exists, and delete
 * clears the cache entry and both preference keys. The WidgetPrefs interface methods forward to
 * fluent setters and plain getters. The object can also travel in a Parcel as an int array
 * followed by a string array. Errors from preferences, JSON or the cache are reported through
 * AnalyticsTracker instead of being thrown.
 */
package com.garronex.aiowidgets.widgets.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.garronex.aiowidgets.network.AnalyticsTracker;
import com.garronex.aiowidgets.util.json.JsonFields;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All Widget settings for All in One Widgets app
 *
 */
public final class AppWidgetSettings
        implements Parcelable, WidgetPrefs {

    /**
     * Android uses this to rebuild instances from a Parcel; it ends in the Parcel constructor
     * below.
     */
    public static final Creator CREATOR = new AppWidgetSettingsCreator();
    /**
     * Keyed by widget id and filled only by save. load returns these same objects rather than
     * copies, so a change made to a loaded instance is seen by later loads in this process even
     * before it is saved.
     */
    private static final SparseArray settingsCache = new SparseArray();
    /**
     * -1 is the starting value of every short field, and parseJson and toJson pass it to
     * JsonFields as the default.
     */
    private short style = -1;
    private short shape = -1;
    private short display = -1;
    private short colorSum = -1;
    private short colorStyleSum = -1;
    private short textEffect = -1;
    private short font = -1;
    private short textColor = -1;
    private short background = -1;
    private String label = null;
    private String tag = null;
    private String extraData = null;
    /**
     * Not part of the JSON; load sets it from its argument, and it keys both the cache and the
     * preference entries.
     */
    private int widgetId;

    /**
     * Each WidgetPrefs setter from here on delegates to one fluent setter: format goes to
     * background, unit to textColor, style to font, mode to textEffect, fontSize to colorStyleSum,
     * textColor to colorSum, iconSize to display, padding to shape and updateInterval to style.
     */
    @Override
    public WidgetPrefs setFormat(short value) {
        return setBackground(value);
    }

    @Override
    public WidgetPrefs setUnit(short value) {
        return withTextColor(value);
    }

    @Override
    public WidgetPrefs setStyle(short value) {
        return setFont(value);
    }

    @Override
    public WidgetPrefs setMode(short value) {
        return setTextEffect(value);
    }

    @Override
    public WidgetPrefs setFontSize(short value) {
        return setColorsStyle(value);
    }

    @Override
    public WidgetPrefs setTextColor(short value) {
        return setColors(value);
    }

    @Override
    public WidgetPrefs setIconSize(short value) {
        return setDisplay(value);
    }

    @Override
    public WidgetPrefs setPadding(short value) {
        return setShape(value);
    }

    @Override
    public WidgetPrefs setUpdateInterval(short value) {
        return withStyle(value);
    }

    public AppWidgetSettings() {
    }

    /**
     * Must read in the same order writeToParcel writes: ten ints, then three strings. A null
     * Parcel leaves every default in place, with widget id 0.
     */
    public AppWidgetSettings(Parcel in) {
        if (in != null) {
            // The length must equal the ten values written by writeToParcel, because readIntArray
            // fills an array of an existing size.
            int[] ints = new int[10];
            in.readIntArray(ints);

            widgetId = ints[0];
            // The shorts were widened to int when written, so the cast restores them.
            style = (short) ints[1];
            shape = (short) ints[2];
            display = (short) ints[3];
            colorSum = (short) ints[4];
            colorStyleSum = (short) ints[5];
            textEffect = (short) ints[6];
            font = (short) ints[7];
            textColor = (short) ints[8];
            background = (short) ints[9];

            String[] strings = new String[3];
            in.readStringArray(strings);
            label = strings[0];
            tag = strings[1];
            extraData = strings[2];
        }
    }

    /**
     * Return the timestamp of the last time settings were saved
     */
    public static long getTimestamp(Context context, int widgetId) {
        // Stays 0 when no timestamp was ever saved or when reading fails.
        long ret = 0;

        try {
            // This key is written only by save(context, true).
            ret = context.getSharedPreferences("AppWidgetSettings", Context.MODE_PRIVATE)
                    .getLong("T" + Integer.toString(widgetId), 0);
        } catch (Exception ex) {
            AnalyticsTracker.sendException(context, ex);
        }

        return ret;
    }

    public final int getAppWidgetId() {
        return widgetId;
    }

    public final AppWidgetSettings setAppWidgetId(int widgetId) {
        this.widgetId = widgetId;
        return this;
    }

    @Override
    public final String getConfig() {
        return extraData;
    }

    @Override
    public final void setConfig(String value) {
        extraData = value;
    }

    @Override
    public final short getFontSize() {
        return style;
    }

    public final AppWidgetSettings withStyle(short value) {
        style = value;
        return this;
    }

    @Override
    public final short getTextColor() {
        return shape;
    }

    public final AppWidgetSettings setShape(short value) {
        shape = value;
        return this;
    }

    @Override
    public final short getIconSize() {
        return display;
    }

    public final AppWidgetSettings setDisplay(short value) {
        display = value;
        return this;
    }

    @Override
    public final short getPadding() {
        return colorSum;
    }

    public final AppWidgetSettings setColors(short value) {
        colorSum = value;
        return this;
    }

    @Override
    public final short getUpdateInterval() {
        return colorStyleSum;
    }

    public final AppWidgetSettings setColorsStyle(short value) {
        colorStyleSum = value;
        return this;
    }

    @Override
    public final short getMode() {
        return textEffect;
    }

    public final AppWidgetSettings setTextEffect(short value) {
        textEffect = value;
        return this;
    }

    @Override
    public final short getStyle() {
        return font;
    }

    public final AppWidgetSettings setFont(short value) {
        font = value;
        return this;
    }

    @Override
    public final short getUnit() {
        return textColor;
    }

    public final AppWidgetSettings withTextColor(short value) {
        textColor = value;
        return this;
    }

    @Override
    public final short getFormat() {
        return background;
    }

    public final AppWidgetSettings setBackground(short value) {
        background = value;
        return this;
    }

    @Override
    public final String getLocation() {
        return label;
    }

    @Override
    public final void setLocation(String location) {
        label = location;
    }

    @Override
    public final String getTitle() {
        return tag;
    }

    public final AppWidgetSettings setLocationName(String value) {
        tag = value;
        return this;
    }

    /**
     * Remove widget without throwing exceptions
     */
    public static void delete(Context context, int widgetId) {
        try {
            // The cache entry is removed first, so a later load cannot return this instance even
            // if the preference edit below fails.
            settingsCache.remove(widgetId);
            final SharedPreferences prefs = context.getSharedPreferences("AppWidgetSettings",
                    Context.MODE_PRIVATE);
            if (prefs != null) {
                final String id = Integer.toString(widgetId);
                // apply writes in the background and reports no result, unlike the synchronous
                // commit in save.
                prefs.edit()
                        .remove(id)
                        .remove("T" + id)
                        .apply();
            }
        } catch (Exception ex) {
            AnalyticsTracker.sendException(context, ex);
        }
    }

    /**
     * Load settings of an App Widget from preferences. Will return default settings if none exist.
     */
    public static AppWidgetSettings load(Context context, int widgetId) {
        // Reads through the cache; the same null-on-failure rules apply.
        return load(context, widgetId, false);
    }

    /**
     * Load settings of an App Widget from preferences. Will return default settings if none exist.
     */
    public static AppWidgetSettings load(Context context, int widgetId,
            boolean forceReadFromRoot) {

        AppWidgetSettings ret;

        // Try to load settings from cache
        if (forceReadFromRoot) {
            // The cache is skipped, and the object read below is not put into it, so later cached
            // loads still return the old instance.
            ret = null;
        } else {
            try {
                // Raw SparseArray, so the cast is checked at run time; any failure makes load
                // return null.
                ret = (AppWidgetSettings) settingsCache.get(widgetId);
            } catch (Exception ex) {
                AnalyticsTracker.sendException(context, ex);
                return null;
            }
        }

        if (ret != null) {
            return ret;
        }

        // Try to read from preferences
        try {
            final SharedPreferences prefs = context.getSharedPreferences("AppWidgetSettings",
                    Context.MODE_PRIVATE);

            // null when this widget was never saved.
            final String json = prefs.getString(Integer.toString(widgetId), null);
            // The widget id is set here because the JSON does not hold it; the other fields keep
            // their -1 or null defaults.
            ret = new AppWidgetSettings().setAppWidgetId(widgetId);

            // A missing or empty string yields the defaults. Malformed JSON throws JSONException,
            // which is caught below and turns into a null return, so callers must handle null.
            if (!TextUtils.isEmpty(json)) {
                ret = ret.parseJson(json);
            }

            return ret;
        } catch (Exception ex) {
            AnalyticsTracker.sendException(context, ex);
            return null;
        }
    }

    /**
     * Builds a new object that is not cached, from the nine shorts, tag and widget id.
     */
    public final AppWidgetSettings copy() {
        return new AppWidgetSettings()
                .setTextEffect(textEffect)
                .setColors(colorSum)
                .setColorsStyle(colorStyleSum)
                .setDisplay(display)
                .setFont(font)
                .setShape(shape)
                .withStyle(style)
                .withTextColor(textColor)
                .setBackground(background)
                .setLocationName(tag)
                .setAppWidgetId(widgetId);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        if (dest != null) {
            // The order must match the Parcel constructor: widgetId first, then the nine shorts
            // widened to int.
            dest.writeIntArray(new int[]{widgetId, style, shape, display,
                    colorSum, colorStyleSum, textEffect,
                    font, textColor, background});

            dest.writeStringArray(new String[]{label, tag, extraData});
        }
    }

    /**
     * Save this settings object to shared preferences
     */
    public final void save(Context context) {
        // The boolean result of commit is discarded here.
        save(context, false);
    }

    /**
     * Save this settings object to shared preferences
     */
    public final boolean save(Context context, boolean updateTimestamp) {
        boolean ret = false;

        // Try to save to cache
        try {
            // The cache is updated before the preference write. If commit fails, load still
            // returns this instance until delete or another save replaces it.
            settingsCache.put(widgetId, this);
            final String id = Integer.toString(widgetId);

            // Try to save to shared preferences
            final SharedPreferences prefs = context.getSharedPreferences("AppWidgetSettings",
                    Context.MODE_PRIVATE);
            if (prefs != null) {
                final SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    // toJson can throw JSONException; it is caught below and save returns false.
                    editor.putString(id, toJson());
                    if (updateTimestamp) {
                        editor.putLong("T" + id, System.currentTimeMillis());
                    }
                    // commit writes synchronously and returns true only when the values reached
                    // storage.
                    ret = editor.commit();
                }
            }
        } catch (Exception ex) {
            AnalyticsTracker.sendException(context, ex);
        }

        return ret;
    }

    /**
     * Overwrites this object's fields from keys "a" to "k" and returns this. A key that is missing
     * gets -1 or the JsonFields string default.
     */
    private AppWidgetSettings parseJson(String serial) throws JSONException {
        JSONObject json = new JSONObject(serial);

        style = JsonFields.getShort(json, "a", (short) -1);
        shape = JsonFields.getShort(json, "b", (short) -1);
        display = JsonFields.getShort(json, "c", (short) -1);
        colorSum = JsonFields.getShort(json, "d", (short) -1);
        colorStyleSum = JsonFields.getShort(json, "e", (short) -1);
        textEffect = JsonFields.getShort(json, "f", (short) -1);
        font = JsonFields.getShort(json, "g", (short) -1);
        textColor = JsonFields.getShort(json, "h", (short) -1);
        background = JsonFields.getShort(json, "i", (short) -1);
        label = JsonFields.getString(json, "j");
        extraData = JsonFields.getString(json, "k");

        return this;
    }

    /**
     * Writes the same eleven keys that parseJson reads, so a saved object loads back with these
     * fields.
     */
    private String toJson() throws JSONException {
        JSONObject json = new JSONObject();

        JsonFields.putShort(json, "a", style, -1);
        JsonFields.putShort(json, "b", shape, -1);
        JsonFields.putShort(json, "c", display, -1);
        JsonFields.putShort(json, "d", colorSum, -1);
        JsonFields.putShort(json, "e", colorStyleSum, -1);
        JsonFields.putShort(json, "f", textEffect, -1);
        JsonFields.putShort(json, "g", font, -1);
        JsonFields.putShort(json, "h", textColor, -1);
        JsonFields.putShort(json, "i", background, -1);
        JsonFields.putString(json, "j", label);
        JsonFields.putString(json, "k", extraData);

        return json.toString();
    }
}
