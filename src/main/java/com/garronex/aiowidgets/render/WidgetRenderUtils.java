/*
 * Resolves a numeric style id into rendering settings for home-screen widgets: metric arrays,
 * scale factors, typefaces, text and background colors, background drawable ids, and shadow
 * settings on a Paint. It also turns text or a view tree into bitmaps. The lookups are stateless
 * switches, and each has a default branch, so any short value gets a result. The bitmap helpers
 * convert dp inputs to pixels through the context's DisplayMetrics and return null when those
 * metrics are missing. Drawable ids from getBackgroundDrawable feed setWidgetBackground or
 * setWidgetBackgroundView, where 0 hides the background image.
 */
package com.garronex.aiowidgets.render;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.text.AppFonts;
import com.garronex.aiowidgets.text.FontLoader;
import com.garronex.aiowidgets.text.StringUtils;
import com.garronex.aiowidgets.time.TimeZones;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Every member is static, so the class is used through its static methods or by subclasses, which
 * can also reach the protected helpers.
 */
public abstract class WidgetRenderUtils {

//region // STYLES ------------------------------------------------------------

    public static float[] getStyleMetrics(short styleId, float densityScale) {
        // Each branch builds a new four-element array, so a caller may change the returned array
        // without affecting later calls. Element 0 is a plain factor, while elements 1 to 3 are
        // multiplied by densityScale; for example, style 9 at densityScale 2.0 yields {0.63,
        // 200.0, 0.0, 28.0}. Ids outside 1 to 31 get the default row.
        float[] m;
        switch (styleId) {
            case 1:
                m = new float[] { 0.56f, 117.0f * densityScale, 2.0f * densityScale, 1.0f * densityScale };
                break;
            case 2:
                m = new float[] { 0.66f, 133.0f * densityScale, -4.0f * densityScale, 0.0f };
                break;
            case 3:
                m = new float[] { 0.57f, 119.0f * densityScale, -2.0f * densityScale, 0.0f };
                break;
            case 4:
                m = new float[] { 0.38f, 155.0f * densityScale, 0.0f, 0.0f };
                break;
            case 5:
                m = new float[] { 0.71f, 118.0f * densityScale, -1.0f * densityScale, 0.0f };
                break;
            case 6:
                m = new float[] { 0.39f, 170.0f * densityScale, 0.0f, 0.0f };
                break;
            case 7:
                m = new float[] { 0.66f, 137.0f * densityScale, 2.0f * densityScale, 0.0f };
                break;
            case 8:
                m = new float[] { 0.62f, 97.0f * densityScale, 2.0f * densityScale, 0.0f };
                break;
            case 9:
                m = new float[] { 0.63f, 100.0f * densityScale, 0.0f, 14.0f * densityScale };
                break;
            case 10:
                m = new float[] { 0.67f, 117.0f * densityScale, -1.0f * densityScale, 0.0f };
                break;
            case 11:
                m = new float[] { 0.89f, 118.0f * densityScale, -4.0f * densityScale, 0.0f };
                break;
            case 12:
                m = new float[] { 0.64f, 99.0f * densityScale, -4.0f * densityScale, -9.0f * densityScale };
                break;
            case 13:
                m = new float[] { 0.57f, 120.0f * densityScale, -2.0f * densityScale, 0.0f };
                break;
            case 14:
                m = new float[] { 0.93f, 119.0f * densityScale, 2.0f * densityScale, 0.0f };
                break;
            case 15:
                m = new float[] { 0.70f, 108.0f * densityScale, -2.0f * densityScale, 2.0f * densityScale };
                break;
            case 16:
                m = new float[] { 0.61f, 120.0f * densityScale, -4.0f * densityScale, 8.0f * densityScale };
                break;
            case 17:
                m = new float[] { 0.66f, 127.0f * densityScale, 0.0f, 0.0f };
                break;
            case 18:
                m = new float[] { 0.30f, 156.0f * densityScale, -1.0f * densityScale, 0.0f };
                break;
            case 19:
                m = new float[] { 0.62f, 188.0f * densityScale, -3.0f * densityScale, 6.0f * densityScale };
                break;
            case 20:
                m = new float[] { 0.75f, 123.0f * densityScale, -1.0f * densityScale, 1.0f * densityScale };
                break;
            case 21:
                m = new float[] { 0.62f, 123.0f * densityScale, 0.0f, 2.0f * densityScale };
                break;
            case 22:
                m = new float[] { 0.82f, 110.0f * densityScale, -4.0f * densityScale, 0.0f };
                break;
            case 23:
                m = new float[] { 0.61f, 86.0f * densityScale, 2.0f * densityScale, 14.0f * densityScale };
                break;
            case 24:
                m = new float[] { 0.68f, 112.0f * densityScale, -1.0f * densityScale, 1.0f * densityScale };
                break;
            case 25:
                m = new float[] { 0.69f, 123.0f * densityScale, -1.0f * densityScale, 1.0f * densityScale };
                break;
            case 26:
                m = new float[] { 0.63f, 118.0f * densityScale, 3.0f * densityScale, 0.0f };
                break;
            case 27:
                m = new float[] { 0.68f, 138.0f * densityScale, -4.0f * densityScale, 1.0f * densityScale };
                break;
            case 28:
                m = new float[] { 0.68f, 169.0f * densityScale, 0.0f, 0.0f };
                break;
            case 29:
                m = new float[] { 0.76f, 100.0f * densityScale, -4.0f * densityScale, 0.0f };
                break;
            case 30:
                m = new float[] { 0.52f, 152.0f * densityScale, 4.0f * densityScale, 0.0f };
                break;
            case 31:
                m = new float[] { 0.61f, 146.0f * densityScale, 0.0f, 8.0f * densityScale };
                break;
            default:
                m = new float[] { 0.63f, 123.0f * densityScale, 0.0f, 0.0f };
                break;
        }
        return m;
    }

