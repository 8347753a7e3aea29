/*
 * Supplies the 6x1 wide widget's settings screen with its widget-specific pieces: a size check
 * against a boolean resource, choice counts for sections 32, 64, 128 and 256, reads of stored
 * values from Wide6x1Prefs, a preview drawn by Weather6x1Layout into the given layout, and
 * Wide6x1Prefs.applySettings to store the result.
 */
package com.garronex.aiowidgets.ui.activities.widgets;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.layouts.Weather6x1Layout;
import com.garronex.aiowidgets.ui.activities.core.WidgetSettingsActivity;
import com.garronex.aiowidgets.widgets.prefs.AppWidgetSettings;
import com.garronex.aiowidgets.widgets.prefs.Wide6x1Prefs;
import com.garronex.aiowidgets.widgets.prefs.WidgetPrefs;

public final class Wide6x1WidgetActivity extends WidgetSettingsActivity {

    @Override
    final protected boolean isWidgetSizeValid() {
        final Resources res = getResources();
        return (res != null && res.getBoolean(R.bool.widgets_large));
    }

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
        return "AppWidget Wide6x1";
    }

    @Override
    protected final Bitmap createPreview(WidgetPrefs layoutPrefs, final ViewGroup rootLayout) {

        return Weather6x1Layout.renderBitmap(getApplicationContext(), layoutPrefs, rootLayout);
    }

    @Override
    protected final void applySettings(AppWidgetSettings optionsPrefs) {

        Wide6x1Prefs.applySettings(optionsPrefs);
    }

    @Override
    protected final byte getWidgetType() {

        return 8;
    }

    @Override
    protected final int getSectionFlagValue(int flag, int section) {

        switch (flag) {
            default:
                return 0;
            case 32:
                return Wide6x1Prefs.getOption32(section);
            case 64:
                return Wide6x1Prefs.getOption64(clampLocationIndex(section));
            case 128:
                return Wide6x1Prefs.getOption128(section);
            case 256:
                return Wide6x1Prefs.getOption256(section);
        }
    }

    public Wide6x1WidgetActivity() {
        // 4064 sets the bits from 32 through 2048, which include each section handled above.
        super(4064);
    }
}
