/*
 * Draws a clock face laid out on a 400-unit square, scaled by context.scale, onto the canvas and
 * paint shared through ClockContext. It has a battery arc, a twelve-segment hour ring with
 * half-hour dots, a minute progress ring and an optional caption ring. drawTime reduces the hour
 * to 0–11 and passes it first to drawHourRing and then to drawHourDots, which both draw on a track
 * of radius about 175. Every method changes context.paint in place (colour, stroke, shadow layer,
 * mask filter, transfer mode), so the order of steps inside a method decides what each draw
 * inherits. Angles follow Android's drawArc convention, clockwise from the 3 o'clock direction.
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

public final class HourDialLayer extends BaseFace {
    public HourDialLayer(ClockContext context) {
        super(context);
    }

    /**
     * Dibuja la carga de la bateria.
     * @param batteryLevel nivel de la bateria
     */
    @Override
    public final void drawBattery(int batteryLevel) {
        // Battery 0–100 maps onto a 90° arc, so 50% gives 45°; the level is not clamped to that
        // range.
        float shadowRadius = 4f * context.scale;
        float sweepAngle = 90f * (float) batteryLevel / 100f;
        RectF rect = new RectF();

        // Arc circle of radius 120 around the centre (200, 200), in design units.
        rect.set(80f * context.scale,
                 80f * context.scale,
                 320f * context.scale,
                 320f * context.scale);

        // The backdrop track runs from -15.5° to 75.5°, half a degree past each end of the full
        // 90° charge (-15° to 75°), and is stroked blurred in the shadow colour.
        context.applyPaint(context.shadowColor, Paint.Style.STROKE, Paint.Cap.BUTT);
        context.paint.setStrokeWidth(2f * context.scale);
        context.paint.setMaskFilter(new BlurMaskFilter(context.scale, BlurMaskFilter.Blur.OUTER));
        context.canvas.drawArc(rect, -15.5f, 91f, false, context.paint);

        int color = context.resources.getColor(R.color.aio_clock_battery_low);

        // Removes the backdrop's blur so the charge bands are drawn sharp; each band glows through
        // a shadow layer in its own colour.
        context.paint.setMaskFilter(null);
        context.paint.setColor(color);
        context.paint.setShadowLayer(shadowRadius, 0f, 0f, color);

        // La carga crece desde los 75 grados hacia atras, por tramos de color.
        if (sweepAngle <= 18f) {
            // Up to 18° (20% charge) the whole charge is low-coloured, ending at 75°.
            context.canvas.drawArc(rect,
                                   75f - sweepAngle,
                                   sweepAngle,
                                   false,
                                   context.paint);
        } else {
            // Past 18°, the low band is fixed at 57°–75° and the later bands continue backwards
            // from 57°.
            context.canvas.drawArc(rect,
                                   57f,
                                   18f,
                                   false,
                                   context.paint);

            color = context.resources.getColor(R.color.aio_clock_battery_medium);

            context.paint.setColor(color);
            context.paint.setShadowLayer(shadowRadius, 0f, 0f, color);

            if (sweepAngle <= 45f) {
                // The medium band ends at 57°; for example, 40% gives a sweep of 36, so a medium
                // arc starts at 39° and spans 18°.
                context.canvas.drawArc(rect,
                                       75f - sweepAngle,
                                       sweepAngle - 18f,
                                       false,
                                       context.paint);
            } else {
                // Above 45° (50%), medium is drawn whole at 30°–57° and the high band runs from 75
                // - sweep up to 30°: 80% gives sweep 72, a high arc from 3° spanning 27°, and 100%
                // reaches -15°.
                context.canvas.drawArc(rect,
                                       30f,
                                       27f,
                                       false,
                                       context.paint);

                color = context.resources.getColor(R.color.aio_clock_battery_high);

                context.paint.setColor(color);
                context.paint.setShadowLayer(shadowRadius, 0f, 0f, color);

                context.canvas.drawArc(rect,
                                       75f - sweepAngle,
                                       sweepAngle - 45f,
                                       false,
                                       context.paint);
            }
        }
    }

    /**
     * Dibuja el tiempo, en formato 12 horas.
     */
    @Override
    public final void drawTime() {
        // HOUR_OF_DAY % 12 maps both midnight and noon to 0, so the helpers see 0–11.
        int hour = context.calendar.get(Calendar.HOUR_OF_DAY) % 12;

        // The ring goes down first; the dots then fall in the gaps between its segments, on nearly
        // the same radius.
        drawHourRing(context, hour);
        drawHourDots(context, hour);
    }

    /**
     * Dibuja el progreso de los minutos.
     */
    @Override
    public final void drawMarks() {
        RectF rect = new RectF();

        // Minute ring of radius 142 around the centre.
        rect.set(58f * context.scale,
                 58f * context.scale,
                 342f * context.scale,
                 342f * context.scale);

        PorterDuffXfermode xfermod = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        BlurMaskFilter maskFilter = new BlurMaskFilter(context.scale, BlurMaskFilter.Blur.OUTER);
        int minute = context.calendar.get(Calendar.MINUTE);
        // Each minute is 6°; fullAngle1 is the latest 2 minutes (at most 12°), fullAngle2 the
        // progress before them, remAngle the rest of the circle. At minute 20: progress 120,
        // fullAngle2 108, fullAngle1 12, remAngle 240.
        float progressAngle = minute * 360f / 60f;
        float fullAngle1 = progressAngle >= 12f ? 12f : progressAngle;
        float fullAngle2 = progressAngle > 12f ? progressAngle - 12f : 0f;
        float remAngle = progressAngle < 360f ? 360f - progressAngle : 0f;

        // Unfilled remainder track, starting where progress ends; subtracting 90 puts minute 0 at
        // 12 o'clock. At minute 0 it is skipped because the full circle drawn below covers it.
        if (remAngle > 0f && minute > 0) {
            context.applyPaint(context.ledBackgroundColor, Paint.Style.STROKE, Paint.Cap.BUTT);
            context.paint.setStrokeWidth(6f * context.scale);
            context.paint.setShadowLayer(4f * context.scale,
                    1.5f * context.scale,
                    1.5f * context.scale,
                    context.glowColor);
            context.canvas.drawArc(rect,
                                   progressAngle - 90f,
                                   remAngle,
                                   false,
                                   context.paint);

            // Second pass over the same arc: a narrower, blurred stroke in the shadow colour on
            // top of the glowing background stroke.
            context.paint.clearShadowLayer();
            context.paint.setColor(context.shadowColor);
            context.paint.setStrokeWidth(5.5f * context.scale);
            context.paint.setMaskFilter(maskFilter);
            context.canvas.drawArc(rect,
                                   progressAngle - 90f,
                                   remAngle,
                                   false,
                                   context.paint);
        }

        // For minutes 0–59 this holds every time; minute 0 uses a 360° sweep in place of the zero
        // progress angle.
        if (progressAngle > 0f || minute == 0) {
            context.applyPaint(context.ledBackgroundColor, Paint.Style.STROKE, Paint.Cap.BUTT);
            context.paint.setStrokeWidth(16f * context.scale);
            context.paint.setShadowLayer(4f * context.scale,
                                         1.5f * context.scale,
                                         1.5f * context.scale,
                                         context.glowColor);
            context.canvas.drawArc(rect,
                                   -90f,
                                   minute == 0 ? 360f : progressAngle,
                                   false,
                                   context.paint);

            // Clearing a 12-wide band of the 16-wide stroke leaves 2-unit edges that frame the
            // fill; the transfer mode must then be reset, or the fills below would erase instead
            // of paint.
            context.paint.clearShadowLayer();
            context.paint.setStrokeWidth(12f * context.scale);
            context.paint.setXfermode(xfermod);
            context.canvas.drawArc(rect,
                                   -90f,
                                   minute == 0 ? 360f : progressAngle,
                                   false,
                                   context.paint);

            // Para dar sensacion de progreso:
            context.paint.setXfermode(null);
            context.paint.setStrokeWidth(12f * context.scale);

            // Si es la hora en punto, lo pinta de completo y listo.
            if (minute == 0) {
                context.paint.setColor(context.secondColor);
                context.canvas.drawArc(rect, -90f, 360f, false, context.paint);
            }
            // Si ya pasaron mas de 2 minutos,
            // debe pintar el progreso en dos tramos.
            else if (fullAngle2 > 0f) {
                // Pinta el tramo completo, hasta 2 minutos antes del actual.
                context.paint.setColor(context.secondColor);
                // At minute 20, secondColor covers -90° to 18°, then the minuteColor tail runs
                // from 18° for 12°, ending at 30°, where progress ends.
                context.canvas.drawArc(rect,
                                       -90f,
                                       fullAngle2,
                                       false,
                                       context.paint);
                // Y luego pinta el tramo de los ultimos 2 minutos.
                context.paint.setColor(context.minuteColor);
                context.canvas.drawArc(rect,
                                       fullAngle2 - 90f,
                                       fullAngle1,
                                       false,
                                       context.paint);
            }
            // Aun no pasan 2 minutos, el progreso se pinta
            // de una sola vez.
            else {
                // Minutes 1 and 2 give 6° or 12°, drawn entirely in the minute colour.
                context.paint.setColor(context.minuteColor);
                context.canvas.drawArc(rect, -90f, fullAngle1, false, context.paint);
            }
        }
    }

    /**
     * Dibuja el anillo indicador segun el nivel:
     * - niveles 1, 2 y 3: indicador de 2px.
     * - niveles 4, 5 y 6: indicador de 4px.
     * - niveles 7, 8 y 9: indicador de 6px.
     * - sin valor u otro nivel: sin indicador.
     */
    @Override
    public final void drawCaption() {
        // Integer.MIN_VALUE in hubColor means no hub colour, and then no ring is drawn whatever
        // handStyle holds.
        if (context.hubColor != Integer.MIN_VALUE) {
            // Only the first drawRing argument changes with the style group; the second stays 25.
            switch (context.handStyle) {
                case 1:
                case 2:
                case 3:
                    drawRing(2f, 25f);
                    break;
                case 4:
                case 5:
                case 6:
                    drawRing(4f, 25f);
                    break;
                case 7:
                case 8:
                case 9:
                    drawRing(6f, 25f);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Dibuja dots de horas.
     * @param context contexto de dibujo del reloj
     * @param hour hora actual, de 0 a 11
     */
    private static void drawHourDots(ClockContext context, int hour) {
        // Dots sit on a circle of radius 175 around (200, 200), both scaled.
        double radius = context.scale * 175.0;
        double center = context.scale * 200.0;
        float outerDotRadius = 5f * context.scale;
        float shadowDotRadius = 7f * context.scale;
        float glowDotRadius = 7f * context.scale;

        PorterDuffXfermode xfermodClear = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        int minute = context.calendar.get(Calendar.MINUTE);

        context.applyPaint(context.hourColor, Paint.Style.FILL, Paint.Cap.BUTT);
        context.paint.setStrokeWidth(context.scale);

        for (int i = 0; i < 12; i++) {
            // position is the clock hour at index i's angle: i = 0 lies at 3 o'clock (position 3)
            // and i = 9 at 12 o'clock (position 0).
            int position = i >= 9 ? (i - 9) : (i + 3);
            // The half-step offset places dot i halfway between its hour and the next; for
            // example, i = 1 sits at 45°, between 4 and 5.
            double angleRad = (i + 0.5) * Math.PI / 6.0;
            float x = (float) (radius * Math.cos(angleRad) + center);
            float y = (float) (radius * Math.sin(angleRad) + center);

            context.paint.clearShadowLayer();
            context.applyStroke(Paint.Style.FILL, Paint.Cap.BUTT);
            context.paint.setColor(context.ledBackgroundColor);
            context.paint.setXfermode(xfermodClear);
            // Punches a hole of the dot's radius through what lies beneath, so each dot starts on
            // a cleared spot.
            context.canvas.drawCircle(x, y, outerDotRadius, context.paint);

            context.applyStroke(Paint.Style.STROKE, Paint.Cap.ROUND);
            context.paint.setXfermode(null);
            // A thin outline of radius 7 in ledBackgroundColor, drawn with normal blending again.
            context.canvas.drawCircle(x, y, glowDotRadius, context.paint);

            // The blur only affects the next circle; both branches remove it before the filled
            // dot.
            context.paint.setMaskFilter(new BlurMaskFilter(context.scale, BlurMaskFilter.Blur.OUTER));

            // A dot lights once its half hour has passed. At 4:40 (hour 4), positions 0–4 are lit;
            // at 4:10 only positions 0–3. At hour 0, only position 0 can light, after minute 30.
            if ((hour == position && minute >= 30) || hour > position) {
                context.paint.setColor(context.ledBackgroundColor);
                context.canvas.drawCircle(x, y, outerDotRadius, context.paint);

                context.paint.setMaskFilter(null);
                context.applyStroke(Paint.Style.FILL, Paint.Cap.BUTT);
                context.paint.setShadowLayer(shadowDotRadius, 0f, 0f, context.hourColor);
                context.paint.setColor(context.hourColor);
                context.canvas.drawCircle(x, y, outerDotRadius, context.paint);
            } else {
                // An unlit dot gets a blurred shadow edge, then a fill in ledBackgroundColor with
                // a shadow of the same colour.
                context.paint.setColor(context.shadowColor);
                context.canvas.drawCircle(x, y, outerDotRadius, context.paint);

                context.paint.setMaskFilter(null);
                context.applyStroke(Paint.Style.FILL, Paint.Cap.BUTT);
                context.paint.setColor(context.ledBackgroundColor);
                context.paint.setShadowLayer(shadowDotRadius, 0f, 0f, context.ledBackgroundColor);
                context.canvas.drawCircle(x, y, outerDotRadius, context.paint);
            }
        }
    }

    /**
     * Dibuja referencias de horas.
     * @param context contexto de dibujo del reloj
     * @param hour hora actual, de 0 a 11
     */
    private static void drawHourRing(ClockContext context, int hour) {
        RectF rect = new RectF();

        // Ring of radius 176 with 38-wide strokes, on nearly the same track as the dots.
        rect.set(24f * context.scale,
                 24f * context.scale,
                 376f * context.scale,
                 376f * context.scale);

        // lastHour is the hour just completed. At hour 0 it becomes 12, above every position, so
        // all segments take tickColor and none takes hourColor.
        int lastHour = hour > 0 ? (hour - 1) : 12;
        int angleOffset = 25;
        float angleInterval = 30f;

        PorterDuffXfermode xfermodeClear = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        BlurMaskFilter maskFilter = new BlurMaskFilter(1.5f * context.scale,
                                                       BlurMaskFilter.Blur.OUTER);

        context.applyPaint(context.hubColor, Paint.Style.STROKE, Paint.Cap.BUTT);

        for (int i = 0; i < 12; i++) {
            // Segment i spans i*30 + 25° to + 35°, centred on the next hour mark, so position p's
            // segment sits on hour p + 1.
            int position = i >= 9 ? (i - 9) : (i + 3);

            // Outer frame in hubColor, 38 wide, with a glow offset one unit right and down.
            context.paint.setColor(context.hubColor);
            context.paint.setStrokeWidth(38f * context.scale);
            context.paint.setShadowLayer(4f * context.scale,
                                         context.scale,
                                         context.scale,
                                         context.glowColor);
            context.canvas.drawArc(rect, i * angleInterval + angleOffset, 10f, false, context.paint);

            context.paint.clearShadowLayer();
            context.paint.setStrokeWidth(36f * context.scale);
            context.paint.setXfermode(xfermodeClear);
            // Clears a slightly shorter (from +25.35° for 9.25°) and 2-unit narrower arc inside
            // the frame, leaving a thin hub-coloured border.
            context.canvas.drawArc(rect,
                                   i * angleInterval + 25.35f,
                                   9.25f,
                                   false,
                                   context.paint);

            // The transfer mode is reset so the blurred shadow over the full frame paints instead
            // of clearing.
            context.paint.setXfermode(null);
            context.paint.setStrokeWidth(38f * context.scale);
            context.paint.setMaskFilter(maskFilter);
            context.paint.setColor(context.shadowColor);
            context.canvas.drawArc(rect, i * angleInterval + angleOffset, 10f, false, context.paint);

            context.paint.setMaskFilter(null);
            context.paint.setStrokeWidth(36f * context.scale);

            // At 5:xx lastHour is 4: the segment on the 5 o'clock mark takes hourColor, those on 1
            // to 4 take tickColor, and the rest take ledBackgroundColor.
            if (lastHour == position) {
                context.paint.setColor(context.hourColor);
            } else if (lastHour > position) {
                context.paint.setColor(context.tickColor);
            } else {
                context.paint.setColor(context.ledBackgroundColor);
            }

            context.canvas.drawArc(rect,
                                   i * angleInterval + 25.35f,
                                   9.25f,
                                   false,
                                   context.paint);
        }
    }
}
