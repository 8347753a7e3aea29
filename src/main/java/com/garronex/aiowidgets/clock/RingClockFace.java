/*
 * Draws a ring-style clock face on the shared ClockContext canvas. An outer ring fills clockwise
 * from the top to show the time on a 12-hour dial, and an inner ring does the same for minutes.
 * Ten short dashes show the battery level, and a hub ring is picked by hand style. Every method
 * takes its canvas, paint, scale, colors and calendar from the context inherited from BaseFace and
 * changes the one shared paint, setting only the fields it needs before drawing. Coordinates are
 * units multiplied by context.scale, with all rings centered on (200, 200).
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

public final class RingClockFace extends BaseFace {
    public RingClockFace(ClockContext context) {

        super(context);
    }


    @Override
    public final void drawBattery(int percentage) {
        // Rounds to the nearest tenth, so 47% gives level 5 and 4% gives level 0, which lights no
        // dash.
        int level = Math.round(percentage / 10f);
        int low = context.resources.getColor(R.color.aio_clock_battery_low);
        int medium = context.resources.getColor(R.color.aio_clock_battery_medium);
        int high = context.resources.getColor(R.color.aio_clock_battery_high);


        RectF range = new RectF();
        range.set(70 * (context.scale), 70 * (context.scale),
                330 * (context.scale), 330 * (context.scale));
        float startAngle;

        BlurMaskFilter blur = new BlurMaskFilter(context.scale, BlurMaskFilter.Blur.OUTER);

        context.applyPaint(context.ledBackgroundColor, Paint.Style.STROKE, Paint.Cap.BUTT);
        context.paint.setStrokeWidth(2 * context.scale);

        for (int i = 0; i < 10; i++) {
            // Since i stays below 10, num runs from 10 at i = 0 down to 1 at i = 9, and dash num
            // is lit once level reaches it; 47% lights num 1 and 2 in the low color and num 3 to 5
            // in the medium color.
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
            // Canvas angles grow clockwise from three o'clock, so the 3-degree dashes step 9.1
            // degrees from -16 (just above three o'clock) to 65.9, with num 10 at the upper end
            // and num 1 at the lower end.
            startAngle = -16f + i * 9.1f;

            // The blur set for the previous dash's glow has to be removed first, or the colored
            // dash would be blurred too.
            context.paint.setMaskFilter(null);
            context.paint.setColor(color);
            context.paint.setShadowLayer(4, 0, 0, color);
            context.canvas.drawArc(range, startAngle, 3f, false, context.paint);
            context.paint.clearShadowLayer();

            context.paint.setColor(context.glowColor);
            // An OUTER blur draws only outside the dash's shape, adding a halo without covering
            // the color drawn just before.
            context.paint.setMaskFilter(blur);
            context.canvas.drawArc(range, startAngle, 3f, false, context.paint);
        }

    }


    @Override
    public final void drawTime() {
        RectF range = new RectF();
        range.set(16 * (context.scale), 16 * (context.scale),
                384 * (context.scale), 384 * (context.scale));

        int hour24 = context.calendar.get(Calendar.HOUR_OF_DAY);
        int hour = hour24 % 12;
        int minute = context.calendar.get(Calendar.MINUTE);
        // Minutes since twelve on the 12-hour dial, 0 to 719; at 3:30 this is 210, which makes
        // total 105, passed 75, current 30 and left 255 degrees below.
        int hourMinute = hour * 60 + minute;
        //minutes on the 12-hour dial, halved to get degrees
        float totalAngle = hourMinute / 2f;


        //the ring is split into three parts
        //1-passed; 2-current; 3-left

        //1 - passed hours, drawn from -90 up to the current hour
        float passedAngle = Math.max(totalAngle - 360f / 12f, 0);


        //2 - current hour, the last 30 degrees before the current time
        float currentAngle = Math.min(totalAngle, 360f / 12f);


        //3 - the remaining part of the dial
        float leftAngle = Math.max(360 - totalAngle, 0);


        //DRAW 3 - the remaining part


        if (leftAngle > 0 && hourMinute > 0) {
            // Unfilled part, from the current time (totalAngle - 90, because -90 is the top) round
            // to the top; it is skipped at exactly twelve, when the whole ring is drawn filled
            // instead.
            context.applyPaint(context.ledBackgroundColor, Paint.Style.STROKE, Paint.Cap.BUTT);
            context.paint.setStrokeWidth(16 * context.scale);

            context.paint.setShadowLayer(4 * context.scale,
                    1.5f * context.scale, 1.5f * context.scale,
                    context.shadowColor);

            context.canvas.drawArc(range, totalAngle - 90, leftAngle, false, context.paint);

            context.paint.clearShadowLayer();

            // The same arc is drawn again in the glow color with an OUTER blur, so only a halo is
            // added around the background stroke.
            BlurMaskFilter blur = new BlurMaskFilter(1.5f * context.scale,
                    BlurMaskFilter.Blur.OUTER);

            context.paint.setMaskFilter(blur);
            context.paint.setColor(context.glowColor);

            context.canvas.drawArc(range, totalAngle - 90, leftAngle, false, context.paint);

        }

        if (totalAngle > 0 || hourMinute == 0) {

            context.applyPaint(context.ledBackgroundColor, Paint.Style.STROKE, Paint.Cap.BUTT);
            context.paint.setStrokeWidth(21 * context.scale);

            //draw the background stroke
            context.paint.setShadowLayer(4 * context.scale,
                    1.5f * context.scale, 1.5f * context.scale,
                    context.shadowColor);


            // The 21-unit stroke minus the 18-unit CLEAR pass below leaves a 1.5-unit edge on each
            // side, and only this outer stroke carries the shadow.
            context.canvas.drawArc(range, -90, hourMinute == 0 ? 360f : totalAngle, false, context.paint);

            context.paint.clearShadowLayer();

            //clear part so as if we draw only border
            context.paint.setStrokeWidth(18 * context.scale);
            // CLEAR turns the pixels under the stroke transparent, removing the inside of the
            // border and the shadow beneath it before the fill goes in.
            PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            context.paint.setXfermode(mode);

            context.canvas.drawArc(range, -90, hourMinute == 0 ? 360f : totalAngle, false, context.paint);

            // The transfer mode must be removed before the fills or they would erase instead of
            // paint; the fills keep the 18-unit width so they sit exactly in the cleared band.
            context.paint.setXfermode(null);



            //DRAW 1 - the passed hours
            //DRAW 2 - the current hour

            if (hourMinute == 0) {
                //past hours
                context.paint.setColor(context.tickColor);
                // At twelve the whole ring counts as passed.
                context.canvas.drawArc(range, -90, 360, false, context.paint);
            } else if (passedAngle > 0) {
                //past hours
                context.paint.setColor(context.tickColor);
                // A passed part exists only after 1:00, when totalAngle exceeds 30; at 3:30 it
                // covers 75 degrees from the top, and the hour color then covers the next 30 up to
                // the current time.
                context.canvas.drawArc(range, -90, passedAngle, false, context.paint);

                //current hour
                context.paint.setColor(context.hourColor);
                context.canvas.drawArc(range, -90 + passedAngle, currentAngle, false, context.paint);
            } else {
                // In the first hour after twelve the hour color covers the whole elapsed arc, for
                // example 10 degrees at 0:20.
                context.paint.setColor(context.hourColor);
                context.canvas.drawArc(range, -90, currentAngle, false, context.paint);
            }
        }

    }


    @Override
    public final void drawMarks() {
        RectF range = new RectF();
        range.set(52 * (context.scale), 52 * (context.scale),
                348 * (context.scale), 348 * (context.scale));

        int minute = context.calendar.get(Calendar.MINUTE);
        // Six degrees per minute; at minute 25 total is 150, passed 138, current 12 (the last two
        // minutes) and left 210.
        float totalAngle = minute * 360f / 60;
        float passedAngle = Math.max(totalAngle - 360f / 60 * 2, 0);
        float currentAngle = Math.min(totalAngle, 360f / 60 * 2);
        float leftAngle = Math.max(360 - totalAngle, 0);


        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

        BlurMaskFilter blur = new BlurMaskFilter(context.scale,
                BlurMaskFilter.Blur.OUTER);


        // Unfilled part of the minute ring, skipped at minute 0 when the ring is drawn full; its
        // glow stroke is half a unit narrower than the 10-unit background.
        if (leftAngle > 0 && minute > 0) {
            context.applyPaint(context.ledBackgroundColor, Paint.Style.STROKE, Paint.Cap.BUTT);
            context.paint.setStrokeWidth(10 * context.scale);

            context.paint.setShadowLayer(4 * context.scale,
                    1.5f * context.scale, 1.5f * context.scale,
                    context.shadowColor);

            context.canvas.drawArc(range, totalAngle - 90, leftAngle, false, context.paint);

            context.paint.clearShadowLayer();


            context.paint.setColor(context.glowColor);
            context.paint.setStrokeWidth(9.5f * context.scale);


            context.paint.setMaskFilter(blur);

            context.canvas.drawArc(range, totalAngle - 90, leftAngle, false, context.paint);


        }

        if (totalAngle > 0 || minute == 0) {
            context.applyPaint(context.ledBackgroundColor, Paint.Style.STROKE, Paint.Cap.BUTT);
            context.paint.setStrokeWidth(16 * context.scale);

            //draw the background stroke
            context.paint.setShadowLayer(4 * context.scale,
                    1.5f * context.scale, 1.5f * context.scale,
                    context.shadowColor);


            // The 16-unit border minus the 12-unit CLEAR pass leaves a 2-unit edge on each side,
            // and the 12-unit fills then sit inside it.
            context.canvas.drawArc(range, -90, minute == 0 ? 360f : totalAngle, false, context.paint);

            context.paint.clearShadowLayer();

            //clear part so as if we draw only border
            context.paint.setStrokeWidth(12 * context.scale);
            context.paint.setXfermode(mode);

            context.canvas.drawArc(range, -90, minute == 0 ? 360f : totalAngle, false, context.paint);

            context.paint.setXfermode(null);

            //draw the colored parts
            context.paint.setStrokeWidth(12 * context.scale);
            // Passed minutes use secondColor and the last two minutes use minuteColor; at minute 0
            // the full ring is drawn in secondColor.
            if (minute == 0) {
                //full ring of passed minutes
                context.paint.setColor(context.secondColor);
                context.canvas.drawArc(range, -90, 360, false, context.paint);
            } else if (passedAngle > 0) {
                //passed minutes
                context.paint.setColor(context.secondColor);
                context.canvas.drawArc(range, -90, passedAngle, false, context.paint);

                //current minute
                context.paint.setColor(context.minuteColor);
                context.canvas.drawArc(range, -90 + passedAngle, currentAngle, false, context.paint);
            } else {
                context.paint.setColor(context.minuteColor);
                context.canvas.drawArc(range, -90, currentAngle, false, context.paint);
            }
        }
    }

    @Override
    public final void drawCaption() {
        // A hubColor of Integer.MIN_VALUE skips the hub ring; otherwise hand styles 1-3, 4-6 and
        // 7-9 pass 1, 2 or 4 with 35 fixed, and any other style draws nothing.
        if (context.hubColor != Integer.MIN_VALUE) {
            switch (context.handStyle) {
                case 1:
                case 2:
                case 3:
                    drawRing(1, 35);
                    break;
                case 4:
                case 5:
                case 6:
                    drawRing(2, 35);
                    break;
                case 7:
                case 8:
                case 9:
                    drawRing(4, 35);
                    break;

            }
        }
    }
}
