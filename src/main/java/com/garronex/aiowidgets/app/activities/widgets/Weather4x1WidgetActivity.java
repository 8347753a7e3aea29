/*
 * Supplies the 4x1 widget's hooks to AbstractWidgetActivity: a fixed name and type byte, size and
 * value lookups for types 32, 128 and 256 backed by Refresh4x1Policy, a bitmap drawn by
 * Layout4x1Builder, and settings handed to the same policy.
 */
package com.garronex.aiowidgets.app.activities.widgets;

import android.graphics.Bitmap;

import com.garronex.aiowidgets.render.widgets.Layout4x1Builder;
import com.garronex.aiowidgets.preference.widgets.AppWidgetSettings;
import com.garronex.aiowidgets.preference.widgets.Refresh4x1Policy;
import com.garronex.aiowidgets.preference.widgets.WidgetInfo;

public final class Weather4x1WidgetActivity extends AbstractWidgetActivity {
    public Weather4x1WidgetActivity() {
        // Same 4000 as the 3x2 widget; bit 64 is clear, and there is no case 64 in the switches
        // below.
        super(4000);
    }

    @Override
    protected final String getWidgetName() {
        return "AppWidget Weather4x1";
    }

    @Override
    protected final byte getWidgetType() {
        return 7;
    }

    @Override
    protected final int getSizeForType(final int type) {
		switch (type) {
			case 32:
			return 15;
			case 128:
			return 11;
			case 256:
			return 9;
		}
		// For a type such as 64 or 512 no case matches, so the size is 0.
		return 0;
    }

    @Override
    protected final int getValueForType(final int type, final int size) {
		switch (type) {
			case 32:
			return Refresh4x1Policy.getValue32(size);
			case 128:
			return Refresh4x1Policy.getValue128(size);
			case 256:
			return Refresh4x1Policy.getValue256(size);
		}
		// Types without a case return 0 and never reach Refresh4x1Policy.
		return 0;
    }

    @Override
    protected final Bitmap renderBitmap(final WidgetInfo widgetInfo) {
        return Layout4x1Builder.build(getApplicationContext(), widgetInfo);
    }

    @Override
    protected final void applySettings(final AppWidgetSettings settings) {
        Refresh4x1Policy.apply(settings);
    }
}
