/*
 * Fits the home widget (type code 2) into AbstractWidgetActivity. Flag reads and settings go
 * through HomeWidgetSettings, and the preview comes from HomeWidgetRenderer.
 */
package com.garronex.aiowidgets.app.activities.widgets;

import android.graphics.Bitmap;

import com.garronex.aiowidgets.renderers.panels.HomeWidgetRenderer;
import com.garronex.aiowidgets.preference.widgets.AppWidgetSettings;
import com.garronex.aiowidgets.preference.widgets.HomeWidgetSettings;
import com.garronex.aiowidgets.preference.widgets.WidgetInfo;

public final class HomeWidgetActivity extends AbstractWidgetActivity {
    /**
     * The handled flags, 32 through 256, are bits of 4064, which also sets 512, 1024 and 2048 but
     * none of 1 to 16.
     */
    public HomeWidgetActivity()
    { super(4064); }

    @Override
    protected byte getWidgetType() { return 2; }
    @Override
    protected String getWidgetName() { return "AppWidget Home"; }

    @Override
    protected int getFlagValue(final int flagAttribute,
                               final int content)
    {
        // Any flag value other than the four cases returns 0 without reading the content.
        switch(flagAttribute) {
        case 32:
            return HomeWidgetSettings.getFlag32(content);
        case 64:
            return HomeWidgetSettings.getFlag64(content);
        case 128:
            return HomeWidgetSettings.getFlag128(content);
        case 256:
            return HomeWidgetSettings.getFlag256(content);
        default:
            return 0;
        }
    }

    @Override
    protected Bitmap renderWidget(final WidgetInfo info) {
        return HomeWidgetRenderer.render(getApplicationContext(), info);
    }
    @Override
    protected void applySettings(final AppWidgetSettings settings) {
        HomeWidgetSettings.applySettings(settings);
    }
    @Override
    protected int getTitleId(final int flagAttribute) {
        // Same title mapping as the 4x1 and 4x2 home widgets; unhandled flags give 0.
        switch(flagAttribute) {
        case 256: return 9;
        case 128: return 11;
        case 64: return 6;
        case 32: return 15;
        default: return 0;
        }
    }
}
