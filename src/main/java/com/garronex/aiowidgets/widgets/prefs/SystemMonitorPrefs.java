/*
 * Clamps only the mode and format fields of a WidgetPrefs in place and reports through its boolean
 * whether either was reset.
 */
package com.garronex.aiowidgets.widgets.prefs;

/**
 * Checks only mode (0–8, default 1) and format (0–14, default 3). Unit and style are left as
 * stored.
 */
public final class SystemMonitorPrefs extends WidgetSettingsBase {

    // Resets out-of-range values to their defaults; returns true if anything was changed.
    public static boolean applySettings(WidgetPrefs widgetPrefs) {
        boolean settingsChanged = false;
        if (widgetPrefs != null) {
            if (widgetPrefs.getMode() < 0 || widgetPrefs.getMode() >= 9) {
                widgetPrefs.setMode((short) 1);
                settingsChanged = true;
            }
            // Example: mode 4 with format 20 leaves mode alone, sets format to 3 and returns true.
            if (widgetPrefs.getFormat() < 0 || widgetPrefs.getFormat() >= 15) {
                widgetPrefs.setFormat((short) 3);
                settingsChanged = true;
            }
        }
        return settingsChanged;
    }

}
