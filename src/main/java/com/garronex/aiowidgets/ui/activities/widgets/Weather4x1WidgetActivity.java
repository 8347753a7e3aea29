/*
 * Supplies the 4x1 weather widget's settings screen with its widget-specific pieces: choice counts
 * for sections 32, 128 and 256, reads of stored values from Weather4x1Prefs, a preview drawn by
 * Weather4x1Layout into the given layout, and Weather4x1Prefs.applySettings to store the result.
 */
package com.garronex.aiowidgets.ui.activities.widgets;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.garronex.aiowidgets.layouts.Weather4x1Layout;
import com.garronex.aiowidgets.ui.activities.core.WidgetSettingsActivity;
import com.garronex.aiowidgets.widgets.prefs.AppWidgetSettings;
import com.garronex.aiowidgets.widgets.prefs.Weather4x1Prefs;
import com.garronex.aiowidgets.widgets.prefs.WidgetPrefs;

public final class Weather4x1WidgetActivity extends WidgetSettingsActivity {

    @Override
    protected final int getLocationCount(int section) {
        switch (section) {
            default:
                return 0;
            case 32:
                return 15;
            case 128:
                return 11;
            case 256:
                return 9;
        }
    }

    @Override
    protected final String getWidgetKey() {
        return "AppWidget Weather4x1";
    }

    @Override
    protected final Bitmap createPreview(WidgetPrefs layoutPrefs, final ViewGroup rootLayout) {

        return Weather4x1Layout.renderBitmap(getApplicationContext(), layoutPrefs, rootLayout);
    }

    @Override
    protected final void applySettings(AppWidgetSettings optionsPrefs) {

        Weather4x1Prefs.applySettings(optionsPrefs);
    }

    @Override
    protected final byte getWidgetType() {

        return 7;
    }

    @Override
    protected final int getSectionFlagValue(int flag, int section) {

        switch (flag) {
            default:
                return 0;
            case 32:
                return Weather4x1Prefs.getOption32(section);
            case 128:
                return Weather4x1Prefs.getOption128(section);
            case 256:
                return Weather4x1Prefs.getOption256(section);
        }
    }

    public Weather4x1WidgetActivity() {
        // 4000 sets bits 32, 128 and 256, the sections above, plus bits 512 through 2048.
        super(4000);
    }
}
