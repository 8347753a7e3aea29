/*
 * Fills in the clock widget's hooks of WidgetSettingsActivity: the choice count per section, reads
 * of stored values from ClockPrefs, a preview drawn by ClockRenderer, and handing the finished
 * settings to ClockPrefs. Sections 2 and 64 keep a stored number that differs from the position
 * index. The clamp methods turn a position into a stored value through a table, and the shortTo
 * methods search the same table to turn it back.
 */
package com.garronex.aiowidgets.ui.activities.widgets;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.garronex.aiowidgets.clock2.ClockRenderer;
import com.garronex.aiowidgets.ui.activities.core.WidgetSettingsActivity;
import com.garronex.aiowidgets.widgets.prefs.AppWidgetSettings;
import com.garronex.aiowidgets.widgets.prefs.ClockPrefs;
import com.garronex.aiowidgets.widgets.prefs.WidgetPrefs;

public final class ClockWidgetActivity extends WidgetSettingsActivity {

    /**
     * Any other section value, including a sum of two sections, offers 0 choices. Section 64
     * reports 32, the length of permutation, and section 2 reports 3, the length of shortKeys.
     */
    @Override
    protected final int getLocationCount(int section) {
        switch (section) {
            default:
                return 0;
            case 1:
                return 6;
            case 2:
                return 3;
            case 4:
                return 10;
            case 8:
                return 12;
            case 16:
                return 4;
            case 32:
                return 15;
            case 64:
                return 32;
            case 128:
                return 11;
            case 256:
                return 16;
        }
    }

    @Override
    protected final String getWidgetKey() {
        return "AppWidget Clock";
    }

    @Override
    protected final Bitmap createPreview(WidgetPrefs optionsPrefs, ViewGroup layout) {

        return ClockRenderer.render(getApplicationContext(), optionsPrefs, 0L, 0xFFFFFFFF, null);
    }

    @Override
    protected final void applySettings(AppWidgetSettings optionsPrefs) {
        ClockPrefs.applySettings(optionsPrefs);
    }

    @Override
    protected final byte getWidgetType() {
        return 1;
    }

    /**
     * Flags 2 and 64 translate section through a table before the lookup. For example, flag 64
     * with section 3 asks getOption64 for 29. Other flags pass section unchanged, and unknown
     * flags give 0.
     */
    @Override
    protected final int getSectionFlagValue(int flag, int section) {
        switch (flag) {
            default:
                return 0;
            case 1:
                return ClockPrefs.getOption1(section);
            case 2:
                return ClockPrefs.getOption2(clampSectionIndex(section));
            case 4:
                return ClockPrefs.getOption4(section);
            case 8:
                return ClockPrefs.getOption8(section);
            case 16:
                return ClockPrefs.getOption16(section);
            case 32:
                return ClockPrefs.getOption32(section);
            case 64:
                return ClockPrefs.getOption64(clampLocationIndex(section));
            case 128:
                return ClockPrefs.getOption128(section);
            case 256:
                return ClockPrefs.getOption256(section);
        }
    }

    @Override
    protected short clampSectionIndex(int sectionIndex) {
        return (sectionIndex >= 0 && sectionIndex < shortKeys.length) ? shortKeys[sectionIndex] : 0;
    }

    @Override
    protected int shortToInt(short s) {
        if (s >= 0) {
            for (int i = 0, l = shortKeys.length; i < l; i++)
                if (s == shortKeys[i])
                    return i;
        }
        return 0;
    }

    @Override
    protected final short clampLocationIndex(int locationIndex) {
        return (locationIndex >= 0 && locationIndex < permutation.length) ? permutation[locationIndex] : 0;
    }

    /**
     * Each of 0..31 appears once in permutation, so this inverts clampLocationIndex. A search for
     * 29 returns 3, and values not in the table return 0.
     */
    @Override
    protected final int shortToIntOrZero(short s) {
        if (s >= 0) {
            for (int i = 0, l = permutation.length; i < l; i++)
                if (s == permutation[i])
                    return i;
        }
        return 0;
    }

    // Position-to-value tables; out-of-range lookups fall back to 0
    private static final short[] permutation = new short[]{
            0, 3, 5, 29, 30, 7, 6, 8, 2, 4, 25, 1, 18, 14, 15, 9, 12, 26, 22, 21, 19, 28, 31,
            23, 13, 10, 27, 17, 11, 20, 24, 16
    };

    /**
     * Holds the stored values for section 2, in position order.
     */
    private static final short[] shortKeys = new short[]{
            0, 3, 4
    };

    public ClockWidgetActivity() {
        // 4095 sets every bit from 1 to 2048, which covers each section value handled above.
        super(4095);
    }
}
