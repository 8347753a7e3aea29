/*
 * Supplies the 3x2 widget's hooks to AbstractWidgetActivity: a fixed name and type byte, size and
 * value lookups for types 32, 128 and 256 that defer to Refresh3x2Policy, a bitmap from
 * Layout3x2Builder, and settings applied through the same policy.
 */
package com.garronex.aiowidgets.app.activities.widgets;

import android.graphics.Bitmap;

import com.garronex.aiowidgets.render.widgets.Layout3x2Builder;
import com.garronex.aiowidgets.preference.widgets.AppWidgetSettings;
import com.garronex.aiowidgets.preference.widgets.Refresh3x2Policy;
import com.garronex.aiowidgets.preference.widgets.WidgetInfo;

public final class Weather3x2WidgetActivity extends AbstractWidgetActivity {
    public Weather3x2WidgetActivity() {
        // 4000 has bit 64 clear, unlike the 4064 passed by the wide widgets, which are also the
        // only classes here with a case for type 64.
        super(4000);
    }

    @Override
    protected final String getWidgetName() {
        return "AppWidget Weather3x2";
    }

    @Override
    protected final byte getWidgetType() {
        return 6;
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
		// Any type other than 32, 128 or 256 gets size 0.
		return 0;
    }

    @Override
    protected final int getValueForType(final int type, final int size) {
		switch (type) {
			case 32:
			return Refresh3x2Policy.getValue32(size);
			case 128:
			return Refresh3x2Policy.getValue128(size);
			case 256:
			return Refresh3x2Policy.getValue256(size);
		}
		// Unlisted types return 0 without consulting Refresh3x2Policy.
		return 0;
    }

    @Override
    protected final Bitmap renderBitmap(final WidgetInfo widgetInfo) {
        return Layout3x2Builder.build(getApplicationContext(), widgetInfo);
    }

    @Override
    protected final void applySettings(final AppWidgetSettings settings) {
        Refresh3x2Policy.apply(settings);
    }
}
