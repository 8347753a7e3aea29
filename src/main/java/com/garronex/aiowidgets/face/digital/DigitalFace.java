/*
 * Draws a digital face onto the ClockContext canvas. It places an arced line of formatted text
 * over the top and large hour and minute digits near the middle, with an am/pm mark in 12-hour
 * mode. Below those go the context's dateText and a lowercased label with a small drawn icon. Each
 * method sets the shared text or shape paint through applyText or applyPaint before it measures or
 * draws, so a measured width only holds for the style applied last. Positions use a 400-unit
 * design square times context.scale, with per-font tuning from WidgetRenderUtils and the local
 * getMetrics table.
 */
package com.garronex.aiowidgets.face.digital;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;

import com.garronex.aiowidgets.render.WidgetRenderUtils;
import com.garronex.aiowidgets.clock2.ClockContext;
import com.garronex.aiowidgets.locale.LocaleUtils;
import com.garronex.aiowidgets.time.TimeFormatter;

import java.util.Calendar;
import java.util.Locale;

public final class DigitalFace extends ClockFace {

    private final ClockContext context;

    public DigitalFace(ClockContext context) {
        super(context);
        this.context = context;
    }

    @Override
    public void drawDate() {
        // Drawn only when the formatter returns non-empty text; TextUtils.isEmpty also covers
        // null.
        String currentTimeLower = TimeFormatter.formatTimeLower(context.appContext, context.timeMillis, context.timeZone);

        if (!TextUtils.isEmpty(currentTimeLower)) {
            final RectF oval = new RectF();
            oval.set(80 * context.scale, 80 * context.scale, 320 * context.scale, 320 * context.scale);

            Path arc = new Path();
            // The arc from -120 over 60 degrees spans the top of the 80..320 oval, centered on 12
            // o'clock; the vertical offset of 25 below shifts the glyphs beneath the path, toward
            // the center.
            arc.addArc(oval, -120, 60);

            float[] metrics = WidgetRenderUtils.getStyleGlyphScale(context.fontIndex);
            context.applyText(false, false, 16 * metrics[0], 1.3f * metrics[1], false, Paint.Align.CENTER);
            context.canvas.drawTextOnPath(currentTimeLower, arc, 0, 25, context.textPaint);
        }
    }

    @Override
    public void drawFace() {
        float[] minutesMetrics = getMetrics(context.fontIndex);
        float[] hoursMetrics = WidgetRenderUtils.getStyleMetrics(context.fontIndex, 1f);

        int h;
        // Calendar.HOUR gives 0..11, so in 12-hour mode a 0 is shown as 12; 00:05 prints 12 and
        // 05.
        if (context.is24Hour) {
            h = context.calendar.get(Calendar.HOUR_OF_DAY);
        } else {
            h = context.calendar.get(Calendar.HOUR);
        }

        String hours = String.format(Locale.US, "%02d", !context.is24Hour && h == 0 ? 12 : h);
        String minutes = String.format(Locale.US, "%02d", context.calendar.get(Calendar.MINUTE));

        // Each part is measured in its own style. Hours use getStyleMetrics, and minutes use
        // getMetrics, whose [1] goes into applyText's third argument, [0] into its fourth, and [2]
        // is an extra gap in design units.
        context.applyText(true, true, hoursMetrics[1], hoursMetrics[0], false, Paint.Align.LEFT);
        float hoursWidth = context.textPaint.measureText(hours);
        context.applyText(true, true, minutesMetrics[1], minutesMetrics[0], false, Paint.Align.LEFT);
        float minutesWidth = context.textPaint.measureText(minutes);

        // Centers hours, an 18-unit gap and minutes as one block on x=200 shifted by
        // hoursMetrics[2]. Example at scale 1 with zero shifts: widths 80 and 60 give hoursX
        // 200-79=121 and minutesX 121+80+18=219. Both parts share the baseline 220 plus
        // hoursMetrics[3].
        float hoursX = (200 + hoursMetrics[2]) * context.scale - (hoursWidth + minutesWidth + 18 * context.scale) / 2;
        float minutesX = hoursX + hoursWidth + (18 + minutesMetrics[2]) * context.scale;

        // Minutes are drawn first while the paint still holds the minutes style
        context.canvas.drawText(minutes, minutesX, (220 + hoursMetrics[3]) * context.scale, context.textPaint);
        context.applyText(true, true, hoursMetrics[1], hoursMetrics[0], false, Paint.Align.LEFT);
        context.canvas.drawText(hours, hoursX, (220 + hoursMetrics[3]) * context.scale, context.textPaint);

        if (!context.is24Hour) {
            // The mark sits above the minutes, starting 4 units right of their left edge at
            // baseline 146.
            String ampmMark = (context.calendar.get(Calendar.AM_PM) == Calendar.PM) ? "pm" : "am";

            float[] metrics = WidgetRenderUtils.getStyleGlyphScale(context.fontIndex);
            context.applyText(false, true, 16 * metrics[0], 1.3f * metrics[1], false, Paint.Align.LEFT);

            context.canvas.drawText(ampmMark, minutesX + 4 * context.scale, 146 * context.scale, context.textPaint);
        }
    }

