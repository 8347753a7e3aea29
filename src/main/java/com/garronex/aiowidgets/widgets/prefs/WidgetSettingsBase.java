/*
 * Maps small option indexes to string resource ids for font, text effect, text color and
 * background choices. It also builds change-detection keys that are stored through
 * WidgetPrefs.setConfig. Each getOption method returns its index-0 string for any value outside
 * its cases, including the -1 that AppWidgetSettings uses for fields that were never set. Each
 * update*Key method floors the current time to the minute, joins it with extra values, and
 * replaces the stored config only when the new key differs, returning whether it did. Nothing here
 * writes to storage; the key changes only the prefs object until that object is saved.
 */
package com.garronex.aiowidgets.widgets.prefs;

import com.garronex.aiowidgets.R;

import java.util.Locale;

/**
 * Base class for other widget settings classes
 *
 */
abstract class WidgetSettingsBase {

    /**
     * Covers indexes 0 to 31. For example, fontSum -1 or 32 falls to default and returns the same
     * clock string as 0.
     */
    public static int getOption64(short fontSum) {
        int ret;

        switch (fontSum) {
            // default is placed above case 0 with no break, so every unmatched value shares case
            // 0's result.
            default:
            case 0:
                ret = R.string.widget_section_font_sum_clock;
                break;
            case 1:
                ret = R.string.widget_section_font_sum_modern;
                break;
            case 2:
                ret = R.string.widget_section_font_sum_digital;
                break;
            case 3:
                ret = R.string.widget_section_font_sum_classic;
                break;
            case 4:
                ret = R.string.widget_section_font_sum_honeycomb;
                break;
            case 5:
                ret = R.string.widget_section_font_sum_thin;
                break;
            case 6:
                ret = R.string.widget_section_font_sum_cubic;
                break;
            case 7:
                ret = R.string.widget_section_font_sum_squared;
                break;
            case 8:
                ret = R.string.widget_section_font_sum_pixels;
                break;
            case 9:
                ret = R.string.widget_section_font_sum_bloody;
                break;
            case 10:
                ret = R.string.widget_section_font_sum_circles;
                break;
            case 11:
                ret = R.string.widget_section_font_sum_cute;
                break;
            case 12:
                ret = R.string.widget_section_font_sum_dunk;
                break;
            case 13:
                ret = R.string.widget_section_font_sum_elegant;
                break;
            case 14:
                ret = R.string.widget_section_font_sum_puppet;
                break;
            case 15:
                ret = R.string.widget_section_font_sum_toy;
                break;
            case 16:
                ret = R.string.widget_section_font_sum_jungle;
                break;
            case 17:
                ret = R.string.widget_section_font_sum_midnight;
                break;
            case 18:
                ret = R.string.widget_section_font_sum_moon;
                break;
            case 19:
                ret = R.string.widget_section_font_sum_murder;
                break;
            case 20:
                ret = R.string.widget_section_font_sum_origanum;
                break;
            case 21:
                ret = R.string.widget_section_font_sum_pencil;
                break;
            case 22:
                ret = R.string.widget_section_font_sum_railway;
                break;
            case 23:
                ret = R.string.widget_section_font_sum_romance;
                break;
            case 24:
                ret = R.string.widget_section_font_sum_sketch;
                break;
            case 25:
                ret = R.string.widget_section_font_sum_futuristic;
                break;
            case 26:
                ret = R.string.widget_section_font_sum_stitch;
                break;
            case 27:
                ret = R.string.widget_section_font_sum_fedora;
                break;
            case 28:
                ret = R.string.widget_section_font_sum_tatoo;
                break;
            case 29:
                ret = R.string.widget_section_font_sum_traveler;
                break;
            case 30:
                ret = R.string.widget_section_font_sum_trench;
                break;
            case 31:
                ret = R.string.widget_section_font_sum_wonderland;
                break;
        }

        return ret;
    }

    /**
     * Covers 0 to 15; any other int, such as 16 or -1, gets the "none" string of case 0.
     */
    public static int getOption256(int textEffectSum) {
        int ret;

        switch (textEffectSum) {
            default:
            case 0:
                ret = R.string.widget_section_text_effect_sum_none;
                break;
            case 1:
                ret = R.string.widget_section_text_effect_sum_shaped;
                break;
            case 2:
                ret = R.string.widget_section_text_effect_sum_diffused;
                break;
            case 3:
                ret = R.string.widget_section_text_effect_sum_small_shadow;
                break;
            case 4:
                ret = R.string.widget_section_text_effect_sum_med_shadow;
                break;
            case 5:
                ret = R.string.widget_section_text_effect_sum_big_shadow;
                break;
            case 6:
                ret = R.string.widget_section_text_effect_sum_small_glow;
                break;
            case 7:
                ret = R.string.widget_section_text_effect_sum_med_glow;
                break;
            case 8:
                ret = R.string.widget_section_text_effect_sum_big_glow;
                break;
            case 9:
                ret = R.string.widget_section_text_effect_sum_small_neon;
                break;
            case 10:
                ret = R.string.widget_section_text_effect_sum_medium_neon;
                break;
            case 11:
                ret = R.string.widget_section_text_effect_sum_large_neon;
                break;
            case 12:
                ret = R.string.widget_section_text_effect_sum_wireframe;
                break;
            case 13:
                ret = R.string.widget_section_text_effect_sum_small_reversed;
                break;
            case 14:
                ret = R.string.widget_section_text_effect_sum_medium_reversed;
                break;
            case 15:
                ret = R.string.widget_section_text_effect_sum_large_reversed;
                break;
        }

        return ret;
    }

