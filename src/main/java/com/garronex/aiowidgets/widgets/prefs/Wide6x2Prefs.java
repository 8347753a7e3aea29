/*
 * Validates all four short fields of a WidgetPrefs in place against fixed exclusive upper bounds,
 * replacing any negative or too-large value with a default. Checks are independent, so a call with
 * several bad fields fixes them all at once, and null input returns false untouched.
 */
package com.garronex.aiowidgets.widgets.prefs;

/**
 * Checks all four fields: mode 0–8 → 1, style 0–5 → 0, unit 0–10 → 0 and format 0–14 → 3. The
 * result is true if any reset happened, so the caller knows to save.
 */
public final class Wide6x2Prefs extends WidgetSettingsBase {

    // Resets out-of-range values to their defaults; returns true if anything was changed.
    public static boolean applySettings(WidgetPrefs widgetPrefs) {
        boolean settingsChanged = false;
        if (widgetPrefs != null) {
            if (widgetPrefs.getMode() < 0 || widgetPrefs.getMode() >= 9) {
                widgetPrefs.setMode((short) 1);
                settingsChanged = true;
            }
            if (widgetPrefs.getStyle() < 0 || widgetPrefs.getStyle() >= 6) {
                widgetPrefs.setStyle((short) 0);
                settingsChanged = true;
            }
            // Example: unit 11 fails the check and is reset to 0, while 10 passes.
            if (widgetPrefs.getUnit() < 0 || widgetPrefs.getUnit() >= 11) {
                widgetPrefs.setUnit((short) 0);
                settingsChanged = true;
            }
            if (widgetPrefs.getFormat() < 0 || widgetPrefs.getFormat() >= 15) {
                widgetPrefs.setFormat((short) 3);
                settingsChanged = true;
            }
        }
        return settingsChanged;
    }

}
