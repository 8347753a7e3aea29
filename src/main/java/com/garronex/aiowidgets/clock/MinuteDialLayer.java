/*
 * Draws an outer twelve-arc hour ring, a sixty-mark minute ring, a ten-segment battery gauge and
 * an optional caption ring onto the canvas and paint shared through ClockContext, in 400-unit
 * design coordinates scaled by context.scale. The hour and minute rings both shift the current
 * value back by one, so the arc for position p lights on reaching the mark after p. A zero value
 * maps to 12 or 60, which fills the whole ring. Each method changes context.paint in place, so the
 * order of colour, shadow, mask and transfer-mode calls decides what each arc inherits.
 */
package com.garronex.aiowidgets.clock;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.clock2.ClockContext;

import java.util.Calendar;

public final class MinuteDialLayer extends BaseFace {
    public MinuteDialLayer(ClockContext context) {
        super(context);
    }

    /**
     * Dibuja 12 arcos y va pintando las horas al cumplir cada una.
     */
    @Override
    public final void drawTime() {
        RectF rect = new RectF();

        // Ring of radius 188, the outermost on the face.
        rect.set(12f * context.scale,
                 12f * context.scale,
                 388f * context.scale,
                 388f * context.scale);

        int hour = context.calendar.get(Calendar.HOUR_OF_DAY) % 12;

        // Hour 0 becomes 12, above every position, so every arc takes tickColor; otherwise the
        // value is the hour just completed.
        hour = hour == 0 ? 12 : hour - 1;

        PorterDuffXfermode xfermodeClear = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        BlurMaskFilter maskFilter = new BlurMaskFilter(1.5f * context.scale,
                                                       BlurMaskFilter.Blur.OUTER);

        context.applyPaint(context.hubColor, Paint.Style.STROKE, Paint.Cap.BUTT);

        // Dibuja los 12 arcos de las horas
        for (int i = 0; i < 12; i++) {
            // position is the hour at index i's angle (i = 0 at 3 o'clock); arc i spans 16.5° to
            // 43.5° past it, centred on the next hour mark.
            int position = i >= 9 ? (i - 9) : (i + 3);

            context.paint.setColor(context.hubColor);
            context.paint.setStrokeWidth(16f * context.scale);
            context.paint.setShadowLayer(4f * context.scale,
                                         3f * context.scale,
                                         3f * context.scale,
                                         context.glowColor);
            context.canvas.drawArc(rect,
                                   i * 30f + 16.5f,
                                   27f,
                                   false,
                                   context.paint);

            context.paint.clearShadowLayer();
            context.paint.setStrokeWidth(14f * context.scale);
            context.paint.setXfermode(xfermodeClear);
            // Clears a 14-wide, slightly shorter arc inside the 16-wide frame, leaving a border.
            context.canvas.drawArc(rect,
                    i * 30f + 16.75f,
                    26.5f,
                    false,
                    context.paint);

            context.paint.setXfermode(null);
            context.paint.setColor(context.shadowColor);
            context.paint.setStrokeWidth(16f * context.scale);
            context.paint.setMaskFilter(maskFilter);
            context.canvas.drawArc(rect,
                    i * 30f + 16.5f,
                    27f,
                    false,
                    context.paint);

            context.paint.setMaskFilter(null);
            context.paint.setStrokeWidth(14f * context.scale);

            // At 3:xx hour is 2: the arc on the 3 o'clock mark takes hourColor and those on 1 and
            // 2 take tickColor.
            if (hour == position) {
                context.paint.setColor(context.hourColor);
            } else if (hour > position) {
                context.paint.setColor(context.tickColor);
            } else {
                context.paint.setColor(context.ledBackgroundColor);
            }

            context.canvas.drawArc(rect,
                    i * 30f + 16.75f,
                    26.5f,
                    false,
                    context.paint);
        }
    }