    /**
     * Only ids 1 to 5 differ from the neutral factor. Every other id gets 1.0, including the ids
     * that have their own metrics and typefaces elsewhere in this class.
     */
    protected static float getStyleScale(short styleId) {
        switch (styleId) {
            case 1:
                return 0.85f;
            case 2:
                return 1.15f;
            case 3:
                return 0.95f;
            case 4:
                return 0.80f;
            case 5:
                return 1.05f;
            default:
                return 1.0f;
        }
    }

    /**
     * The nine ids that get {1.25, 0.98} are the same nine for which getFallbackTypeface returns
     * the dancing typeface. Adding an id to one of these lists without the other breaks that
     * pairing.
     */
    public static float[] getStyleGlyphScale(short styleId) {
        switch (styleId) {
            case 5:
            case 7:
            case 9:
            case 16:
            case 19:
            case 21:
            case 22:
            case 23:
            case 30:
                return new float[] { 1.25f, 0.98f};
            default:
                return new float[] { 1.0f, 1.0f };
        }
    }

    /**
     * Ids 1 to 31 each map to their own FontLoader getter, which is the same range covered by
     * getStyleMetrics. Any other id, including 0 and negative values, gets the default typeface.
     */
    public static Typeface getStyleTypeface(Context context, short styleId) {
        switch (styleId) {
            case 1:
                return FontLoader.getTypeface1(context);
            case 2:
                return FontLoader.getTypeface2(context);
            case 3:
                return FontLoader.getTypeface3(context);
            case 4:
                return FontLoader.getTypeface4(context);
            case 5:
                return FontLoader.getTypeface5(context);
            case 6:
                return FontLoader.getTypeface6(context);
            case 7:
                return FontLoader.getTypeface7(context);
            case 8:
                return FontLoader.getTypeface8(context);
            case 9:
                return FontLoader.getTypeface9(context);
            case 10:
                return FontLoader.getTypeface10(context);
            case 11:
                return FontLoader.getTypeface11(context);
            case 12:
                return FontLoader.getTypeface12(context);
            case 13:
                return FontLoader.getTypeface13(context);
            case 14:
                return FontLoader.getTypeface14(context);
            case 15:
                return FontLoader.getTypeface15(context);
            case 16:
                return FontLoader.getTypeface16(context);
            case 17:
                return FontLoader.getTypeface17(context);
            case 18:
                return FontLoader.getTypeface18(context);
            case 19:
                return FontLoader.getTypeface19(context);
            case 20:
                return FontLoader.getTypeface20(context);
            case 21:
                return FontLoader.getTypeface21(context);
            case 22:
                return FontLoader.getTypeface22(context);
            case 23:
                return FontLoader.getTypeface23(context);
            case 24:
                return FontLoader.getTypeface24(context);
            case 25:
                return FontLoader.getTypeface25(context);
            case 26:
                return FontLoader.getTypeface26(context);
            case 27:
                return FontLoader.getTypeface27(context);
            case 28:
                return FontLoader.getTypeface28(context);
            case 29:
                return FontLoader.getTypeface29(context);
            case 30:
                return FontLoader.getTypeface30(context);
            case 31:
                return FontLoader.getTypeface31(context);
            default:
                return FontLoader.getDefaultTypeface(context);
        }
    }

