/*
 * Fits the 4x2 home widget (type code 4) into AbstractWidgetActivity. Flag reads and settings go
 * through Home4x2WidgetSettings, and the preview comes from Home4x2WidgetRenderer.
 */
package com.garronex.aiowidgets.app.activities.widgets;

import android.graphics.Bitmap;

import com.garronex.aiowidgets.renderers.panels.Home4x2WidgetRenderer;
import com.garronex.aiowidgets.preference.widgets.AppWidgetSettings;
import com.garronex.aiowidgets.preference.widgets.Home4x2WidgetSettings;
import com.garronex.aiowidgets.preference.widgets.WidgetInfo;

public final class Home4x2WidgetActivity extends AbstractWidgetActivity {
    /**
     * The handled flags, 32, 64, 128 and 256, are bits of 4064, which also sets 512, 1024 and 2048
     * but none of 1 to 16.
     */
    public Home4x2WidgetActivity()
    { super(4064); }

    @Override
    protected byte getWidgetType() { return 4; }
    @Override
    protected String getWidgetName() { return "AppWidget Home4x2"; }

    @Override
    protected int getFlagValue(final int flagAttribute,
                               final int content)
    {
        // Any flag value other than 32, 64, 128 or 256 returns 0 without reading the content.
        switch(flagAttribute) {
        case 32:
            return Home4x2WidgetSettings.getFlag32(content);
        case 64:
            return Home4x2WidgetSettings.getFlag64(content);
        case 128:
            return Home4x2WidgetSettings.getFlag128(content);
        case 256:
            return Home4x2WidgetSettings.getFlag256(content);
        default:
            return 0;
        }
    }

    @Override
    protected Bitmap renderWidget(final WidgetInfo info) {
        return Home4x2WidgetRenderer.render(getApplicationContext(), info);
    }
    @Override
    protected void applySettings(final AppWidgetSettings settings) {
        Home4x2WidgetSettings.applySettings(settings);
    }
    @Override
    protected int getTitleId(final int flagAttribute) {
        // Same mapping as the 4x1 home widget: 64 gives 6, and unhandled flags give 0.
        switch(flagAttribute) {
        case 256: return 9;
        case 128: return 11;
        case 64: return 6;
        case 32: return 15;
        default: return 0;
        }
    }
}
