/*
 * Supplies the system monitor widget's settings screen with its widget-specific pieces: choice
 * counts for sections 32 and 256, reads of stored values from SystemMonitorPrefs, a preview from
 * SystemWidgets.renderSystemBitmap, and SystemMonitorPrefs.applySettings to store the result.
 */
package com.garronex.aiowidgets.ui.activities.widgets;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.garronex.aiowidgets.render.SystemWidgets;
import com.garronex.aiowidgets.ui.activities.core.WidgetSettingsActivity;
import com.garronex.aiowidgets.widgets.prefs.AppWidgetSettings;
import com.garronex.aiowidgets.widgets.prefs.SystemMonitorPrefs;
import com.garronex.aiowidgets.widgets.prefs.WidgetPrefs;

public final class SystemMonitorWidgetActivity extends WidgetSettingsActivity {

    @Override
    protected final int getLocationCount(int section) {
        switch (section) {
            default:
                return 0;
            case 32:
                return 15;
            case 256:
                return 9;
        }
    }

    @Override
    protected final String getWidgetKey() {
        return "AppWidget SystemMonitor";
    }

    @Override
    protected final Bitmap createPreview(WidgetPrefs layoutPrefs, final ViewGroup rootLayout) {

        return SystemWidgets.renderSystemBitmap(getApplicationContext(), layoutPrefs, rootLayout);
    }

    @Override
    protected final void applySettings(AppWidgetSettings optionsPrefs) {

        SystemMonitorPrefs.applySettings(optionsPrefs);
    }

    @Override
    protected final byte getWidgetType() {

        return 12;
    }

    @Override
    protected final int getSectionFlagValue(int flag, int section) {

        switch (flag) {
            default:
                return 0;
            case 32:
                return SystemMonitorPrefs.getOption32(section);
            case 256:
                return SystemMonitorPrefs.getOption256(section);
        }
    }

    public SystemMonitorWidgetActivity() {
        // 288 is 32 plus 256, the two section values handled above.
        super(288);
    }
}
