/*
 * Draws a tick-style clock face on the shared ClockContext canvas. Twelve hour segments and sixty
 * minute ticks light up in order from the top, ten dashes show the battery level, and a hub ring
 * is picked by hand style. Each method reads the canvas, paint, scale, colors and calendar from
 * the inherited context and changes the shared paint, setting what it needs before drawing.
 * Coordinates are units times context.scale, centered on (200, 200).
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

public final class TickClockFace extends BaseFace {
    public TickClockFace(ClockContext context) {

        super(context);
    }

    @Override
    public final void drawTime() {
        RectF range = new RectF();
        range.set(25 * (context.scale), 25 * (context.scale),
                375 * (context.scale), 375 * (context.scale));

        int hour24 = context.calendar.get(Calendar.HOUR_OF_DAY);
        int hour = hour24 % 12;
        // Index of the lit segment counted from the 1 o'clock segment, so hour 3 gives 2; hour 0
        // gives 12, which is above every index 0-11, so all segments show as passed.
        int hourPos = hour == 0 ? 12 : hour - 1;

        // Segment i spans 16.5 + 30i to 43.5 + 30i degrees clockwise from three o'clock, centered
        // on an hour mark with a 3-degree gap to the next segment.
        float startAngle = 16.5f;
        float sweep = 27f;

        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

        BlurMaskFilter blur = new BlurMaskFilter(1.5f * context.scale, BlurMaskFilter.Blur.OUTER);

        context.applyPaint(context.strokeColor, Paint.Style.STROKE, Paint.Cap.BUTT);

        for (int i = 0; i < 12; i++) {

            //border
            context.paint.setColor(context.strokeColor);
            context.paint.setStrokeWidth(40 * context.scale);
            context.paint.setShadowLayer(4 * context.scale,
                    3f * context.scale, 3f * context.scale,
                    context.shadowColor);
            context.canvas.drawArc(range, startAngle + i * 30, sweep, false, context.paint);

            context.paint.clearShadowLayer();

            //hole
            context.paint.setStrokeWidth(38 * context.scale);
            context.paint.setXfermode(mode);
            // The 38-unit CLEAR pass, trimmed 0.25 degrees at each end, hollows out the 40-unit
            // border and its shadow and leaves a thin outline.
            context.canvas.drawArc(range, startAngle + i * 30 + 0.25f, sweep - 0.5f, false, context.paint);

            context.paint.setXfermode(null);

            //glow
            context.paint.setColor(context.glowColor);
            context.paint.setStrokeWidth(40 * context.scale);
            context.paint.setMaskFilter(blur);
            // The glow is drawn after the hollowing so its OUTER blur stays outside the segment,
            // and the solid fill then goes back into the hole.
            context.canvas.drawArc(range, startAngle + i * 30, sweep, false, context.paint);
            context.paint.setMaskFilter(null);

            //solid
            context.paint.setStrokeWidth(38 * context.scale);
            //dial position counted from the top of the ring
            int numpos = i >= 9 ? i - 9 : i + 3;
            // Segment i = 9 starts just after the top, so numpos 0 is the 1 o'clock segment and
            // numpos 11 the 12 o'clock one; at 3:00, numpos 2 (i = 11) takes hourColor, 0 and 1
            // take tickColor, and the rest take ledBackgroundColor.
            if (hourPos == numpos) {
                context.paint.setColor(context.hourColor);
            } else if (hourPos > numpos) {
                context.paint.setColor(context.tickColor);
            } else {
                context.paint.setColor(context.ledBackgroundColor);
            }

            context.canvas.drawArc(range, startAngle + i * 30 + 0.25f, sweep - 0.5f, false, context.paint);

        }
    }


    @Override
    public final void drawMarks() {

        int minute = context.calendar.get(Calendar.MINUTE);
        // minute - 1 matches the numpos scheme below, and minute 0 becomes 60, beyond every
        // numpos, which marks a full hour.
        int minuteCurPos = minute == 0 ? 60 : minute - 1;

        RectF range = new RectF();
        range.set(66 * (context.scale), 66 * (context.scale),
                334 * (context.scale), 334 * (context.scale));

        context.applyPaint(context.ledBackgroundColor, Paint.Style.STROKE, Paint.Cap.BUTT);
        context.paint.setStrokeWidth(16 * context.scale);

        // The shadow is set once and stays on for all sixty ticks.
        context.paint.setShadowLayer(6 * context.scale,
                0.5f * context.scale, 0.5f * context.scale,
                context.shadowColor);

        float sweep = 5;

        for (int i = 0; i < 60; i++) {
            // Tick i = 45 starts at 273.5 degrees, just after the top, so numpos 0 is the first
            // tick clockwise from twelve.
            int numpos = i >= 45 ? i - 45 : i + 15;
            if (minuteCurPos == 60) {
                //full hour passed
                context.paint.setColor(context.secondColor);

            } else {
                // The ticks at numpos minute - 1 and minute - 2 take minuteColor; at minute 10
                // these are 9 and 8, with 0-7 in secondColor and 10-59 unlit.
                if (minuteCurPos >= numpos && minuteCurPos < numpos + 2) {
                    //current
                    context.paint.setColor(context.minuteColor);


                } else {
                    if (minuteCurPos >= numpos + 2) {
                        //past
                        context.paint.setColor(context.secondColor);
                    } else {
                        context.paint.setColor(context.ledBackgroundColor);
                    }
                }
            }
            // Five-degree ticks on a 6-degree pitch leave a 1-degree gap between neighbors.
            context.canvas.drawArc(range, 6 * i + 3.5f, sweep, false, context.paint);

        }
    }

    @Override
    public final void drawBattery(int percentage) {
        // Same scheme as the ring face: level is percentage / 10 rounded, and dash num = 10 - i
        // lights once level reaches it, low for 1-2, medium for 3-5 and high above that.
        int level = Math.round(percentage / 10f);
        int low = context.resources.getColor(R.color.aio_clock_battery_low);
        int medium = context.resources.getColor(R.color.aio_clock_battery_medium);
        int high = context.resources.getColor(R.color.aio_clock_battery_high);


        RectF range = new RectF();
        range.set(86 * (context.scale), 86 * (context.scale),
                314 * (context.scale), 314 * (context.scale));
        float startAngle;

        BlurMaskFilter blur = new BlurMaskFilter(context.scale, BlurMaskFilter.Blur.OUTER);

        context.applyPaint(context.ledBackgroundColor, Paint.Style.STROKE, Paint.Cap.BUTT);
        context.paint.setStrokeWidth(4 * context.scale);

        for (int i = 0; i < 10; i++) {
            int num = Math.abs(i - 10);
            int color = context.ledBackgroundColor;
            if (level >= num) {

                if (num <= 2) {
                    color = low;
                } else if (num <= 5) {
                    color = medium;
                } else {
                    color = high;
                }
            }
            // Ten 7-degree dashes step 9.1 degrees from -15 to 66.9, leaving 2.1 degrees between
            // neighbors.
            startAngle = -15f + i * 9.1f;

            context.paint.setMaskFilter(null);
            context.paint.setColor(color);
            // On Android a zero radius removes the shadow layer, so these dashes are drawn without
            // a shadow.
            context.paint.setShadowLayer(0, 0, 0, color);
            context.canvas.drawArc(range, startAngle, 7f, false, context.paint);
            context.paint.clearShadowLayer();

            context.paint.setColor(context.glowColor);
            context.paint.setMaskFilter(blur);
            context.canvas.drawArc(range, startAngle, 7f, false, context.paint);
        }

    }


    @Override
    public final void drawCaption() {
        // A hubColor of Integer.MIN_VALUE skips the hub ring; styles 1-3, 4-6 and 7-9 pass 4, 10
        // or 16 with 25 fixed, and any other style draws nothing.
        if (context.hubColor != Integer.MIN_VALUE) {
            switch (context.handStyle) {
                case 1:
                case 2:
                case 3:
                    drawRing(4, 25);
                    break;
                case 4:
                case 5:
                case 6:
                    drawRing(10, 25);
                    break;
                case 7:
                case 8:
                case 9:
                    drawRing(16, 25);
                    break;

            }
        }
    }
}
