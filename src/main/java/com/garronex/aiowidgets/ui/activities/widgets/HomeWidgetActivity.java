/*
 * Supplies the home widget's settings screen with its widget-specific pieces: a choice count for
 * each of sections 32, 64, 128 and 256, reads of stored values from HomePrefs, a preview drawn by
 * HomeWidgetRenderer into the given layout, and HomePrefs.applySettings to store the result.
 */
package com.garronex.aiowidgets.ui.activities.widgets;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.garronex.aiowidgets.layouts.HomeWidgetRenderer;
import com.garronex.aiowidgets.ui.activities.core.WidgetSettingsActivity;
import com.garronex.aiowidgets.widgets.prefs.AppWidgetSettings;
import com.garronex.aiowidgets.widgets.prefs.HomePrefs;
import com.garronex.aiowidgets.widgets.prefs.WidgetPrefs;

public final class HomeWidgetActivity extends WidgetSettingsActivity {

    @Override
    protected final int getLocationCount(int section) {
        switch (section) {
            default:
                return 0;
            case 32:
                return 15;
            case 64:
                return 6;
            case 128:
                return 11;
            case 256:
                return 9;
        }
    }

    @Override
    protected final String getWidgetKey() {
        return "AppWidget Home";
    }

    @Override
    protected final Bitmap createPreview(WidgetPrefs layoutPrefs, final ViewGroup rootLayout) {

        return HomeWidgetRenderer.renderBitmap(getApplicationContext(), layoutPrefs, rootLayout);
    }

    @Override
    protected final void applySettings(AppWidgetSettings optionsPrefs) {

        HomePrefs.applySettings(optionsPrefs);
    }

    @Override
    protected final byte getWidgetType() {

        return 2;
    }

    @Override
    protected final int getSectionFlagValue(int flag, int section) {

        switch (flag) {
            default:
                return 0;
            case 32:
                return HomePrefs.getOption32(section);
            case 64:
                return HomePrefs.getOption64(clampLocationIndex(section));
            case 128:
                return HomePrefs.getOption128(section);
            case 256:
                return HomePrefs.getOption256(section);
        }
    }

    public HomeWidgetActivity() {
        // 4064 sets the bits from 32 through 2048, which include each section handled above.
        super(4064);
    }
}
