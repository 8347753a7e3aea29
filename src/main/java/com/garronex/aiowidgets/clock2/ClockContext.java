/*
 * Builds the shared drawing state for one clock frame. It creates a square ARGB bitmap sized from
 * the screen area, a canvas on it, one Paint and one TextPaint. It also resolves colors,
 * typefaces, the time zone, a calendar and a label string from the widget preferences. Faces draw
 * through this canvas and reconfigure the shared paints with applyPaint, applyStroke or applyText
 * before each shape. Without Resources the constructor leaves ready false and the other fields
 * null, zero or transparent, so callers must check ready first.
 */
package com.garronex.aiowidgets.clock2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.format.DateFormat;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.device.DisplayInfo;
import com.garronex.aiowidgets.location.model.ExtendedLocationInfo;
import com.garronex.aiowidgets.location.model.LocationJson;
import com.garronex.aiowidgets.render.WidgetRenderUtils;
import com.garronex.aiowidgets.text.StringUtils;
import com.garronex.aiowidgets.time.TimeZones;
import com.garronex.aiowidgets.widgets.prefs.WidgetPrefs;

import java.util.Calendar;
import java.util.TimeZone;

public final class ClockContext {
    /**
     * Private, and handed out only through the package-level getBitmap, which ClockRenderer
     * returns after all faces have drawn on canvas.
     */
    private final Bitmap bitmap;
    public final Canvas canvas;
    public final Paint paint;
    public final TextPaint textPaint;
    public final Resources resources;
    public final Context appContext;
    /**
     * False only when the constructor found no Resources; then paint, textPaint, canvas and
     * calendar are null and no drawing method may be used.
     */
    public final boolean ready;
    /**
     * Multiplier from the 400-unit square layout to pixels; faces multiply every coordinate by it,
     * so x = 200 units is the horizontal center.
     */
    public final float scale;
    public final Calendar calendar;
    public final boolean is24Hour;
    public final TimeZone timeZone;
    public final String dateText;

    public final int faceColor;
    public final int ledBackgroundColor;
    public final int glowColor;
    public final int strokeColor;

    public final int primaryColor;
    public final int secondaryColor;

    public final int hubColor;
    public final int shadowColor;

    public final int hourColor;
    public final int minuteColor;
    public final int secondColor;
    public final int tickColor;

    public final short fontIndex;
    /**
     * Read only by applyText, which passes it together with shadowColor and markerColor to the
     * shadow styling.
     */
    private final short fontStyle;
    public final short handStyle;
    private final int markerColor;

    public final long timeMillis;

    /**
     * The regular typeface comes from getFallbackTypeface and the bold one from getStyleTypeface,
     * both for fontIndex; applyText chooses by its strong flag.
     */
    private final Typeface regularTypeface;
    private final Typeface boldTypeface;

    Bitmap getBitmap() {
        return bitmap;
    }

