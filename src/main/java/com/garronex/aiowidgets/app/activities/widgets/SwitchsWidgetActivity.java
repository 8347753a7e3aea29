/*
 * Fits the Switchs widget (type code 11) into AbstractWidgetActivity with a single flag, 32, read
 * through SwitchsWidgetSettings. Settings are applied through SwitchsWidgetSettings, and the
 * preview comes from SwitchsWidgetRenderer.
 */
package com.garronex.aiowidgets.app.activities.widgets;

import android.graphics.Bitmap;

import com.garronex.aiowidgets.renderers.SwitchsWidgetRenderer;
import com.garronex.aiowidgets.preference.widgets.AppWidgetSettings;
import com.garronex.aiowidgets.preference.widgets.SwitchsWidgetSettings;
import com.garronex.aiowidgets.preference.widgets.WidgetInfo;

public final class SwitchsWidgetActivity extends AbstractWidgetActivity {
    public SwitchsWidgetActivity()
    {
        // 32 is the only bit set, matching the one flag getFlagValue handles.
        super(32);
    }

    @Override
    protected byte getWidgetType() { return 11; }
    @Override
    protected String getWidgetName() { return "AppWidget Switchs"; }

    @Override
    protected int getFlagValue(final int flagAttribute,
                               final int content)
    {
        // Any flag value other than 32 returns 0 without reading the content.
        switch(flagAttribute) {
        case 32:
            return SwitchsWidgetSettings.getFlag32(content);
        default:
            return 0;
        }
    }

    @Override
    protected Bitmap renderWidget(final WidgetInfo info) {
        return SwitchsWidgetRenderer.render(getApplicationContext(), info);
    }
    @Override
    protected void applySettings(final AppWidgetSettings settings) {
        SwitchsWidgetSettings.applySettings(settings);
    }
    @Override
    protected int getTitleId(final int flagAttribute) {
        // Flag 32 gives title id 15, the id every widget here uses for 32; other flags give 0.
        switch(flagAttribute) {
        case 32: return 15;
        default: return 0;
        }
    }
}
