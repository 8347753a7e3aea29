/*
 * Fits the system monitor widget (type code 12) into AbstractWidgetActivity with two flags, 32 and
 * 256. Flag reads and settings go through SystemMonitorWidgetSettings, and the preview comes from
 * SystemMonitorWidgetRenderer.
 */
package com.garronex.aiowidgets.app.activities.widgets;

import android.graphics.Bitmap;

import com.garronex.aiowidgets.renderers.SystemMonitorWidgetRenderer;
import com.garronex.aiowidgets.preference.widgets.AppWidgetSettings;
import com.garronex.aiowidgets.preference.widgets.SystemMonitorWidgetSettings;
import com.garronex.aiowidgets.preference.widgets.WidgetInfo;

public final class SystemMonitorWidgetActivity extends AbstractWidgetActivity {
    public SystemMonitorWidgetActivity()
    {
        // 288 is 256 + 32, exactly the two flags that getFlagValue and getTitleId handle.
        super(288);
    }

    @Override
    protected byte getWidgetType() { return 12; }
    @Override
    protected String getWidgetName() { return "AppWidget SystemMonitor"; }

    @Override
    protected int getFlagValue(final int flagAttribute,
                               final int content)
    {
        // Flag values other than 32 and 256 return 0 without reading the content.
        switch(flagAttribute) {
        case 32:
            return SystemMonitorWidgetSettings.getFlag32(content);
        case 256:
            return SystemMonitorWidgetSettings.getFlag256(content);
        default:
            return 0;
        }
    }

    @Override
    protected Bitmap renderWidget(final WidgetInfo info) {
        return SystemMonitorWidgetRenderer.render(getApplicationContext(), info);
    }
    @Override
    protected void applySettings(final AppWidgetSettings settings) {
        SystemMonitorWidgetSettings.applySettings(settings);
    }
    @Override
    protected int getTitleId(final int flagAttribute) {
        // 256 gives title id 9 and 32 gives 15, as in the other widgets here; other flags give 0.
        switch(flagAttribute) {
        case 256: return 9;
        case 32: return 15;
        default: return 0;
        }
    }
}