    /**
     * Uses the same nine-id set as getStyleGlyphScale. All other ids fall back to the Roboto Light
     * typeface from AppFonts.
     */
    public static Typeface getFallbackTypeface(Context context, short styleId) {
        switch (styleId) {
            case 5:
            case 7:
            case 9:
            case 16:
            case 19:
            case 21:
            case 22:
            case 23:
            case 30:
                return AppFonts.getDancingTypeface(context);
            default:
                return AppFonts.getRobotoLightTypeface(context);
        }
    }

    /**
     * Ids 1 to 10 each pick a color resource, and any other id resolves to the white text color.
     */
    public static int getTextColor(Resources res, short styleId) {
        switch (styleId) {
            case 1:
                return res.getColor(R.color.aio_widget_textcolor_orange);
            case 2:
                return res.getColor(R.color.aio_widget_textcolor_pink);
            case 3:
                return res.getColor(R.color.aio_widget_textcolor_green);
            case 4:
                return res.getColor(R.color.aio_widget_textcolor_blue);
            case 5:
                return res.getColor(R.color.aio_widget_textcolor_purple);
            case 6:
                return res.getColor(R.color.aio_widget_textcolor_cyan);
            case 7:
                return res.getColor(R.color.aio_widget_textcolor_red);
            case 8:
                return res.getColor(R.color.aio_widget_textcolor_yellow);
            case 9:
                return res.getColor(R.color.aio_widget_textcolor_gray);
            case 10:
                return res.getColor(R.color.aio_widget_textcolor_black);
            default:
                return res.getColor(R.color.aio_widget_textcolor_white);
        }
    }

    /**
     * Only id 10 yields black and every other id yields white, so this is a two-way subset of
     * getTextColor.
     */
    public static int getDefaultTextColor(Resources res, short styleId) {
        switch (styleId) {
            case 10:
                return res.getColor(R.color.aio_widget_textcolor_black);
            default:
                return res.getColor(R.color.aio_widget_textcolor_white);
        }
    }

    /**
     * Matches getTextColor for ids 1 to 9. Id 10 falls to the default here and returns white
     * instead of black.
     */
    public static int getTextColorOnDark(Resources res, short styleId) {
        switch (styleId) {
            case 1:
                return res.getColor(R.color.aio_widget_textcolor_orange);
            case 2:
                return res.getColor(R.color.aio_widget_textcolor_pink);
            case 3:
                return res.getColor(R.color.aio_widget_textcolor_green);
            case 4:
                return res.getColor(R.color.aio_widget_textcolor_blue);
            case 5:
                return res.getColor(R.color.aio_widget_textcolor_purple);
            case 6:
                return res.getColor(R.color.aio_widget_textcolor_cyan);
            case 7:
                return res.getColor(R.color.aio_widget_textcolor_red);
            case 8:
                return res.getColor(R.color.aio_widget_textcolor_yellow);
            case 9:
                return res.getColor(R.color.aio_widget_textcolor_gray);
            default:
                return res.getColor(R.color.aio_widget_textcolor_white);
        }
    }

