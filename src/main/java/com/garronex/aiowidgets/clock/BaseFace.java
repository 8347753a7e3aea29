/*
 * Base for clock faces that draw through the canvas, paint and scale held in a shared
 * ClockContext, laying shapes out on a 400-unit square that context.scale turns into pixels. The
 * static factory turns a numeric clock type into a concrete face, and subclasses supply the time,
 * battery, mark and caption steps.
 */
package com.garronex.aiowidgets.clock;

import android.graphics.Paint;
import android.graphics.RectF;

import com.garronex.aiowidgets.clock2.ClockContext;

public abstract class BaseFace {

    final ClockContext context;

    BaseFace(ClockContext context) {
        this.context = context;
    }

    public boolean isAnimated() {
        return false;
    }

    public abstract void drawTime();

    public abstract void drawBattery(int batteryLevel);

    public abstract void drawMarks();

    public abstract void drawCaption();

    /**
     * Offset insets the bounds on every side, so offset 35 gives a 35..365 box, a ring of radius
     * 165 around the center at 200; width is also in design units.
     */
    final void drawRing(float width, float offset) {
        final RectF area = new RectF();
        area.set(offset * context.scale, offset * context.scale, (400 - offset) * context.scale, (400 - offset) * context.scale);

        context.applyPaint(context.hubColor, Paint.Style.STROKE, Paint.Cap.BUTT);
        context.paint.setStrokeWidth(width * context.scale);
        context.paint.setShadowLayer(4 * context.scale, 0, 0, context.hubColor);
        context.canvas.drawArc(area, 0, 360, false, context.paint);
    }

    /**
     * Types 1 to 5 pick fixed faces; any other value, zero and negatives included, yields
     * TickClockFace.
     */
    public static BaseFace create(ClockContext context, short clockType) {
        switch (clockType) {
            case 1: {
                return new BatteryFace(context);
            }
            case 2: {
                return new HourDialLayer(context);
            }
            case 3: {
                return new ClockFaceRenderer(context);
            }
            case 4: {
                return new MinuteDialLayer(context);
            }
            case 5: {
                return new RingClockFace(context);
            }
            default: {
                return new TickClockFace(context);
            }
        }
    }
}
