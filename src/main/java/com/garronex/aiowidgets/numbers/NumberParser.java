/*
 * Lenient parsing helpers that turn a string into a short, int, long or float. They return the
 * caller's default instead of throwing when the string is null, empty or not a valid number.
 */
package com.garronex.aiowidgets.numbers;

import android.text.TextUtils;

import com.garronex.aiowidgets.locale.LocaleUtils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public final class NumberParser {

    /**
     * Parses a base-10 short; out-of-range text such as "40000" fails to parse and gives
     * defaultValue.
     */
    public static short parseShort(String input, final short defaultValue) {
        short result = defaultValue;
        if (!TextUtils.isEmpty(input)) {
            try {
                result = Short.parseShort(input);
            } catch (NumberFormatException e) {
                return result;
            }
        }
        return result;
    }

    /**
     * Surrounding spaces or values outside the int range make parsing fail and return
     * defaultValue.
     */
    public static int parseInt(String input, final int defaultValue) {
        int result = defaultValue;
        if (!TextUtils.isEmpty(input)) {
            try {
                result = Integer.parseInt(input);
            } catch (NumberFormatException e) {
                return result;
            }
        }
        return result;
    }

    public static long parseLong(String input, final long defaultValue) {
        long result = defaultValue;
        if (!TextUtils.isEmpty(input)) {
            try {
                result = Long.parseLong(input);
            } catch (NumberFormatException e) {
                return result;
            }
        }
        return result;
    }

    /**
     * Parses with a NumberFormat for the locale that LocaleUtils.orDefaultLocale returns, so "1,5"
     * under a German locale gives 1.5. NumberFormat.parse reads only a leading number, so "12abc"
     * gives 12, while text with no leading number gives defaultValue.
     */
    public static float parseFloat(String input, final float defaultValue, Locale locale) {
        float result = defaultValue;
        if (!TextUtils.isEmpty(input)) {
            try {
                NumberFormat nf = NumberFormat.getNumberInstance(LocaleUtils.orDefaultLocale(locale));
                result = nf.parse(input).floatValue();
            } catch (NumberFormatException | ParseException e) {
                return result;
            }
        }
        return result;
    }
}
