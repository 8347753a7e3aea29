/*
 * Draws a ring face made of twelve tick arcs and wide arc segments at the minute and hour angles.
 * It spells out the time with spaced characters along a top arc and puts a label along a
 * lower-left arc. A glowing center ring gets an inner circle only when a date string is given.
 */
package com.garronex.aiowidgets.face.digital;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;

import com.garronex.aiowidgets.clock2.ClockContext;
import com.garronex.aiowidgets.render.WidgetRenderUtils;

import java.util.Calendar;
import java.util.Locale;

final public class RingFace extends ClockFace {

    public RingFace(ClockContext state) {
        super(state);
    }

    @Override
    public final void drawFace() {
        drawHands(state);
        drawTimeText(state);
    }

    @Override
    public final void drawLabel() {
        if (!TextUtils.isEmpty(state.dateText)) {
            RectF rectF = new RectF();
            rectF.set(103f * state.scale, 103f * state.scale, 297f * state.scale, 297f * state.scale);

            Path textPath = new Path();
            // The negative sweep makes the path run counter-clockwise from 210° to 90°, which sets
            // the direction the text follows.
            textPath.addArc(rectF, 210, -120);

            float[] metrics = WidgetRenderUtils.getStyleGlyphScale(state.fontIndex);
            state.applyText(false, false, 14f * metrics[0], metrics[1] * 1.3f, false, Paint.Align.CENTER);

            String text;
            if (state.textPaint.measureText(state.dateText) / state.scale <= 200f) {
                text = state.dateText;
            } else {
                text = TextUtils.ellipsize(state.dateText, state.textPaint, 200f * state.scale, TextUtils.TruncateAt.END).toString();
            }
            state.canvas.drawTextOnPath(text, textPath, 0f, 25f, state.textPaint);
        }
    }

    @Override
    public final void drawCenter(String date) {

        state.applyPaint(state.primaryColor, Paint.Style.STROKE, Paint.Cap.BUTT);

        // With a date, a 3-unit inner ring gets a 4-unit glow; otherwise the glow widens to 9
        // units, and the 8-unit outer ring below uses whichever glow was set.
        if (!TextUtils.isEmpty(date)) {
            state.paint.setShadowLayer(4 * state.scale, 0, 0, state.primaryColor);

            state.paint.setStrokeWidth(1 * state.scale);
            RectF rectF = new RectF();
            rectF.set(197f * state.scale, 197f * state.scale, 203f * state.scale, 203f * state.scale);
            state.canvas.drawArc(rectF, 0, 360, false, state.paint);
        } else {
            state.paint.setShadowLayer(9 * state.scale, 0, 0, state.primaryColor);
        }

        state.paint.setStrokeWidth(2 * state.scale);
        RectF rectF = new RectF();
        rectF.set(192f * state.scale, 192f * state.scale, 208f * state.scale, 208f * state.scale);
        state.canvas.drawArc(rectF, 0, 360, false, state.paint);
    }

    private static void drawHands(final ClockContext state) {
        RectF rectF = new RectF();

        state.applyPaint(state.primaryColor, Paint.Style.STROKE, Paint.Cap.BUTT);

        state.paint.setShadowLayer(3 * state.scale, 0, 0, state.primaryColor);

        rectF.set(150f * state.scale, 150f * state.scale, 250f * state.scale, 250f * state.scale);

        // Ticks sit on a 50-unit radius every 30°, each 2° wide and centered on its angle; indices
        // divisible by 3 are twice as thick.
        for (int i = 0; i < 12; i++) {

            if (i % 3 == 0) {
                state.paint.setStrokeWidth(8 * state.scale);
            } else {
                state.paint.setStrokeWidth(4 * state.scale);
            }

            state.canvas.drawArc(rectF, 30 * i - 1, 2, false, state.paint);
        }

        // Arc angles start at three o'clock, so each marker starts 90° plus half its span earlier.
        // Minute 15 gives 90 - 93.5 = -3.5, a 7° span centered on three o'clock, and the 80-unit
        // stroke covers radii 15 to 95.
        float sweep = 6f * state.calendar.get(Calendar.MINUTE);

        rectF = new RectF();
        rectF.set(145f * state.scale, 145f * state.scale, 255f * state.scale, 255f * state.scale);
        state.paint.setStrokeWidth(80 * state.scale);
        state.paint.setShadowLayer(9 * state.scale, 0, 0, state.primaryColor);
        state.canvas.drawArc(rectF, sweep - 93.5f, 7f, false, state.paint);

        rectF = new RectF();
        rectF.set(160f * state.scale, 160f * state.scale, 240f * state.scale, 240f * state.scale);

        state.paint.setStrokeWidth(50 * state.scale);
        state.paint.setShadowLayer(9 * state.scale, 0, 0, state.primaryColor);
        // HOUR_OF_DAY modulo 12 plus half a degree per minute: 14:30 gives 60 + 15 = 75, drawn
        // from -20° to -10°.
        sweep = 30f * (state.calendar.get(Calendar.HOUR_OF_DAY) % 12) + (float) state.calendar.get(Calendar.MINUTE) / 2;
        state.canvas.drawArc(rectF, sweep - 95f, 10f, false, state.paint);
    }

    private static void drawTimeText(final ClockContext state) {
        RectF rectF = new RectF();

        rectF.set(85f * state.scale, 85f * state.scale, 315f * state.scale, 315f * state.scale);

        Path textPath = new Path();
        // Radius 115 units from -130° to -50°, centered on twelve o'clock, so CENTER alignment
        // puts the time at the top.
        textPath.addArc(rectF, -130f, 80f);

        float offset = 0.22f;
        float[] metrics = WidgetRenderUtils.getStyleMetrics(state.fontIndex, offset);

        int hour;
        if (state.is24Hour) {
            hour = state.calendar.get(Calendar.HOUR_OF_DAY);
        } else {
            hour = state.calendar.get(Calendar.HOUR);
        }

        state.applyText(true, false, metrics[1], metrics[0] * 1.2f, true, Paint.Align.CENTER);
        String time = String.format(Locale.US, "%02d:%02d",
                (!state.is24Hour && hour == 0) ? 12 : hour,
                state.calendar.get(Calendar.MINUTE));

        // Spread the characters apart along the arc
        char[] charArray = time.toCharArray();
        StringBuilder timeAdjusted = new StringBuilder();
        int length = charArray.length;
        for (int i = 0; i < length; i++) {
            // Two spaces go between characters, so 09:41 becomes a nine-character-wide spread of
            // five glyphs.
            if (i > 0) timeAdjusted.append("  ");
            timeAdjusted.append(charArray[i]);
        }

        state.canvas.drawTextOnPath(timeAdjusted.toString(), textPath, 0f, 25f, state.textPaint);
    }
}
