/*
 * Supplies the switches widget's settings screen with its widget-specific pieces: a single
 * section, 32, with 15 choices, values read from SwitchsPrefs, a preview from
 * SwitchWidgets.renderSwitchBitmap, and SwitchsPrefs.applySettings to store the result.
 */
package com.garronex.aiowidgets.ui.activities.widgets;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.garronex.aiowidgets.render.SwitchWidgets;
import com.garronex.aiowidgets.ui.activities.core.WidgetSettingsActivity;
import com.garronex.aiowidgets.widgets.prefs.AppWidgetSettings;
import com.garronex.aiowidgets.widgets.prefs.SwitchsPrefs;
import com.garronex.aiowidgets.widgets.prefs.WidgetPrefs;

public final class SwitchsWidgetActivity extends WidgetSettingsActivity {

    @Override
    protected final int getLocationCount(int section) {
        switch (section) {
            default:
                return 0;
            case 32:
                return 15;
        }
    }

    @Override
    protected final String getWidgetKey() {
        return "AppWidget Switchs";
    }

    @Override
    protected final Bitmap createPreview(WidgetPrefs layoutPrefs, final ViewGroup rootLayout) {

        return SwitchWidgets.renderSwitchBitmap(getApplicationContext(), layoutPrefs, rootLayout);
    }

    @Override
    protected final void applySettings(AppWidgetSettings optionsPrefs) {

        SwitchsPrefs.applySettings(optionsPrefs);
    }

    @Override
    protected final byte getWidgetType() {

        return 11;
    }

    @Override
    protected final int getSectionFlagValue(int flag, int section) {

        switch (flag) {
            default:
                return 0;
            case 32:
                return SwitchsPrefs.getOption32(section);
        }
    }

    public SwitchsWidgetActivity() {
        // 32 is the one section value this class handles.
        super(32);
    }
}
