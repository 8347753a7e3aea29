/*
 * Draws a face with three parts. The time of the 12-hour cycle is an outer ring, the current
 * minute is a circle of 60 dots, and the battery level is a short arc of colored bands on the
 * right side. Every method draws through the single shared context.paint, changing style, color,
 * shadow, mask filter and transfer mode step by step. The order of calls inside each method
 * therefore decides what later strokes inherit. Geometry uses the 400-unit design square scaled by
 * context.scale.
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

public final class BatteryFace extends BaseFace {

    public BatteryFace(ClockContext context) {
        super(context);
    }

    @Override
    public void drawBattery(int batteryLevel) {
        final float glowRadius = 4 * context.scale;

        // Maps a 0..100 level linearly onto 0..90 degrees; level 50 gives 45.
        final float clampedSweep = 90f * batteryLevel / 100f;

        final RectF area = new RectF();
        area.set(70 * context.scale, 70 * context.scale, 330 * context.scale, 330 * context.scale);

        context.applyPaint(context.glowColor, Paint.Style.STROKE, Paint.Cap.BUTT);
        context.paint.setStrokeWidth(2 * context.scale);
        context.paint.setMaskFilter(new BlurMaskFilter(context.scale, BlurMaskFilter.Blur.OUTER));
        // Faint outline of the whole gauge track, from -15.5 over 91 degrees, half a degree past
        // each end of the 90-degree fill range.
        context.canvas.drawArc(area, -15.5f, 91, false, context.paint);

        int color = context.appContext.getColor(R.color.aio_clock_battery_low);

        context.paint.setMaskFilter(null);
        context.paint.setColor(color);
        context.paint.setShadowLayer(glowRadius, 0, 0, color);

        // The fill grows counterclockwise from its fixed end at 75 degrees. The first 18 degrees
        // (levels up to 20) use the low color, the next 27 (up to 50) the medium color, and the
        // rest the high color. Each band sets a shadow that matches its color.
        if (clampedSweep <= 18) {
            context.canvas.drawArc(area, 75 - clampedSweep, clampedSweep, false, context.paint);
        } else {
            context.canvas.drawArc(area, 57, 18, false, context.paint);

            color = context.appContext.getColor(R.color.aio_clock_battery_medium);

            context.paint.setColor(color);
            context.paint.setShadowLayer(glowRadius, 0, 0, color);

            if (clampedSweep <= 45) {
                // Example: level 40 gives sweep 36, so the low band covers 57..75 and this medium
                // arc covers 39..57.
                context.canvas.drawArc(area, 75 - clampedSweep, clampedSweep - 18, false, context.paint);
            } else {
                context.canvas.drawArc(area, 30, 27, false, context.paint);

                color = context.appContext.getColor(R.color.aio_clock_battery_high);

                context.paint.setColor(color);
                context.paint.setShadowLayer(glowRadius, 0, 0, color);
                // Example: level 80 gives sweep 72, so this high band runs from 3 over 27 degrees
                // to 30.
                context.canvas.drawArc(area, 75 - clampedSweep, clampedSweep - 45, false, context.paint);
            }
        }
    }

    @Override
    public void drawTime() {
        final RectF area = new RectF();
        area.set(16 * context.scale, 16 * context.scale, 384 * context.scale, 384 * context.scale);

        // Minutes since the last 12 or 0 o'clock, 0..719; halving gives degrees, because 720
        // minutes fill 360 degrees.
        int minutes = 60 * (context.calendar.get(Calendar.HOUR_OF_DAY) % 12) + context.calendar.get(Calendar.MINUTE);

        final float sweep1 = minutes / 2.0f;
        // sweep2 is the last 30 degrees or less (one hour) of the elapsed arc, sweep3 the part
        // before it, and sweep4 the rest back to 12 o'clock; sweep4 stays above zero because
        // minutes/2 peaks at 359.5.
        final float sweep2 = minutes / 2.0f >= 30 ? 30 : sweep1;
        final float sweep3 = minutes / 2.0f > 30 ? minutes / 2.0f - 30 : 0;
        final float sweep4 = minutes / 2.0f < 360 ? 360 - (minutes / 2.0f) : 0;

        // Unelapsed track: a thin shadowed stroke from the current angle (minus 90 because canvas
        // angle 0 is 3 o'clock) round to 12, then an outer blur glow. It is skipped at minutes 0,
        // where the full ring is drawn instead.
        if (sweep4 > 0 && minutes > 0) {
            context.applyPaint(context.strokeColor, Paint.Style.STROKE, Paint.Cap.BUTT);
            context.paint.setStrokeWidth(8 * context.scale);
            context.paint.setShadowLayer(4 * context.scale, 1.5f * context.scale, 1.5f * context.scale, context.shadowColor);
            context.canvas.drawArc(area, minutes / 2.0f - 90, sweep4, false, context.paint);
            context.paint.clearShadowLayer();

            context.paint.setMaskFilter(new BlurMaskFilter(1.5f * context.scale, BlurMaskFilter.Blur.OUTER));
            context.paint.setColor(context.glowColor);
            context.canvas.drawArc(area, minutes / 2.0f - 90, sweep4, false, context.paint);
        }

        if (minutes / 2.0f > 0 || minutes == 0) {
            context.applyPaint(context.strokeColor, Paint.Style.STROKE, Paint.Cap.BUTT);
            context.paint.setStrokeWidth(21 * context.scale);
            context.paint.setShadowLayer(4 * context.scale, 1.5f * context.scale, 1.5f * context.scale, context.shadowColor);
            context.canvas.drawArc(area, -90, minutes == 0 ? 360 : minutes / 2.0f, false, context.paint);

            context.paint.clearShadowLayer();
            context.paint.setStrokeWidth(18 * context.scale);
            // CLEAR erases the inner 18 units of the 21-unit stroke, leaving a 1.5-unit rim on
            // each side; the colored fills must follow this step or they would be erased too.
            context.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            context.canvas.drawArc(area, -90, minutes == 0 ? 360 : minutes / 2.0f, false, context.paint);

            context.paint.setXfermode(null);

            // Example: 3:30 gives minutes 210 and 105 degrees; the hour color covers -90 over 75
            // degrees, then the second color the last 30. Up to one hour past 12, sweep3 is zero
            // and only the second color is drawn.
            if (minutes == 0) {
                context.paint.setColor(context.hourColor);
                context.canvas.drawArc(area, -90, 360, false, context.paint);
            } else if (sweep3 > 0) {
                context.paint.setColor(context.hourColor);
                context.canvas.drawArc(area, -90, sweep3, false, context.paint);

                context.paint.setColor(context.secondColor);
                context.canvas.drawArc(area, sweep3 - 90, sweep2, false, context.paint);
            } else {
                context.paint.setColor(context.secondColor);
                context.canvas.drawArc(area, -90, sweep2, false, context.paint);
            }
        }
    }

    @Override
    public void drawMarks() {
        final int minutes = context.calendar.get(Calendar.MINUTE);

        // At minute 0 lastId becomes 60, so no dot counts as upcoming and all are drawn in the
        // passed style.
        final int lastId = minutes == 0 ? 60 : minutes - 1;

        final double r = 150.0 * context.scale;
        final double cX = 200.0 * context.scale;
        final double cY = 200.0 * context.scale;

        final float baseRadius1 = 3 * context.scale;
        final float baseRadius2 = 5 * context.scale;

        final float indicatorBase1 = 5 * context.scale;
        final float indicatorBase2 = 7 * context.scale;

        final float shadowRadius = 5 * context.scale;

        final BlurMaskFilter maskFilter = new BlurMaskFilter(context.scale, BlurMaskFilter.Blur.OUTER);

        context.applyPaint(context.strokeColor, Paint.Style.STROKE, Paint.Cap.ROUND);
        // Dot i sits at i*6 degrees clockwise from 3 o'clock, so i=45 is 12 o'clock and every
        // fifth i falls on an hour position.
        for (int i = 0; i < 60; i++) {
            // Position i starts at 3 o'clock; j is the minute shown there, minus one
            final int j = (i >= (45 + 1)) ? (i - 45 - 1) : (i + 14);

            int fillColor = context.minuteColor;
            int color = context.strokeColor;
            float radius1 = baseRadius1;
            float radius2 = baseRadius2;

            if (i % 5 == 0) {
                // Dots whose j is at or past the current minute are upcoming and get the
                // stroke-colored fill with a glow outline. Example: at minute 10, lastId is 9; the
                // dot at i=55 (j=9, the 2 o'clock spot) is passed, and i=56 (j=10) is upcoming.
                if (lastId != 60 && lastId < j) {
                    fillColor = context.strokeColor;
                    color = context.glowColor;

                    radius1 = indicatorBase1;
                    radius2 = indicatorBase2;
                } else {
                    fillColor = context.tickColor;
                    color = context.strokeColor;

                    radius1 = indicatorBase1;
                    radius2 = indicatorBase2;
                }
            } else {
                if (lastId != 60 && lastId < j) {
                    fillColor = context.strokeColor;
                    color = context.glowColor;

                    radius1 = baseRadius1;
                    radius2 = baseRadius2;
                }
            }

            double x = r * Math.cos(i * Math.PI / 30) + cX;
            double y = r * Math.sin(i * Math.PI / 30) + cY;

            // The previous iteration left the fill shadow set, which would otherwise spread onto
            // this outline.
            context.paint.clearShadowLayer();

            // Draw outer shining ring
            context.paint.setColor(context.strokeColor);
            context.paint.setStyle(Paint.Style.STROKE);
            context.paint.setStrokeWidth(( float ) (context.scale));
            context.canvas.drawCircle(( float ) (x), ( float ) (y), radius2, context.paint);

            // Draw outer glow effect
            context.paint.setColor(color);
            context.paint.setMaskFilter(maskFilter);
            context.canvas.drawCircle(( float ) (x), ( float ) (y), radius1, context.paint);

            // Draw inner ball and add glow effect for it
            context.paint.setMaskFilter(null);
            context.paint.setColor(fillColor);
            context.paint.setStyle(Paint.Style.FILL);
            context.paint.setShadowLayer(shadowRadius, 0, 0, fillColor);
            context.canvas.drawCircle(( float ) (x), ( float ) (y), radius1, context.paint);
        }
    }

    @Override
    public void drawCaption() {
        // A hubColor of Integer.MIN_VALUE draws no ring; handStyle values outside 1..9 draw none
        // either.
        if (context.hubColor != Integer.MIN_VALUE) {
            // Ring thickness follows the configured ring style
            switch (context.handStyle) {
                case 1:
                case 2:
                case 3:
                    drawRing(1, 35);
                    break;
                case 4:
                case 5:
                case 6:
                    drawRing(3, 35);
                    break;
                case 7:
                case 8:
                case 9:
                    drawRing(5, 35);
                    break;
                default:
                    break;
            }
        }
    }
}
