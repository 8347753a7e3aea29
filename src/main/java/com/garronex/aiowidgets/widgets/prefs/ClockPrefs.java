/*
 * Turns the small integer codes stored for a widget section into string resource ids for their
 * labels. applySettings resets codes in a WidgetPrefs that fall outside the ranges those lookups
 * label. The label methods and applySettings agree on ranges, and every reset value is one the
 * lookups label, so a sanitized setting always maps to its own text. applySettings writes through
 * the setters and reports whether anything changed.
 */
package com.garronex.aiowidgets.widgets.prefs;

import com.garronex.aiowidgets.R;

/**
 * A helper class for getting strings for section settings for a {@link
 * com.garronex.aiowidgets.widgets.prefs.WidgetPrefs} object
 *
 */
public final class ClockPrefs extends WidgetSettingsBase {

    /**
     * Shapes 0..9 have labels. default shares case 0, so any other value gets the "none" label.
     * Every lookup here and in the base class follows the same fallback.
     */
    public static int getOption4(int shape) {
        int ret;

        // ret starts unassigned; putting default on case 0 makes every path assign it before the
        // return.
        switch (shape) {
            default:
            case 0:
                ret = R.string.widget_section_shape_none;
                break;
            case 1:
                ret = R.string.widget_section_shape_thin_1;
                break;
            case 2:
                ret = R.string.widget_section_shape_thin_2;
                break;
            case 3:
                ret = R.string.widget_section_shape_thin_3;
                break;
            case 4:
                ret = R.string.widget_section_shape_medium_1;
                break;
            case 5:
                ret = R.string.widget_section_shape_medium_2;
                break;
            case 6:
                ret = R.string.widget_section_shape_medium_3;
                break;
            case 7:
                ret = R.string.widget_section_shape_large_1;
                break;
            case 8:
                ret = R.string.widget_section_shape_large_2;
                break;
            case 9:
                ret = R.string.widget_section_shape_large_3;
                break;
        }

        return ret;
    }

    /**
     * Styles 0..5 have labels.
     */
    public static int getOption1(int style) {
        int ret;

        // An out-of-range style such as 6 falls to default and gets the case 0 label, the value
        // applySettings resets it to.
        switch (style) {
            default:
            case 0:
                ret = R.string.widget_section_style_mindfield;
                break;
            case 1:
                ret = R.string.widget_section_style_circles;
                break;
            case 2:
                ret = R.string.widget_section_style_stark;
                break;
            case 3:
                ret = R.string.widget_section_style_modern;
                break;
            case 4:
                ret = R.string.widget_section_style_thin;
                break;
            case 5:
                ret = R.string.widget_section_style_flat;
                break;
        }

        return ret;
    }

    /**
     * Only 0, 3 and 4 have their own labels. 1, 2 and anything else show the standard label.
     */
    public static int getOption2(int display) {
        int ret;

        switch (display) {
            default:
            case 0:
                ret = R.string.widget_section_display_standard;
                break;
            case 3:
                ret = R.string.widget_section_display_simple;
                break;
            case 4:
                ret = R.string.widget_section_display_analog;
                break;
        }

        return ret;
    }

    /**
     * Values 0..11 have labels.
     */
    public static int getOption8(int colorSum) {
        int ret;

        // A colorSum of 12 falls to default and shares the label of 0; applySettings resets it to
        // 0 as well.
        switch (colorSum) {
            default:
            case 0:
                ret = R.string.widget_section_colors_sum_mindfield;
                break;
            case 1:
                ret = R.string.widget_section_colors_sum_sport;
                break;
            case 2:
                ret = R.string.widget_section_colors_sum_pink;
                break;
            case 3:
                ret = R.string.widget_section_colors_sum_nature;
                break;
            case 4:
                ret = R.string.widget_section_colors_sum_retro;
                break;
            case 5:
                ret = R.string.widget_section_colors_sum_minimalist;
                break;
            case 6:
                ret = R.string.widget_section_colors_sum_blood;
                break;
            case 7:
                ret = R.string.widget_section_colors_sum_kitty;
                break;
            case 8:
                ret = R.string.widget_section_colors_sum_sun;
                break;
            case 9:
                ret = R.string.widget_section_colors_sum_darksky;
                break;
            case 10:
                ret = R.string.widget_section_colors_sum_heaven;
                break;
            case 11:
                ret = R.string.widget_section_colors_sum_romantic;
                break;
        }

        return ret;
    }

