/*
 * Small numeric helpers for decimal rounding and for checking an optionally signed run of digits.
 */
package com.garronex.aiowidgets.numbers;

import android.text.TextUtils;

public final class NumberUtils {

    /**
     * Scales by 10^precision, rounds, then scales back: round(3.14159, 2) turns 314.159 into 314
     * and returns 3.14, within double precision.
     */
    public static double round(double value, double precision) {
        double scale = Math.pow(10.0, precision);
        return Math.round(value * scale) / scale;
    }

    /**
     * Whitespace anywhere is skipped. Before the first digit only signs are allowed, and after it
     * only digits, so " -12 3" and "+-5" are true while "-" and "1.5" are false.
     */
    public static boolean isNumeric(String text) {
        if (!TextUtils.isEmpty(text)) {
            boolean digits = false;
            for (char c : text.toCharArray()) {
                if (!Character.isWhitespace(c)) {
                    if (!digits) {
                        if (Character.isDigit(c)) {
                            digits = true;
                            continue;
                        }
                        if (c == '-' || c == '+') {
                            continue;
                        }
                        return false;
                    }
                    if (!Character.isDigit(c)) {
                        return false;
                    }
                }
            }
            return digits;
        }
        return false;
    }
}