    /**
     * Dibuja las marcas de los minutos.
     */
    @Override
    public final void drawMarks() {
        int min = context.calendar.get(Calendar.MINUTE);

        // Minute 0 becomes 60, which paints every mark secondColor; otherwise minutes shift back
        // by one, so the mark for position p, centred on minute p + 1, lights when that minute
        // arrives.
        min = min == 0 ? 60 : min - 1;

        RectF rect = new RectF();

        rect.set(40f * context.scale,
                 40f * context.scale,
                 360f * context.scale,
                 360f * context.scale);

        context.applyPaint(context.ledBackgroundColor, Paint.Style.STROKE, Paint.Cap.BUTT);
        context.paint.setStrokeWidth(8f * context.scale);
        // The glow shadow is set once and kept for all 60 marks; only the colour changes per mark.
        context.paint.setShadowLayer(6f * context.scale,
                                     0.5f * context.scale,
                                     0.5f * context.scale,
                                     context.glowColor);

        // Una marca por cada minuto
        for (int i = 0; i < 60; i++) {
            if (min == 60) {
                context.paint.setColor(context.secondColor);
            } else {
                // position is the minute at mark i's angle: i = 0 at 3 o'clock is minute 15, and i
                // = 45 at 12 o'clock is minute 0.
                int position = i >= 45 ? (i - 45) : (i + 15);

                // The two latest marks take minuteColor and earlier ones secondColor. At minute 20
                // (min 19), positions 18 and 19 are minuteColor and 0–17 are secondColor; at
                // minute 1 only position 0 is lit.
                if (min >= position && min < (position + 2)) {
                    context.paint.setColor(context.minuteColor);
                } else if (min >= (position + 2)) {
                    context.paint.setColor(context.secondColor);
                } else {
                    context.paint.setColor(context.ledBackgroundColor);
                }
            }

            // Each 5° mark starts 3.5° past its position and is centred 6° on, leaving 1° gaps.
            context.canvas.drawArc(rect,
                                   i * 6f + 3.5f,
                                   5f,
                                   false,
                                   context.paint);
        }
    }

    /**
     * Dibuja la carga de la bateria.
     * @param batteryLevel nivel de la bateria
     */
    @Override
    public final void drawBattery(int batteryLevel) {
        // 1 ... 2 = low
        // 3 ... 5 = medium
        // 6 ...10 = high
        batteryLevel = Math.round((float) batteryLevel / 10f);

        RectF rect = new RectF();

        rect.set(65f * context.scale,
                 65f * context.scale,
                 335f * context.scale,
                 335f * context.scale);

        BlurMaskFilter maskFilter = new BlurMaskFilter(context.scale, BlurMaskFilter.Blur.OUTER);

        context.applyPaint(context.ledBackgroundColor, Paint.Style.STROKE, Paint.Cap.BUTT);
        context.paint.setStrokeWidth(2f * context.scale);

        int color        = 0;
        int lowColor     = context.resources.getColor(R.color.aio_clock_battery_low);
        int mediumColor  = context.resources.getColor(R.color.aio_clock_battery_medium);
        int highColor    = context.resources.getColor(R.color.aio_clock_battery_high);
        float angleInterval = 9.1f;
        // Integer division gives -15, so the first segment starts at -15°.
        int angleOffset     = -90 / 6;

        for (int i = 0; i <= 9; i++) {
            // Segment i stands for level 10 - i: i = 0 (level 10) sits at -15° and i = 9 (level 1)
            // at 66.9°, so the gauge fills backwards from about 74°.
            int level = Math.abs(i - 10);

            // 47% rounds to 5, so levels 1–2 are low, 3–5 medium and 6–10 background. Below 5% the
            // rounded value is 0 and no segment is lit.
            if (batteryLevel >= level) {
                if (level <= 2) {
                    color = lowColor;
                } else if (level <= 5) {
                    color = mediumColor;
                } else {
                    color = highColor;
                }
            } else {
                color = context.ledBackgroundColor;
            }

            float angle = angleInterval * i + angleOffset;

            // The previous segment left the blur set; clearing it keeps the coloured stroke sharp
            // under the blurred shadow pass drawn on top.
            context.paint.setMaskFilter(null);
            context.paint.setColor(color);
            context.paint.setShadowLayer(0f, 0f, 0f, color);
            context.canvas.drawArc(rect, angle, 7f, false, context.paint);

            context.paint.clearShadowLayer();
            context.paint.setColor(context.shadowColor);
            context.paint.setMaskFilter(maskFilter);
            context.canvas.drawArc(rect, angle, 7f, false, context.paint);
        }
    }

    /**
     * Dibuja el anillo indicador segun el nivel:
     * 1 a 3: 2px, 4 a 6: 4px, 7 a 9: 6px.
     */
    @Override
    public final void drawCaption() {
        // Matches HourDialLayer.drawCaption except that 12 is the second drawRing argument.
        if (context.hubColor != Integer.MIN_VALUE) {
            switch (context.handStyle) {
                case 1:
                case 2:
                case 3:
                    drawRing(2f, 12f);
                    break;
                case 4:
                case 5:
                case 6:
                    drawRing(4f, 12f);
                    break;
                case 7:
                case 8:
                case 9:
                    drawRing(6f, 12f);
                    break;
                default:
                    break;
            }
        }
    }
}