    @Override
    public void drawLabel() {
        if (!TextUtils.isEmpty(context.dateText)) {
            float[] metrics = WidgetRenderUtils.getStyleGlyphScale(context.fontIndex);
            context.applyText(false, false, 17 * metrics[0], 1.2f * metrics[1], false, Paint.Align.LEFT);

            float textWidth = context.textPaint.measureText(context.dateText);

            String text;
            float textWidth2;
            // Width is divided by scale so it can be compared against the 220-unit limit in design
            // units.
            if (textWidth / context.scale <= 220) {
                text = context.dateText;
                textWidth2 = textWidth;
            } else {
                // Too wide: shrink the text and cut it off with an ellipsis
                context.textPaint.setTextSize(16 * metrics[0] * context.scale);
                text = TextUtils.ellipsize(context.dateText, context.textPaint, 220 * context.scale, TextUtils.TruncateAt.END).toString();
                // Remeasured after shrinking and ellipsizing so that centering on x=200 uses the
                // width actually drawn.
                textWidth2 = context.textPaint.measureText(text);
            }

            context.canvas.drawText(text, 200 * context.scale - textWidth2 / 2, 260 * context.scale, context.textPaint);
        }
    }

    @Override
    public void drawCenter(String searchLabel) {
        // The label is lowercased in the app's default locale and centered on x=210, ten units
        // right of center, leaving room for the icon drawn to its left.
        if (!TextUtils.isEmpty(searchLabel)) {
            String lower = searchLabel.toLowerCase(LocaleUtils.getDefaultLocale());

            float[] metrics = WidgetRenderUtils.getStyleGlyphScale(context.fontIndex);
            context.applyText(false, false, 16 * metrics[0], 0.9f * metrics[1], false, Paint.Align.LEFT);

            float textWidth = context.textPaint.measureText(lower);

            float centerX = 210 * context.scale - textWidth / 2;
            float centerY = 285 * context.scale;

            context.canvas.drawText(lower, centerX, centerY, context.textPaint);

            // The icon is a radius-7 circle 17 units left of the text start and 6 up. It has two
            // hands (5 up; 3 right and 3 down) and two 40-degree arcs on a radius-9 circle, at
            // -70..-30 and 210..250 degrees, both above the circle.
            context.applyPaint(context.secondaryColor, Paint.Style.STROKE, Paint.Cap.BUTT);
            context.paint.setStrokeWidth(context.scale);

            float cX = centerX - 17 * context.scale;
            float cY = centerY - 6 * context.scale;

            context.canvas.drawCircle(cX, cY, 7 * context.scale, context.paint);
            context.canvas.drawLine(cX, cY, cX, cY - 5 * context.scale, context.paint);
            context.canvas.drawLine(cX, cY, cX + 3 * context.scale, cY + 3 * context.scale, context.paint);

            float l = cX - 9 * context.scale;
            float t = cY - 9 * context.scale;

            RectF oval = new RectF();
            oval.set(l, t, l + 18 * context.scale, t + 18 * context.scale);
            context.canvas.drawArc(oval, -70, 40, false, context.paint);
            context.canvas.drawArc(oval, 180 + 30, 40, false, context.paint);
        }
    }

    /**
     * Per-font tuning for the minutes digits: styles 1 to 31 have rows, and any other value
     * returns the default row. Each call builds a new array.
     */
    private static float[] getMetrics(short style) {
        switch (style) {
            case 1:
                return new float[]{0.61f, 85, 2};
            case 2:
                return new float[]{0.72f, 97, 4};
            case 3:
                return new float[]{0.65f, 88, 4};
            case 4:
                return new float[]{0.43f, 112, 0};
            case 5:
                return new float[]{0.76f, 87, 1};
            case 6:
                return new float[]{0.45f, 123, 6};
            case 7:
                return new float[]{0.72f, 100, 2};
            case 8:
                return new float[]{0.68f, 70, 3};
            case 9:
                return new float[]{0.65f, 76, 4};
            case 10:
                return new float[]{0.72f, 86, 1};
            case 11:
                return new float[]{0.90f, 87, 4};
            case 12:
                return new float[]{0.71f, 69, 9};
            case 13:
                return new float[]{0.56f, 85, 0};
            case 14:
                return new float[]{1.02f, 88, 2};
            case 15:
                return new float[]{0.83f, 80, 4};
            case 16:
                return new float[]{0.64f, 90, 7};
            case 17:
                return new float[]{0.72f, 96, 0};
            case 18:
                return new float[]{0.34f, 114, 4};
            case 19:
                return new float[]{0.72f, 138, 4};
            case 20:
                return new float[]{0.78f, 90, 2};
            case 21:
                return new float[]{0.68f, 92, 0};
            case 22:
                return new float[]{0.82f, 82, 5};
            case 23:
                return new float[]{0.71f, 68, 2};
            case 24:
                return new float[]{0.72f, 84, 2};
            case 25:
                return new float[]{0.76f, 90, 2};
            case 26:
                return new float[]{0.68f, 88, -2};
            case 27:
                return new float[]{0.80f, 96, 7};
            case 28:
                return new float[]{0.71f, 126, 0};
            case 29:
                return new float[]{0.85f, 74, 4};
            case 30:
                return new float[]{0.58f, 112, -2};
            case 31:
                return new float[]{0.66f, 102, 3};
            default:
                return new float[]{0.68f, 90, 0};
        }
    }
}
