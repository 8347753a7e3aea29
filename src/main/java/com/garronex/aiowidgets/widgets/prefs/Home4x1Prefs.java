/*
 * Clamps four short settings of a WidgetPrefs in place, overwriting any value outside its accepted
 * range with a fixed default and reporting through the boolean result whether anything was
 * written. Each getter is checked on its own, so one call can reset several fields, and a null
 * argument changes nothing and returns false.
 */
package com.garronex.aiowidgets.widgets.prefs;

/**
 * A helper class for sanitizing the settings of a {@link
 * com.garronex.aiowidgets.widgets.prefs.WidgetPrefs} object
 *
 */
public final class Home4x1Prefs extends WidgetSettingsBase {

    /**
     * Sanitize general display settings
     */
    public static boolean applySettings(WidgetPrefs prefs) {
        // Returns true if any value was reset. textEffect keeps 0..8 (else 1), font keeps 0..5
        // and textColor keeps 0..10.
        boolean ret = false;

        if (prefs != null) {
            // Both bounds matter: a getMode() of -1 or 9 becomes 1, while 8 is kept.
            if (prefs.getMode() < 0 || prefs.getMode() >= 9) {
                prefs.setMode((short) 1);
                ret = true;
            }
            if (prefs.getStyle() < 0 || prefs.getStyle() >= 6) {
                prefs.setStyle((short) 0);
                ret = true;
            }
            if (prefs.getUnit() < 0 || prefs.getUnit() >= 11) {
                prefs.setUnit((short) 0);
                ret = true;
            }
            // background keeps 0..14, the 15 backgrounds the settings screen offers, and
            // resets to 3.
            if (prefs.getFormat() < 0 || prefs.getFormat() >= 15) {
                prefs.setFormat((short) 3);
                ret = true;
            }
        }

        return ret;
    }
}