    /**
     * Covers 0 to 10; any other value, such as -1 or 11, gets the white string of case 0.
     */
    public static int getOption128(int textColorSum) {
        int ret;

        switch (textColorSum) {
            default:
            case 0:
                ret = R.string.widget_section_text_color_sum_white;
                break;
            case 1:
                ret = R.string.widget_section_text_color_sum_orange;
                break;
            case 2:
                ret = R.string.widget_section_text_color_sum_pink;
                break;
            case 3:
                ret = R.string.widget_section_text_color_sum_green;
                break;
            case 4:
                ret = R.string.widget_section_text_color_sum_blue;
                break;
            case 5:
                ret = R.string.widget_section_text_color_sum_purple;
                break;
            case 6:
                ret = R.string.widget_section_text_color_sum_cyan;
                break;
            case 7:
                ret = R.string.widget_section_text_color_sum_red;
                break;
            case 8:
                ret = R.string.widget_section_text_color_sum_yellow;
                break;
            case 9:
                ret = R.string.widget_section_text_color_sum_gray;
                break;
            case 10:
                ret = R.string.widget_section_text_color_sum_black;
                break;
        }

        return ret;
    }

    /**
     * Covers 0 to 14; any other value, such as 15, gets the "none" string of case 0.
     */
    public static int getOption32(int backgroundSum) {
        int ret;

        switch (backgroundSum) {
            default:
            case 0:
                ret = R.string.widget_section_background_sum_none;
                break;
            case 1:
                ret = R.string.widget_section_background_sum_translucent;
                break;
            case 2:
                ret = R.string.widget_section_background_sum_clear;
                break;
            case 3:
                ret = R.string.widget_section_background_sum_dark_blue;
                break;
            case 4:
                ret = R.string.widget_section_background_sum_deep_dark;
                break;
            case 5:
                ret = R.string.widget_section_background_sum_black;
                break;
            case 6:
                ret = R.string.widget_section_background_sum_dark_purple;
                break;
            case 7:
                ret = R.string.widget_section_background_sum_purple;
                break;
            case 8:
                ret = R.string.widget_section_background_sum_pink;
                break;
            case 9:
                ret = R.string.widget_section_background_sum_dark_green;
                break;
            case 10:
                ret = R.string.widget_section_background_sum_dark_cyan;
                break;
            case 11:
                ret = R.string.widget_section_background_sum_cyan;
                break;
            case 12:
                ret = R.string.widget_section_background_sum_red;
                break;
            case 13:
                ret = R.string.widget_section_background_sum_gray;
                break;
            case 14:
                ret = R.string.widget_section_background_sum_white;
                break;
        }

        return ret;
    }

    /**
     * Stores a key built from the time rounded down to the minute
     *
     * @return whether the key was updated
     */
    public static boolean updateMinuteKey(WidgetPrefs prefs, long now) {
        // Make new key
        String newKey = Long.toString(now - (now % 60000));
        // Example: now = 125000 gives 125000 % 60000 = 5000, so the key is "120000". A call at
        // 179999 makes the same key and returns false, and 180000 makes "180000" and returns true.
        // Because Java's % keeps the sign, a negative now rounds toward zero. A null config never
        // equals the key, so the first call always stores it.
        if (newKey.equals(prefs.getConfig())) {
            return false;
        } else {
            prefs.setConfig(newKey);
            return true;
        }
    }

    /**
     * Stores a key built from the time rounded down to the minute and a count
     *
     * @return whether the key was updated
     */
    public static boolean updateMinuteCountKey(WidgetPrefs prefs, long now,
            int count) {
        // Make new key
        String newKey = String.format(Locale.US, "%d~%d",
                now - (now % 60000), count);

        // Example: now = 125000 and count = 3 give "120000~3". A change in count alone, within the
        // same minute, still produces a new key and returns true. Locale.US keeps the digits the
        // same whatever the device locale is.
        if (!newKey.equals(prefs.getConfig())) {
            prefs.setConfig(newKey);
            return true;
        }

        return false;
    }

    /**
     * Stores a key built from the time rounded down to the minute, a count and a tag
     *
     * @return whether the key was updated
     */
    public static boolean updateMinuteCountTagKey(WidgetPrefs prefs, long now,
            int count, String tag) {
        // Make new key
        String newKey = String.format(Locale.US, "%d~%d~%s",
                now - (now % 60000), count, tag);

        // A null tag is formatted as the text "null", so null and "null" produce the same key.
        // Example: now = 65000, count = 2 and tag "x" give "60000~2~x".
        if (!newKey.equals(prefs.getConfig())) {
            prefs.setConfig(newKey);
            return true;
        } else {
            // No change
            return false;
        }
    }

    /**
     * Stores a key built from the time rounded down to the minute and the given values
     *
     * @return whether the key was updated
     */
    public static boolean updateWeatherKey(WidgetPrefs prefs, long now,
            float thermal, int temperatureCount,
            long sunriseTime, long sunsetTime, int properties) {

        // Make new key
        String newKey = String
                .format(Locale.US, "%d~%f~%d~%d~%d~%d",
                        now - (now % 60000),
                        thermal, temperatureCount, sunriseTime, sunsetTime,
                        properties);

        // %f prints six decimal places with a dot under Locale.US. For example, now = 125000,
        // thermal = 21.5, count = 2, sunrise = 1000, sunset = 2000 and properties = 7 give
        // "120000~21.500000~2~1000~2000~7". A thermal change too small to alter the sixth decimal
        // leaves the key unchanged.
        if (newKey.equals(prefs.getConfig())) {
            return false;
        } else {
            prefs.setConfig(newKey);
            return true;
        }
    }
}
