/*
 * Draws hours and minutes on either side of the canvas center, a glowing rule with dots below
 * them, a short day string and a label curved along an arc, all placed in 400-unit layout space
 * times scale.
 */
package com.garronex.aiowidgets.face.digital;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;

import com.garronex.aiowidgets.clock2.ClockContext;
import com.garronex.aiowidgets.render.WidgetRenderUtils;
import com.garronex.aiowidgets.time.TimeFormatter;

import java.util.Calendar;
import java.util.Locale;

final public class DigitalFace2 extends ClockFace {

    public DigitalFace2(ClockContext state) {
        super(state);
    }

    @Override
    public final void drawFace() {
        // Used as [0] horizontal text scale, [1] text size, [2] x shift and [3] baseline shift.
        float[] metrics = WidgetRenderUtils.getStyleMetrics(state.fontIndex, 0.75f);

        int hour;
        if (state.is24Hour) {
            hour = state.calendar.get(Calendar.HOUR_OF_DAY);
        } else {
            hour = state.calendar.get(Calendar.HOUR);
        }

        // In 12-hour mode Calendar.HOUR is 0 at noon and midnight, so 12 is shown instead; for
        // example 13:05 prints 01 and 05.
        String hourText = String.format(Locale.US, "%02d", (!state.is24Hour && hour == 0) ? 12 : hour);
        String minuteText = String.format(Locale.US, "%02d", state.calendar.get(Calendar.MINUTE));

        state.applyText(true, false, metrics[1], metrics[0], false, Paint.Align.LEFT);
        float width = state.textPaint.measureText(hourText);

        // The 10 is added to the pixel width before subtracting, so the hour ends 10 unscaled
        // pixels left of 200 + metrics[2] units, while the minutes start 10 scaled units right of
        // it.
        float offsetX = width + 10f;
        offsetX = (200f + metrics[2]) * state.scale - offsetX;

        float metricsY = (205f + metrics[3]) * state.scale;
        state.canvas.drawText(hourText, offsetX, metricsY, state.textPaint);

        float hourX = (210f + metrics[2]) * state.scale;
        state.canvas.drawText(minuteText, hourX, metricsY, state.textPaint);
    }

    @Override
    public final void drawCenter(String date) {

        state.applyPaint(state.primaryColor, Paint.Style.STROKE, Paint.Cap.BUTT);

        // Set after applyPaint cleared shadows; this unscaled 4-pixel glow stays on for the line,
        // the hollow circle and the dot.
        state.paint.setShadowLayer(4f, 0, 0, state.primaryColor);

        state.paint.setStrokeWidth(1.5f * state.scale);
        state.canvas.drawLine(110f * state.scale, 220f * state.scale, 290f * state.scale, 220f * state.scale, state.paint);

        state.paint.setStrokeWidth(0.75f * state.scale);
        state.paint.setColor(state.secondaryColor);
        state.canvas.drawCircle(200f * state.scale, 180f * state.scale, 2f * state.scale, state.paint);

        state.paint.setColor(state.primaryColor);
        state.paint.setStyle(Paint.Style.FILL);
        state.canvas.drawCircle(200f * state.scale, 220f * state.scale, 4f * state.scale, state.paint);

        if (!TextUtils.isEmpty(date)) {
            state.paint.setStyle(Paint.Style.STROKE);
            state.canvas.drawCircle(200f * state.scale, 220f * state.scale, 8f * state.scale, state.paint);
        }
    }

    @Override
    public void drawDate() {

        String text = TimeFormatter.formatDayShort(state.resources, state.timeMillis, state.timeZone);

        if (!TextUtils.isEmpty(text)) {

            float[] metrics = WidgetRenderUtils.getStyleGlyphScale(state.fontIndex);
            state.applyText(false, false, 14f * metrics[0], metrics[1] * 1.2f, false, Paint.Align.LEFT);

            float width = state.textPaint.measureText(text);
            // With LEFT alignment, half the measured width is subtracted to center the text on x =
            // 200 units.
            state.canvas.drawText(text, 200f * state.scale - width / 2f, 245 * state.scale, state.textPaint);
        }

    }

    @Override
    public final void drawLabel() {

        if (!TextUtils.isEmpty(state.dateText)) {

            RectF rectF = new RectF();
            rectF.set(77f * state.scale, 77f * state.scale, 323f * state.scale, 323f * state.scale);

            Path textPath = new Path();
            // Radius 123 units around the center, running clockwise from 155° to 275°, with 0° at
            // three o'clock.
            textPath.addArc(rectF, 155, 120);

            float[] metrics = WidgetRenderUtils.getStyleGlyphScale(state.fontIndex);

            state.applyText(false, false, 16f * metrics[0], metrics[1] * 1.3f, false, Paint.Align.CENTER);

            String text;
            // Width is compared in layout units: at scale 0.85 a 204-pixel label is 240 units, so
            // it is ellipsized to 170 pixels.
            if (state.textPaint.measureText(state.dateText) / state.scale <= 200f) {
                text = state.dateText;
            } else {
                text = TextUtils.ellipsize(state.dateText, state.textPaint, 200f * state.scale, TextUtils.TruncateAt.END).toString();
            }
            state.canvas.drawTextOnPath(text, textPath, 0f, 25f, state.textPaint);
        }
    }
}
