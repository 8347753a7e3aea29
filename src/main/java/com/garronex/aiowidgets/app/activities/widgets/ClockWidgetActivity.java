/*
 * Fits the clock widget (type code 1) into AbstractWidgetActivity. Flag reads and settings go
 * through ClockWidgetSettings, and the preview bitmap comes from ClockWidgetRenderer. Flag values
 * map to title ids here, and several flags share one id.
 */
package com.garronex.aiowidgets.app.activities.widgets;

import android.graphics.Bitmap;

import com.garronex.aiowidgets.renderers.clock.ClockWidgetRenderer;
import com.garronex.aiowidgets.preference.widgets.AppWidgetSettings;
import com.garronex.aiowidgets.preference.widgets.ClockWidgetSettings;
import com.garronex.aiowidgets.preference.widgets.WidgetInfo;

public final class ClockWidgetActivity extends AbstractWidgetActivity {
    public ClockWidgetActivity()
    { super(4095); }

    @Override
    protected byte getWidgetType() { return 1; }
    @Override
    protected String getWidgetName() { return "AppWidget Clock"; }

    @Override
    protected int getFlagValue(final int flagAttribute,
                               final int content)
    {
        // Each handled flag value reads its own getter on the packed content; any other value,
        // including 0, yields 0.
        switch(flagAttribute) {
        case 1:
            return ClockWidgetSettings.getFlag1(content);
        case 2:
            return ClockWidgetSettings.getFlag2(content);
        case 4:
            return ClockWidgetSettings.getFlag4(content);
        case 8:
            return ClockWidgetSettings.getFlag8(content);
        case 16:
            return ClockWidgetSettings.getFlag16(content);
        case 32:
            return ClockWidgetSettings.getFlag32(content);
        case 64:
            return ClockWidgetSettings.getFlag64(content);
        case 128:
            return ClockWidgetSettings.getFlag128(content);
        case 256:
            return ClockWidgetSettings.getFlag256(content);
        default:
            return 0;
        }
    }

    @Override
    protected Bitmap renderWidget(final WidgetInfo info) {
        // Renders with the fixed extra arguments 0L, -1 and null.
        return ClockWidgetRenderer.render(getApplicationContext(), info, 0L, -1, null);
    }
    @Override
    protected void applySettings(final AppWidgetSettings settings) {
        ClockWidgetSettings.applySettings(settings);
    }
    @Override
    protected int getTitleId(final int flagAttribute) {
        // Flags 1 and 2 both give title id 3, and 64 and 256 both give 9; unhandled flags give 0.
        switch(flagAttribute) {
        case 256: return 9;
        case 128: return 11;
        case 64: return 9;
        case 32: return 15;
        case 16: return 4;
        case 8: return 12;
        case 4: return 10;
        case 2:
        case 1: return 3;
        default: return 0;
        }
    }
}