    /**
     * Ids 1 to 14 map to background color resources, and all other ids return the 'none'
     * background color.
     */
    public static int getBackgroundColor(Resources res, short styleId) {
        switch (styleId) {
            case 1:
                return res.getColor(R.color.aio_widget_backcolor_translucent);
            case 2:
                return res.getColor(R.color.aio_widget_backcolor_clear);
            case 3:
                return res.getColor(R.color.aio_widget_backcolor_dark_blue);
            case 4:
                return res.getColor(R.color.aio_widget_backcolor_deep_dark);
            case 5:
                return res.getColor(R.color.aio_widget_backcolor_black);
            case 6:
                return res.getColor(R.color.aio_widget_backcolor_dark_purple);
            case 7:
                return res.getColor(R.color.aio_widget_backcolor_purple);
            case 8:
                return res.getColor(R.color.aio_widget_backcolor_pink);
            case 9:
                return res.getColor(R.color.aio_widget_backcolor_dark_green);
            case 10:
                return res.getColor(R.color.aio_widget_backcolor_dark_cyan);
            case 11:
                return res.getColor(R.color.aio_widget_backcolor_cyan);
            case 12:
                return res.getColor(R.color.aio_widget_backcolor_red);
            case 13:
                return res.getColor(R.color.aio_widget_backcolor_gray);
            case 14:
                return res.getColor(R.color.aio_widget_backcolor_white);
            default:
                return res.getColor(R.color.aio_widget_backcolor_none);
        }
    }

    /**
     * Returns drawable resource ids that parallel getBackgroundColor for ids 1 to 14. Other ids
     * return 0, which both background setters below treat as a request to hide the background
     * view.
     */
    protected static int getBackgroundDrawable(short styleId) {
        switch (styleId) {
            case 1:
                return R.drawable.bg_widget_color_translucent;
            case 2:
                return R.drawable.bg_widget_color_clear;
            case 3:
                return R.drawable.bg_widget_color_dark_blue;
            case 4:
                return R.drawable.bg_widget_color_deep_dark;
            case 5:
                return R.drawable.bg_widget_color_black;
            case 6:
                return R.drawable.bg_widget_color_dark_purple;
            case 7:
                return R.drawable.bg_widget_color_purple;
            case 8:
                return R.drawable.bg_widget_color_pink;
            case 9:
                return R.drawable.bg_widget_color_dark_green;
            case 10:
                return R.drawable.bg_widget_color_dark_cyan;
            case 11:
                return R.drawable.bg_widget_color_cyan;
            case 12:
                return R.drawable.bg_widget_color_red;
            case 13:
                return R.drawable.bg_widget_color_gray;
            case 14:
                return R.drawable.bg_widget_color_white;
            default:
                return 0;
        }
    }

//endregion

//region // CALENDAR, TEXTS, IMAGES -----------------------------------------