    public ClockContext(Context context, WidgetPrefs prefs, long timeMillis) {
        appContext = context;
        resources = context.getResources();
        // No color or size can be read here, so each final field gets a neutral value and the
        // early return skips the bitmap allocation.
        if(resources == null) {
            ready = false;
            paint = null;
            textPaint = null;
            scale = 0f;
            bitmap = null;
            canvas = null;
            calendar = null;
            is24Hour = false;
            this.timeZone = null;
            dateText = null;
            faceColor = Color.TRANSPARENT;
            ledBackgroundColor = Color.TRANSPARENT;
            glowColor = Color.TRANSPARENT;
            strokeColor = Color.TRANSPARENT;
            primaryColor = Color.TRANSPARENT;
            secondaryColor = Color.TRANSPARENT;
            hourColor = Color.TRANSPARENT;
            minuteColor = Color.TRANSPARENT;
            secondColor = Color.TRANSPARENT;
            tickColor = Color.TRANSPARENT;
            hubColor = Color.TRANSPARENT;
            markerColor = Color.TRANSPARENT;
            fontStyle = 0;
            shadowColor = Color.TRANSPARENT;
            fontIndex = 0;
            handStyle = 0;
            regularTypeface = null;
            boldTypeface = null;
            this.timeMillis = 0L;
            return;
        }

        // Antialiasing is set only here; applyPaint never resets it, so it holds for every shape
        // drawn with this paint.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);

        scale = computeScale(context);
        // A square of 400 layout units; a scale of 0.85 gives Math.round(340.0) = 340 pixels per
        // side, and 1.4 gives 560.
        bitmap = Bitmap.createBitmap(Math.round(400f * scale), Math.round(400f * scale), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        ledBackgroundColor = resources.getColor(R.color.aio_clock_led_background);
        glowColor = resources.getColor(R.color.aio_clock_glow);
        strokeColor = resources.getColor(R.color.aio_clock_stroke);
        faceColor = WidgetRenderUtils.getBackgroundColor(resources, prefs.getFormat());

        shadowColor = resources.getColor(R.color.aio_foreground_shadow);
        handStyle = prefs.getTextColor();

        // prefs.getPadding() acts as the palette index and prefs.getUpdateInterval() as the
        // pattern for the four colors below.
        short format = prefs.getUpdateInterval();
        short style = prefs.getPadding();
        // Each resolver swaps primary and secondary for some patterns: with pattern 3 hourColor
        // and secondColor are primary and minuteColor and tickColor are secondary, while pattern 0
        // gives secondary, primary, primary, secondary.
        hourColor = ClockContext.resolveTickColor(resources, style, format);
        minuteColor = ClockContext.resolveGlowColor(resources, style, format);
        secondColor = ClockContext.resolvePrimary(resources, style, format);
        tickColor = ClockContext.resolveSecondary(resources, style, format);

        hubColor = ClockContext.resolveColor(resources, handStyle, style, format);

        // prefs.getUnit() is the text theme for both text colors and the marker color, and
        // prefs.getMode() sets fontStyle.
        short theme = prefs.getUnit();
        primaryColor = WidgetRenderUtils.getTextColor(resources, theme);
        secondaryColor = WidgetRenderUtils.getDefaultTextColor(resources, theme);
        markerColor = WidgetRenderUtils.getTextColorOnDark(resources, theme);
        fontStyle = prefs.getMode();

        fontIndex = prefs.getStyle();
        regularTypeface = WidgetRenderUtils.getFallbackTypeface(context, fontIndex);
        boldTypeface = WidgetRenderUtils.getStyleTypeface(context, fontIndex);

        is24Hour = DateFormat.is24HourFormat(context);
        this.timeMillis = timeMillis;

        // With no JSON or no parsed location, the provider string is null and TimeZones.parseZone
        // receives null.
        String json = prefs.getLocation();
        ExtendedLocationInfo  loc = json == null ? null : LocationJson.fromJsonExtended(json);
        String timeZone = loc == null ? null : loc.getProvider();
        this.timeZone = TimeZones.parseZone(timeZone);
        calendar = WidgetRenderUtils.createCalendar(this.timeMillis, this.timeZone);

        String date;
        // A non-positive time uses the title preference with a true flag; otherwise the location
        // label with a false flag, or null when there is no location.
        if (timeMillis <= 0) {
            date = StringUtils.stripAccents(WidgetRenderUtils.getLocationOrDefault(resources, prefs.getTitle(), true));
        } else {
            date = StringUtils.stripAccents(WidgetRenderUtils.getLocationOrDefault(resources, loc == null ? null : loc.getLabel(), false));
        }

        this.dateText = date;

        this.ready = true;
    }

    // Picks a drawing scale from the screen area
    private static float computeScale(Context context) {
        long area = DisplayInfo.getScreenArea(context);

        float scale;
        // The area goes through four bands: 300000 falls in the second and gives 0.85, while
        // exactly 1000000 is not below the last limit and gives 1.4.
        if (area < 210000) {
            scale = 0.6f;
        } else if (area < 550000) {
            scale = 0.85f;
        } else if (area < 1000000) {
            scale = 1.1f;
        } else {
            scale = 1.4f;
        }
        return scale;
    }

    /**
     * Groups style values in threes: 1, 4 and 7 give the LED background color, 2, 5 and 8 delegate
     * to resolvePrimary, 3, 6 and 9 to resolveSecondary, and any other value returns
     * Integer.MIN_VALUE.
     */
    private static int resolveColor(Resources resources, short style, short palette, short pattern) {
        switch (style) {
            case 1:
            case 4:
            case 7:
                return resources.getColor(R.color.aio_clock_led_background);
            case 2:
            case 5:
            case 8:
                return ClockContext.resolvePrimary(resources, palette, pattern);
            case 3:
            case 6:
            case 9:
                return ClockContext.resolveSecondary(resources, palette, pattern);
            default:
                return Integer.MIN_VALUE;
        }
    }

    /**
     * Patterns 1 and 2 take the secondary palette color; any other pattern, including 0, keeps the
     * primary. resolveSecondary is the mirror.
     */
    static private int resolvePrimary(Resources resources, short palette, short pattern) {
        switch (pattern) {
            case 1:
            case 2:
                return ClockContext.secondaryPaletteColor(resources, palette);
            default:
                return ClockContext.primaryPaletteColor(resources, palette);
        }
    }

    static private int resolveSecondary(Resources resources, short palette, short pattern) {
        switch (pattern) {
            case 1:
            case 2:
                return ClockContext.primaryPaletteColor(resources, palette);
            default:
                return ClockContext.secondaryPaletteColor(resources, palette);
        }
    }

    /**
     * Splits on patterns 1 and 3 instead of 1 and 2; resolveGlowColor is its mirror.
     */
    static private int resolveTickColor(Resources resources, short palette, short pattern) {
        switch (pattern) {
            case 1:
            case 3:
                return ClockContext.primaryPaletteColor(resources, palette);
            default:
                return ClockContext.secondaryPaletteColor(resources, palette);
        }
    }

    static private int resolveGlowColor(Resources resources, short palette, short pattern) {
        switch (pattern) {
            case 1:
            case 3:
                return ClockContext.secondaryPaletteColor(resources, palette);
            default:
                return ClockContext.primaryPaletteColor(resources, palette);
        }
    }

    /**
     * Palettes 1 to 11 map to named resources; any other value, including 0, uses the mindfield
     * color. secondaryPaletteColor uses the same mapping.
     */
    static private int primaryPaletteColor(Resources resources, short palette) {
        switch (palette) {
            case 1:
                return resources.getColor(R.color.aio_clock_color_primary_sport);
            case 2:
                return resources.getColor(R.color.aio_clock_color_primary_pink);
            case 3:
                return resources.getColor(R.color.aio_clock_color_primary_nature);
            case 4:
                return resources.getColor(R.color.aio_clock_color_primary_retro);
            case 5:
                return resources.getColor(R.color.aio_clock_color_primary_minimalist);
            case 6:
                return resources.getColor(R.color.aio_clock_color_primary_blood);
            case 7:
                return resources.getColor(R.color.aio_clock_color_primary_kitty);
            case 8:
                return resources.getColor(R.color.aio_clock_color_primary_sun);
            case 9:
                return resources.getColor(R.color.aio_clock_color_primary_darksky);
            case 10:
                return resources.getColor(R.color.aio_clock_color_primary_heaven);
            case 11:
                return resources.getColor(R.color.aio_clock_color_primary_romantic);
            default:
                return resources.getColor(R.color.aio_clock_color_primary_mindfield);
        }
    }

    static private int secondaryPaletteColor(Resources resources, short palette) {
        switch (palette) {
            case 1:
                return resources.getColor(R.color.aio_clock_color_secondary_sport);
            case 2:
                return resources.getColor(R.color.aio_clock_color_secondary_pink);
            case 3:
                return resources.getColor(R.color.aio_clock_color_secondary_nature);
            case 4:
                return resources.getColor(R.color.aio_clock_color_secondary_retro);
            case 5:
                return resources.getColor(R.color.aio_clock_color_secondary_minimalist);
            case 6:
                return resources.getColor(R.color.aio_clock_color_secondary_blood);
            case 7:
                return resources.getColor(R.color.aio_clock_color_secondary_kitty);
            case 8:
                return resources.getColor(R.color.aio_clock_color_secondary_sun);
            case 9:
                return resources.getColor(R.color.aio_clock_color_secondary_darksky);
            case 10:
                return resources.getColor(R.color.aio_clock_color_secondary_heaven);
            case 11:
                return resources.getColor(R.color.aio_clock_color_secondary_romantic);
            default:
                return resources.getColor(R.color.aio_clock_color_secondary_mindfield);
        }
    }
    /**
     * Passing a null mask filter also clears any filter left on the shared paint by an earlier
     * draw.
     */
    public final void applyPaint(int colorp, Paint.Style styley, Paint.Cap cap)
    {
        applyPaint(colorp, styley, cap, null);
    }

    /**
     * Resets the shared paint before each shape. It clears the transfer mode and the shadow layer
     * and sets the stroke width to 0, which Android draws as a one-pixel hairline until the caller
     * sets a width. A glow must therefore be added with setShadowLayer after this call.
     */
    public final void applyPaint(int colorp, Paint.Style styley, Paint.Cap cap, MaskFilter maskFilter)   {

        paint.setColor(colorp);
        paint.setFilterBitmap(true);

        paint.setMaskFilter(maskFilter);
        paint.setStyle(styley);
        paint.setStrokeWidth(0.0f);
        paint.setStrokeCap(cap);
        paint.setXfermode(null);
        paint.clearShadowLayer();
    }

    /**
     * Changes only style and cap, keeping the color, width, shadow and filter from the last
     * applyPaint.
     */
    public final void applyStroke(Paint.Style styley, Paint.Cap cap) {
        paint.setStyle(styley);
        paint.setStrokeCap(cap);
    }

    /**
     * Size is in layout units and is multiplied by scale, so 14 at scale 1.1 becomes 15.4 pixels,
     * while scaleX is used as given. The bold flag adds fake bold independently of the typeface
     * chosen by strong. Shadow styling is applied last.
     */
    public final void applyText(boolean strong, boolean primary, float size, float scaleX, boolean bold, Paint.Align align) {
        textPaint.setTypeface(strong ? boldTypeface : regularTypeface);
        textPaint.setColor(primary ? primaryColor : secondaryColor);
        textPaint.setTextSize(size * scale);
        textPaint.setTextScaleX(scaleX);
        textPaint.setFakeBoldText(bold);
        textPaint.setTextAlign(align);
        WidgetRenderUtils.applyShadowStyle(textPaint,
                fontStyle, shadowColor, markerColor, scale, strong);
    }
}
