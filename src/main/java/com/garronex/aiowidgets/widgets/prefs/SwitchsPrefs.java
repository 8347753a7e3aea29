/*
 * Keeps a switch widget's WidgetPrefs consistent: applySettings clamps mode alone, and
 * storeEncoded packs five layout values into the config string, writing only when the text differs
 * so its result can decide whether to save.
 */
package com.garronex.aiowidgets.widgets.prefs;

import java.util.Locale;

public final class SwitchsPrefs extends WidgetSettingsBase {

    /**
     * Checks only mode (0–14, reset to 1). Null input is left alone and returns false.
     */
    public static boolean applySettings(WidgetPrefs widgetPrefs) {
        boolean settingsChanged = false;
        if (widgetPrefs != null) {
            // Unlike the other prefs helpers here, mode may go up to 14; 15 or -1 resets to 1.
            if (widgetPrefs.getMode() < 0 || widgetPrefs.getMode() >= 15) {
                widgetPrefs.setMode((short) 1);
                settingsChanged = true;
            }
        }
        return settingsChanged;
    }

    // Stores the values as a "~"-separated string; returns true if the stored string changed.
    public static boolean storeEncoded(WidgetPrefs widgetPrefs, int mode, int padding, boolean left_handed, boolean centered, int view) {
        boolean settingsChanged = false;
        // Locale.US keeps ASCII digits whatever the device locale. For example, mode 3, padding 8,
        // left-handed, not centered and view 2 give "3~8~1~0~2".
        String newConfig = String.format(Locale.US, "%d~%d~%d~%d~%d", mode, padding, left_handed ? 1 : 0, centered ? 1 : 0, view);
        // widgetPrefs must not be null here, because there is no guard before this call.
        if (!newConfig.equals(widgetPrefs.getConfig())) {
            // The same values as before produce the same string and no write, so repeated calls
            // return false.
            widgetPrefs.setConfig(newConfig);
            settingsChanged = true;
        }
        return settingsChanged;
    }

}