    public static Calendar createCalendar(long startTime, TimeZone timeZone) {
        // A non-positive start time selects the preview branch. That branch sets only hour,
        // minute, month, day and year, so seconds, milliseconds and other fields keep the current
        // clock's values in the given zone.
        if (startTime <= 0L) {
            // nice fixed preview calendar
            Calendar calendar = Calendar.getInstance(timeZone);
            calendar.set(Calendar.HOUR_OF_DAY, 20);
            calendar.set(Calendar.MINUTE, 20);
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
            calendar.set(Calendar.DAY_OF_MONTH, 3);
            calendar.set(Calendar.YEAR, 2014);
            return calendar;
        } else {
            // standard calendar
            Calendar calendar = Calendar.getInstance(TimeZones.GMT);
            // The instant is set while the calendar is in GMT, and the zone is switched
            // afterwards. setTimeZone keeps the same instant, so field reads such as HOUR_OF_DAY
            // then give the local time in timeZone.
            calendar.setTimeInMillis(startTime);
            calendar.setTimeZone(timeZone);
            return calendar;
        }
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, and either one is replaced by a resource
     * string: the demo location when previewing, otherwise the unknown-location text. A string of
     * only spaces is not empty and is returned unchanged.
     */
    public static String getLocationOrDefault(Resources res, String locStr, boolean isPreview) {
        if (TextUtils.isEmpty(locStr)) {
            if (isPreview) {
                locStr = res.getString(R.string.widget_demo_location);
            } else {
                locStr = res.getString(R.string.text_weaz_unknown_loc);
            }
        }
        return locStr;
    }

    /**
     * Changes textPaint in place: its style, shadow layer and stroke width. Cases 1 to 5 and 12 to
     * 15 tint the shadow with targetColor, and cases 6 to 11 with outlineColor. Zero offsets draw
     * a halo around the glyphs, while positive offsets push the shadow down and to the right. All
     * sizes are multiplied by densityScale; for example, case 4 at 2.0 gives radius 3 and offsets
     * of 11.
     */
    public static void applyShadowStyle(Paint textPaint, short glyphStyleId, int targetColor, int outlineColor, float densityScale, boolean forceOutline) {
        switch (glyphStyleId) {
            case 1:
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setShadowLayer(2.0f * densityScale, 0.0f, 0.0f, targetColor);
                textPaint.setStrokeWidth(1.0f * densityScale);
                break;
            case 2:
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setShadowLayer(8.0f * densityScale, 0.0f, 0.0f, targetColor);
                textPaint.setStrokeWidth(1.0f * densityScale);
                break;
            case 3:
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setShadowLayer(1.5f * densityScale, 3.0f * densityScale, 3.0f * densityScale, targetColor);
                textPaint.setStrokeWidth(1.0f * densityScale);
                break;
            case 4:
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setShadowLayer(1.5f * densityScale, 5.5f * densityScale, 5.5f * densityScale, targetColor);
                textPaint.setStrokeWidth(1.0f * densityScale);
                break;
            case 5:
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setShadowLayer(1.75f * densityScale, 8.0f * densityScale, 8.0f * densityScale, targetColor);
                textPaint.setStrokeWidth(1.0f * densityScale);
                break;
            case 6:
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setShadowLayer(3.0f * densityScale, 0.0f, 0.0f, outlineColor);
                textPaint.setStrokeWidth(1.0f * densityScale);
                break;
            case 7:
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setShadowLayer(5.5f * densityScale, 0.0f, 0.0f, outlineColor);
                textPaint.setStrokeWidth(1.0f * densityScale);
                break;
            case 8:
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setShadowLayer(9.0f * densityScale, 0.0f, 0.0f, outlineColor);
                textPaint.setStrokeWidth(1.0f * densityScale);
                break;
            case 9:
                // From case 9 onward, forceOutline switches the paint to STROKE, so only glyph
                // outlines are painted, using the stroke width set on the following lines.
                textPaint.setStyle(forceOutline ? Paint.Style.STROKE : Paint.Style.FILL);
                textPaint.setShadowLayer(3.0f * densityScale, 0.0f, 0.0f, outlineColor);
                textPaint.setStrokeWidth(1.0f * densityScale);
                break;
            case 10:
                textPaint.setStyle(forceOutline ? Paint.Style.STROKE : Paint.Style.FILL);
                textPaint.setShadowLayer(5.5f * densityScale, 0.0f, 0.0f, outlineColor);
                textPaint.setStrokeWidth(1.25f * densityScale);
                break;
            case 11:
                textPaint.setStyle(forceOutline ? Paint.Style.STROKE : Paint.Style.FILL);
                textPaint.setShadowLayer(9.0f * densityScale, 0.0f, 0.0f, outlineColor);
                textPaint.setStrokeWidth(1.5f * densityScale);
                break;
            case 12:
                textPaint.setStyle(forceOutline ? Paint.Style.STROKE : Paint.Style.FILL);
                textPaint.setShadowLayer(8.0f * densityScale, 0.0f, 0.0f, targetColor);
                textPaint.setStrokeWidth(1.5f * densityScale);
                break;
            case 13:
                textPaint.setStyle(forceOutline ? Paint.Style.STROKE : Paint.Style.FILL);
                textPaint.setShadowLayer(1.75f * densityScale, 3.0f * densityScale, 3.0f * densityScale, targetColor);
                textPaint.setStrokeWidth(1.5f * densityScale);
                break;
            case 14:
                textPaint.setStyle(forceOutline ? Paint.Style.STROKE : Paint.Style.FILL);
                textPaint.setShadowLayer(1.75f * densityScale, 5.5f * densityScale, 5.5f * densityScale, targetColor);
                textPaint.setStrokeWidth(1.5f * densityScale);
                break;
            case 15:
                textPaint.setStyle(forceOutline ? Paint.Style.STROKE : Paint.Style.FILL);
                textPaint.setShadowLayer(2.0f * densityScale, 8.0f * densityScale, 8.0f * densityScale, targetColor);
                textPaint.setStrokeWidth(1.5f * densityScale);
                break;
            default:
                textPaint.setStyle(Paint.Style.FILL);
                // A radius of 0 removes any shadow layer the paint already had, so the default
                // case clears an earlier style rather than keeping it.
                textPaint.setShadowLayer(0.0f, 0.0f, 0.0f, targetColor);
                textPaint.setStrokeWidth(1.0f * densityScale);
                break;
        }
    }

    /**
     * Delegates with forceStroke set to false, so glyph styles 9 to 15 are drawn filled rather
     * than outlined.
     */
    protected static Bitmap renderTextBitmap(Context context, String textStr, int targetColor, int outlineColor, int strokeColor, short glyphStyleId, Typeface typeFace, float textSizeDp, float scaleX, boolean fakeBold) {
        return renderTextBitmapMagic(context, textStr, targetColor, outlineColor, strokeColor, glyphStyleId, typeFace, textSizeDp, scaleX, fakeBold, false);
    }

    /**
     * Returns null for null or empty text, or when the context has no display metrics. Otherwise
     * it returns a new ARGB_4444 bitmap sized to the measured text plus padding.
     */
    private static Bitmap renderTextBitmapMagic(Context context, String textStr, int targetColor, int outlineColor, int strokeColor, short glyphStyleId, Typeface typeFace, float textSizeDp, float scaleX, boolean fakeBold, boolean forceStroke) {
        if (TextUtils.isEmpty(textStr)) {
            return null;
        }

        // Get the context screen density scale
        Resources contextRes = context.getResources();
        // getDisplayMetrics is called only when Resources is non-null, and a missing value at
        // either step ends the method with null.
        DisplayMetrics contextMetrics = (contextRes != null) ? contextRes.getDisplayMetrics() : null;
        if (contextMetrics == null) {
            return null;
        }

        // Properly fix and get the string.
        String safeTextStr = StringUtils.stripAccents(textStr);

        // Get the desired font size (px)
        float textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSizeDp, contextMetrics);

        // Pre set some metrics
        float padX = (textSizePx / 9.0f);

        // A new paint is built for each call, so settings from one render never carry into the
        // next.
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(typeFace);
        textPaint.setColor(targetColor);
        textPaint.setSubpixelText(true);
        textPaint.setTextSize(textSizePx);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setFakeBoldText(fakeBold);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextScaleX(scaleX);
        // Here outlineColor fills applyShadowStyle's target-color slot and strokeColor fills its
        // outline slot. The scale of 1.0 means the shadow radii and offsets are in raw pixels, not
        // dp.
        applyShadowStyle(textPaint, glyphStyleId, outlineColor, strokeColor, 1.0f, forceStroke);

        // Padding of one ninth of the pixel text size is added on each side. For example, 40dp at
        // density 2.0 gives 80px and padX of about 8.89, so the width is the measured text width
        // plus about 17.78, rounded.
        int fullWidth = Math.round(textPaint.measureText(safeTextStr) + 2 * padX);
        // Height is the pixel size divided by 0.75. For example, 80px gives round(106.67) = 107,
        // which leaves 27px below a baseline drawn at y = 80.
        int fullHeight = Math.round(textSizePx / 0.75f);

        // Get the bitmap using desired configs.
        Bitmap textBitmap = Bitmap.createBitmap(fullWidth, fullHeight, Bitmap.Config.ARGB_4444);
        Canvas textCanvas = new Canvas(textBitmap);
        // Text starts at x = padX with its baseline at y = textSizePx, so ascents fall above that
        // line and descents use the extra height below it.
        textCanvas.drawText(safeTextStr, padX, textSizePx, textPaint);
        return textBitmap;
    }

