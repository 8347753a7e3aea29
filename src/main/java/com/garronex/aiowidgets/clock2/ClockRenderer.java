/*
 * Renders one clock frame into a bitmap. It builds a ClockContext and returns null when that is
 * not ready, then picks a base face and a digital face from two preference values. Both draw onto
 * one canvas in a fixed order, so later calls paint over earlier ones.
 */
package com.garronex.aiowidgets.clock2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.graphics.RectF;

import com.garronex.aiowidgets.clock.BaseFace;
import com.garronex.aiowidgets.face.digital.ClockFace;
import com.garronex.aiowidgets.time.TimeFormatter;
import com.garronex.aiowidgets.time.TimeZones;
import com.garronex.aiowidgets.widgets.prefs.WidgetPrefs;

public class ClockRenderer {

    public static Bitmap render(Context context, WidgetPrefs prefs, long timeMillis, int battery, String date) {
        ClockContext state = new ClockContext(context, prefs, timeMillis);
        if(!state.ready) {
            return null;
        }

        BaseFace base = BaseFace.create(state, prefs.getFontSize());
        ClockFace digital = ClockFace.create(state, prefs.getIconSize());

        // The blurred disc goes first so that it lies beneath everything; the digital face then
        // draws before the base face.
        drawShadow(state, base.isAnimated());
        digital.drawDate();
        // Without a real time, a fixed sample instant is shown instead of the date
        digital.drawCenter(timeMillis <= 0 ? TimeFormatter.formatDateTimeShort(state.resources, state.is24Hour, 1388561400000L, TimeZones.GMT) : date);
        digital.drawLabel();
        digital.drawFace();

        // A negative battery level is replaced by 84.
        base.drawBattery(battery < 0 ? 84 : battery);
        base.drawCaption();
        base.drawMarks();
        base.drawTime();


        return state.getBitmap();
    }

    /**
     * Blur radius is 8 units; an animated base gets an oval inset of 8 units and others 20, so at
     * scale 1 it spans 8 to 392 or 20 to 380 pixels.
     */
    private static void drawShadow(ClockContext state, boolean isAnimated) {

        state.applyPaint(state.faceColor, Paint.Style.FILL, Paint.Cap.BUTT,
                new BlurMaskFilter(state.scale * 8, BlurMaskFilter.Blur.NORMAL));

        RectF rect = new RectF();
        if(isAnimated) {
            rect.set(8 * state.scale, 8 * state.scale, 392 * state.scale, 392 * state.scale);
        } else {
            rect.set(20 * state.scale, 20 * state.scale, 380 * state.scale, 380 * state.scale);
        }

        state.canvas.drawOval(rect, state.paint);
    }



}
