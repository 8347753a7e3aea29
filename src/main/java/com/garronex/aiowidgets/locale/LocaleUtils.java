/*
 * Supplies a non-null Locale, falling back from a given locale to the JVM default and then to
 * Locale.US.
 */
package com.garronex.aiowidgets.locale;

import java.util.Locale;

public final class LocaleUtils {
    public static Locale orDefaultLocale(final Locale locale) {
        if (locale == null) {
            return getDefaultLocale();
        }

        return locale;
    }

    public static Locale getDefaultLocale() {
        Locale locale;

        if ((locale = Locale.getDefault()) == null) {
            locale = Locale.US;
        }

        return locale;
    }
}