    /**
     * Measures and lays out viewGroup at an exact dp size and draws it into an ARGB_8888 bitmap.
     * On request it pads the result to a 480 by 210 dp canvas with the view centered. Returns null
     * when display metrics are missing.
     */
    protected static Bitmap captureViewBitmap(Context context, ViewGroup viewGroup, float widthDp, float heightDp, boolean centerToMax) {
        // Get the context screen density scale
        Resources contextRes = context.getResources();
        DisplayMetrics contextMetrics = (contextRes != null) ? contextRes.getDisplayMetrics() : null;
        if (contextMetrics == null) {
            return null;
        }

        // Get measure specs
        float widthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, contextMetrics);
        float heightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, contextMetrics);
        // The padding target is fixed in dp, so its pixel size grows with density; at density 2.0
        // it is 960 by 420 px.
        int maxWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 480, contextMetrics));
        int maxHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 210, contextMetrics));
        // EXACTLY specs ask the view tree to take exactly the requested pixel width and height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.round(widthPx), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(Math.round(heightPx), View.MeasureSpec.EXACTLY);

        // Eh, capture this view as bitmap now.
        viewGroup.setDrawingCacheEnabled(false);
        // Measure and layout must run before draw so the children have bounds. The measured size
        // is then read back rather than taken from the specs.
        viewGroup.measure(widthSpec, heightSpec);
        int realWidth = viewGroup.getMeasuredWidth();
        int realHeight = viewGroup.getMeasuredHeight();
        // Laying out at the origin puts the view's top-left at the bitmap's top-left corner, so
        // nothing is shifted off the canvas.
        viewGroup.layout(0, 0, realWidth, realHeight);
        // Bitmap.createBitmap throws for a width or height of zero, so the view must measure to a
        // positive size in both directions.
        Bitmap viewBitmap = Bitmap.createBitmap(realWidth, realHeight, Bitmap.Config.ARGB_8888);
        Canvas viewCanvas = new Canvas(viewBitmap);
        viewGroup.draw(viewCanvas);

        // Ok, so now, should we centerize this image into the preferred base size?
        if (centerToMax && maxWidth > realWidth && maxHeight > realHeight) {
            // Padding happens only when centerToMax is set and both max dimensions are strictly
            // larger than the drawn size. A view as wide or as tall as the limit, or larger, is
            // returned as drawn.
            int addedWidth = (maxWidth - realWidth);
            int addedHeight = (maxHeight - realHeight);
            // Adding the difference back makes the result exactly maxWidth by maxHeight.
            int newWidth = realWidth + addedWidth;
            int newHeight = realHeight + addedHeight;

            // Create the centered or extended image bitmap instead
            Bitmap superBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            Canvas superCanvas = new Canvas(superBitmap);
            // Half of the extra space goes on each side. For example, at density 2.0 a 300 by 100
            // dp view is 600 by 200 px, which leaves 360 by 220 px of extra space, so it is drawn
            // at offset 180, 110 inside a 960 by 420 bitmap.
            superCanvas.drawBitmap(viewBitmap, (addedWidth / 2.0f), (addedHeight / 2.0f), null);

            // Recycle the small one
            viewBitmap.recycle();
            // The smaller bitmap is recycled only after it has been drawn onto the larger one. The
            // variable is then pointed at the new bitmap, so the recycled one is never returned.
            viewBitmap = superBitmap;
        }

        // Done, return
        return viewBitmap;
    }

    /**
     * Any non-positive id hides the background with INVISIBLE, which keeps its space in the
     * layout. A positive id sets the image and then shows the view. The calls only queue actions
     * on the RemoteViews, which take effect when the host applies them.
     */
    protected static void setWidgetBackground(RemoteViews remoteViews, int backDrawable) {
        if (backDrawable <= 0) {
            remoteViews.setViewVisibility(R.id.widget_background, View.INVISIBLE);
        } else {
            remoteViews.setImageViewResource(R.id.widget_background, backDrawable);
            remoteViews.setViewVisibility(R.id.widget_background, View.VISIBLE);
        }
    }

    /**
     * Follows the same rule as setWidgetBackground, but on an inflated view tree. If the tree has
     * no widget_background view, nothing happens; the cast expects that view to be an ImageView.
     */
    protected static void setWidgetBackgroundView(ViewGroup rootView, int backDrawable) {
        ImageView backImage = (ImageView)rootView.findViewById(R.id.widget_background);
        if (backImage != null) {
            if (backDrawable <= 0) {
                backImage.setVisibility(View.INVISIBLE);
            } else {
                backImage.setImageResource(backDrawable);
                backImage.setVisibility(View.VISIBLE);
            }
        }
    }

//endregion

}
