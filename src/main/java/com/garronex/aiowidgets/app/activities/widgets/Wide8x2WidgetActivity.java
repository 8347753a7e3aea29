/*
 * Supplies the 8x2 widget's hooks to AbstractWidgetActivity: a fixed name and type byte, size and
 * value lookups for types 32, 64, 128 and 256 through Refresh8x2Policy, a bitmap built by
 * Layout8x2Builder, and settings applied by that policy.
 */
package com.garronex.aiowidgets.app.activities.widgets;

import android.graphics.Bitmap;

import com.garronex.aiowidgets.render.widgets.Layout8x2Builder;
import com.garronex.aiowidgets.preference.widgets.AppWidgetSettings;
import com.garronex.aiowidgets.preference.widgets.Refresh8x2Policy;
import com.garronex.aiowidgets.preference.widgets.WidgetInfo;

public final class Wide8x2WidgetActivity extends AbstractWidgetActivity {
    public Wide8x2WidgetActivity() {
        // 4064 sets bit 64 on top of the 4000 used by the weather widgets, in line with the case
        // 64 below.
        super(4064);
    }

    @Override
    protected final String getWidgetName() {
        return "AppWidget Wide8x2";
    }

    @Override
    protected final byte getWidgetType() {
        return 10;
    }

    @Override
    protected final int getSizeForType(final int type) {
		switch (type) {
			case 32:
			return 15;
			case 64:
			// Type 64 gives size 6; a type with no case, such as 512, falls through to 0.
			return 6;
			case 128:
			return 11;
			case 256:
			return 9;
		}
		return 0;
    }

    @Override
    protected final int getValueForType(final int type, final int size) {
		switch (type) {
			case 32:
			return Refresh8x2Policy.getValue32(size);
			case 64:
			return Refresh8x2Policy.getValue64(size);
			case 128:
			return Refresh8x2Policy.getValue128(size);
			case 256:
			return Refresh8x2Policy.getValue256(size);
		}
		// Unlisted types return 0 before any Refresh8x2Policy call.
		return 0;
    }

    @Override
    protected final Bitmap renderBitmap(final WidgetInfo widgetInfo) {
        return Layout8x2Builder.build(getApplicationContext(), widgetInfo);
    }

    @Override
    protected final void applySettings(final AppWidgetSettings settings) {
        Refresh8x2Policy.apply(settings);
    }
}
