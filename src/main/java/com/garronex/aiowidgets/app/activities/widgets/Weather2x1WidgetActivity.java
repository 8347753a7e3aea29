/*
 * Fits the 2x1 weather widget (type code 5) into AbstractWidgetActivity. Flag reads and settings
 * go through Weather2x1WidgetSettings, and the preview comes from Weather2x1WidgetRenderer.
 */
package com.garronex.aiowidgets.app.activities.widgets;

import android.graphics.Bitmap;

import com.garronex.aiowidgets.renderers.panels.Weather2x1WidgetRenderer;
import com.garronex.aiowidgets.preference.widgets.AppWidgetSettings;
import com.garronex.aiowidgets.preference.widgets.Weather2x1WidgetSettings;
import com.garronex.aiowidgets.preference.widgets.WidgetInfo;

public final class Weather2x1WidgetActivity extends AbstractWidgetActivity {
    /**
     * 4000 sets the bits 32, 128, 256, 512, 1024 and 2048 but not 64, matching getFlagValue, which
     * has no case for 64.
     */
    public Weather2x1WidgetActivity()
    { super(4000); }

    @Override
    protected byte getWidgetType() { return 5; }
    @Override
    protected String getWidgetName() { return "AppWidget Weather2x1"; }

    @Override
    protected int getFlagValue(final int flagAttribute,
                               final int content)
    {
        // Unlike the home widgets, flag 64 has no case here, so it returns 0 like any other
        // unhandled flag.
        switch(flagAttribute) {
        case 32:
            return Weather2x1WidgetSettings.getFlag32(content);
        case 128:
            return Weather2x1WidgetSettings.getFlag128(content);
        case 256:
            return Weather2x1WidgetSettings.getFlag256(content);
        default:
            return 0;
        }
    }

    @Override
    protected Bitmap renderWidget(final WidgetInfo info) {
        return Weather2x1WidgetRenderer.render(getApplicationContext(), info);
    }
    @Override
    protected void applySettings(final AppWidgetSettings settings) {
        Weather2x1WidgetSettings.applySettings(settings);
    }
    @Override
    protected int getTitleId(final int flagAttribute) {
        // Title ids for 256, 128 and 32 match the other widgets; other flags, 64 included, give 0.
        switch(flagAttribute) {
        case 256: return 9;
        case 128: return 11;
        case 32: return 15;
        default: return 0;
        }
    }
}