    /**
     * Values 0..3 have labels.
     */
    public static int getOption16(int colorStyleSum) {
        int ret;

        // A value of 4 matches no case and returns the standard label of 0, which applySettings
        // also writes for it.
        switch (colorStyleSum) {
            default:
            case 0:
                ret = R.string.widget_section_colors_style_sum_standard;
                break;
            case 1:
                ret = R.string.widget_section_colors_style_sum_reversed;
                break;
            case 2:
                ret = R.string.widget_section_colors_style_sum_classic;
                break;
            case 3:
                ret = R.string.widget_section_colors_style_sum_flat;
                break;
        }

        return ret;
    }

    /**
     * Sanitize general display settings
     */
    public static boolean applySettings(WidgetPrefs prefs) {
        // Returns true if any value was reset, which tells the caller the settings changed.
        boolean ret = false;

        // A null prefs is left alone and the method returns false.
        if (prefs != null) {
            // getFontSize reads style and setUpdateInterval writes it. Values 0..5 are kept,
            // matching getOption1.
            if (prefs.getFontSize() < 0 || prefs.getFontSize() >= 6) {
                // A style of 6 fails the check, is written back as 0 and sets ret; a style of 5
                // passes untouched.
                prefs.setUpdateInterval((short) 0);
                ret = true;
            }
            // display has no upper bound here. getOption2 shows unknown values as standard.
            if (prefs.getIconSize() < 0) {
                // Negative display codes become 0, which has the standard label.
                prefs.setIconSize((short) 0);
                ret = true;
            }
            // shape, read by getTextColor and written by setPadding. Values 0..9 are kept, the
            // cases of getOption4.
            if (prefs.getTextColor() < 0 || prefs.getTextColor() >= 10) {
                // Shape 10 becomes 0, the none label of getOption4.
                prefs.setPadding((short) 0);
                ret = true;
            }
            // colorSum, read by getPadding and written by setTextColor. Values 0..11 are kept, as
            // in getOption8.
            if (prefs.getPadding() < 0 || prefs.getPadding() >= 12) {
                // colorSum 12 becomes 0, the first code getOption8 labels.
                prefs.setTextColor((short) 0);
                ret = true;
            }
            // colorStyleSum, read by getUpdateInterval and written by setFontSize. Values 0..3 are
            // kept.
            if (prefs.getUpdateInterval() < 0 || prefs.getUpdateInterval() >= 4) {
                // colorStyleSum -1 becomes 0, the standard style label.
                prefs.setFontSize((short) 0);
                ret = true;
            }
            // textEffect: values 0..15 are kept and anything else becomes 1.
            if (prefs.getMode() < 0 || prefs.getMode() >= 16) {
                // Unlike most checks the reset value is 1, not 0, so a textEffect of 16 is written
                // back as 1.
                prefs.setMode((short) 1);
                ret = true;
            }
            // font: only negative values are reset.
            if (prefs.getStyle() < 0) {
                // Any font code of 0 or more is kept, however large.
                prefs.setStyle((short) 0);
                ret = true;
            }
            // textColor: values 0..10 are kept, the cases of getOption128.
            if (prefs.getUnit() < 0 || prefs.getUnit() >= 11) {
                // textColor 11 is out of range and becomes 0.
                prefs.setUnit((short) 0);
                ret = true;
            }
            // background: values 0..14 are kept and anything else becomes 2.
            if (prefs.getFormat() < 0 || prefs.getFormat() >= 15) {
                // The reset value is 2, so a background of -1 or 15 is stored as 2.
                prefs.setFormat((short) 2);
                ret = true;
            }
        }

        // ret records only that some reset happened, not which one or how many. The checks never
        // stop early, so every field is sanitized in one call.
        return ret;
    }
}
