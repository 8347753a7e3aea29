/*
 * Draws a glowing, LED-style clock face on the ClockContext canvas, using a 400-unit design square
 * centred at (200, 200) and multiplying every coordinate by context.scale. drawTime draws the hour
 * ring on radius 190 and a 48-dot day ring on radius 173. drawMarks draws the minute ring on
 * radius 156, drawCaption the hour marks on radius 198, and drawBattery a gauge on radius 135.
 * Canvas angles are degrees clockwise from 3 o'clock, so -90 is 12 o'clock. All methods draw with
 * the context's single Paint, so steps reset shadow layers, mask filters and transfer modes when
 * the next draw must not inherit them.
 */
package com.garronex.aiowidgets.clock;

import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.util.Calendar;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.clock2.ClockContext;

public final class ClockFaceRenderer extends BaseFace
{
    /**
     * Always returns true, so callers treat this face as animated.
     */
    @Override
	public boolean isAnimated()
	{
		return true;
	}

	/**
	 * Every method below draws through this context's canvas, paint, calendar and colors.
	 */
	public ClockFaceRenderer(ClockContext context)
	{
		super(context);
	}

	/**
	 * Draws the battery arc growing counterclockwise from 75° toward -15°, with 90° meaning 100%.
	 * The arc is split into bands: low for the first 18° (up to 20%), medium to 45° (50%), and
	 * high beyond. For 60%, sweep is 54, so low covers 57..75°, medium 30..57° and high 21..30°.
	 */
	@Override
	public final void drawBattery(int percent)
	{
		// Glow radius shared by every band's shadow layer.
		final float glowSize = 4f * context.scale;
		float sweep = 90f * percent / 100;

		final RectF oval = new RectF();
		// Radius 135 units around the face centre.
		oval.set(65f * context.scale, 65f * context.scale, 335f * context.scale, 335f * context.scale);

		// outer border
		context.applyPaint(context.strokeColor, Style.STROKE, Cap.BUTT);
		context.paint.setStrokeWidth(1.5f * context.scale);
		context.paint.setMaskFilter(new BlurMaskFilter(context.scale, Blur.OUTER));
		// A 91° outline from -15.5° to 75.5° extends half a degree past each end of the 90° gauge.
		context.canvas.drawArc(oval, -15.5f, 91f, false, context.paint);

		// low battery segment
		int color = context.resources.getColor(R.color.aio_clock_battery_low);
		// Drops the border's blur so the bands stay sharp and glow only through the shadow layer.
		context.paint.setMaskFilter(null);
		context.paint.setColor(color);
		context.paint.setShadowLayer(glowSize, 0.0F, 0.0F, color);
		// At or below 20% only part of the low band is drawn, ending at 75°; 0% gives a
		// zero-length arc.
		if (sweep <= 18)
			context.canvas.drawArc(oval, 75 - sweep, sweep, false, context.paint);
		else
		{
			// Full low band, 57..75°.
			context.canvas.drawArc(oval, 57f, 18f, false, context.paint);

			// medium battery segment
			color = context.resources.getColor(R.color.aio_clock_battery_medium);
			context.paint.setColor(color);
			context.paint.setShadowLayer(glowSize, 0.0F, 0.0F, color);
			// From 20% to 50% the medium band runs from 75-sweep up to 57°; sweep 30 draws
			// 45..57°.
			if (sweep <= 45)
				context.canvas.drawArc(oval, 75 - sweep, sweep - 18f, false, context.paint);
			else
			{
				// Full medium band, 30..57°.
				context.canvas.drawArc(oval, 30f, 27f, false, context.paint);

				// high battery segment
				color = context.resources.getColor(R.color.aio_clock_battery_high);
				context.paint.setColor(color);
				context.paint.setShadowLayer(glowSize, 0.0F, 0.0F, color);
				// High band from 75-sweep up to 30°; at 100% it starts at -15°.
				context.canvas.drawArc(oval, 75 - sweep, sweep - 45f, false, context.paint);
			}
		}
	}

	/**
	 * Hour ring first, then the day dots, so the dots are painted on top.
	 */
	@Override
	public final void drawTime()
	{
		drawHourHand(context);
		drawTicks(context);
	}

	/**
	 * Draws the minute ring: an unlit track for the rest of the hour, a hollow hand arc from 12
	 * o'clock to the current minute, and a glowing knob at its tip.
	 */
	@Override
	public final void drawMarks()
	{
		final RectF oval = new RectF();
		oval.set(44f * context.scale, 44f * context.scale, 356f * context.scale, 356f * context.scale);

		int min = context.calendar.get(Calendar.MINUTE);
		// 6° per minute; minute 45 gives 270°.
		final float currentSweep = 360f * min / 60;

		// The last 12° (two minutes) of the hand is the fill part and the rest is the elapsed
		// part; minute 30 gives drawSweep 12, tallSweep 168, fillSweep 180.
		float drawSweep = (currentSweep >= 12f) ? 12f : currentSweep;
		float tallSweep = (currentSweep > 12f) ? currentSweep - 12f : 0f;
		float fillSweep = (currentSweep < 360f) ? 360f - currentSweep : 0f;

		// draw track
		if ((fillSweep > 0f) && (min > 0))
		{
			// Skipped at minute 0, where the hand arc covers the full ring; otherwise the track
			// runs clockwise from the hand tip back to 12 o'clock.
			context.applyPaint(context.ledBackgroundColor, Style.STROKE, Cap.BUTT);
			context.paint.setStrokeWidth(2f * context.scale);
			context.paint.setShadowLayer(4f * context.scale, 1f * context.scale,
				1f * context.scale, context.shadowColor);
			context.canvas.drawArc(oval, currentSweep - 90, fillSweep, false, context.paint);

			// outline track
			context.paint.clearShadowLayer();
			context.paint.setColor(context.strokeColor);
			// A second pass over the same arc, with an outer blur in the stroke color, outlines
			// the track.
			context.paint.setMaskFilter(new BlurMaskFilter(context.scale, Blur.OUTER));
			context.canvas.drawArc(oval, currentSweep - 90, fillSweep, false, context.paint);
		}

		// draw minute hand
		if ((currentSweep > 0f) || (min == 0))
		{
			double radius = 156.0 * context.scale;
			double center = 200.0 * context.scale;
			// Subtracting 90 moves angle 0 from 3 o'clock to 12 o'clock; minute 15 gives rads 0,
			// placing the knob at (center + radius, center).
			double rads = (currentSweep - 90.0) * Math.PI / 180.0;
			float x = (float) (center + radius * Math.cos(rads));
			float y = (float) (center + radius * Math.sin(rads));

			// CLEAR makes the covered canvas pixels transparent, whatever the paint color.
			PorterDuffXfermode sourceOut = new PorterDuffXfermode(Mode.CLEAR);

			// draw shadowed hand arc
			context.applyPaint(context.ledBackgroundColor, Style.STROKE, Cap.BUTT);
			context.paint.setStrokeWidth(4f * context.scale);
			context.paint.setShadowLayer(4f * context.scale, 1.5f * context.scale,
				1.5f * context.scale, context.shadowColor);
			// At minute 0 currentSweep is 0, so a full 360° ring is drawn instead of nothing.
			context.canvas.drawArc(oval, -90f, (min == 0) ? 360f : currentSweep, false,
				context.paint);

			// draw hand knob
			context.applyStroke(Style.FILL, Cap.ROUND);
			// Knob radius 6.5 at the hand tip, still carrying the shadow.
			context.canvas.drawCircle(x, y, 6.5f * context.scale, context.paint);

			// erase the centre of the hand arc
			context.paint.clearShadowLayer();
			// A 3-unit CLEAR stroke over the 4-unit shadowed arc leaves thin rims, hollowing a
			// channel that the colored arcs below fill.
			context.applyStroke(Style.STROKE, Cap.BUTT);
			context.paint.setStrokeWidth(3f * context.scale);
			context.paint.setXfermode(sourceOut);
			context.canvas.drawArc(oval, -90f, (min == 0) ? 360f : currentSweep, false,
				context.paint);
			// Must be reset, or every later draw on this paint would erase.
			context.paint.setXfermode(null);

			// color current clip
			if (min == 0)
			{
				// draw full minute clip
				context.paint.setColor(context.secondColor);
				// At minute 0 the whole ring is colored and the knob sits at 12 o'clock.
				context.canvas.drawArc(oval, -90f, 360f, false, context.paint);

				// make sweep hole
				context.applyStroke(Style.FILL, Cap.ROUND);
				context.paint.setXfermode(sourceOut);
				// Clearing a 6-unit disc inside the 6.5-unit knob removes its shadowed fill, so
				// the glowing disc drawn next lands on transparent pixels.
				context.canvas.drawCircle(x, y, 6f * context.scale, context.paint);
				context.paint.setXfermode(null);

				// glow sweep
				context.paint.setShadowLayer(2f * context.scale, 0f, 0f, context.secondColor);
				context.canvas.drawCircle(x, y, 6f * context.scale, context.paint);
			}
			else if (tallSweep > 0)
			{
				// elapsed part
				context.paint.setColor(context.secondColor);
				// The elapsed part runs tallSweep from 12 o'clock, and the 12° fill part follows
				// at tallSweep - 90, so both end at the knob; minute 30 gives -90..78° and
				// 78..90°.
				context.canvas.drawArc(oval, -90f, tallSweep, false, context.paint);

				// clock fill color
				context.paint.setColor(context.secondColor);
				context.canvas.drawArc(oval, tallSweep - 90, drawSweep, false, context.paint);

				// make sweep hole
				context.applyStroke(Style.FILL, Cap.ROUND);
				context.paint.setXfermode(sourceOut);
				context.canvas.drawCircle(x, y, 6f * context.scale, context.paint);
				context.paint.setXfermode(null);

				// glow sweep
				context.paint.setShadowLayer(2f * context.scale, 0f, 0f, context.secondColor);
				context.canvas.drawCircle(x, y, 6f * context.scale, context.paint);
			}
			else
			{
				// clock fill color
				context.paint.setColor(context.secondColor);
				// At minutes 1 and 2 (currentSweep at most 12) there is no elapsed part, and the
				// fill arc alone reaches the knob.
				context.canvas.drawArc(oval, -90f, drawSweep, false, context.paint);

				// make sweep hole
				context.applyStroke(Style.FILL, Cap.ROUND);
				context.paint.setXfermode(sourceOut);
				context.canvas.drawCircle(x, y, 6f * context.scale, context.paint);
				context.paint.setXfermode(null);

				// glow sweep
				context.paint.setShadowLayer(2f * context.scale, 0f, 0f, context.secondColor);
				context.canvas.drawCircle(x, y, 6f * context.scale, context.paint);
			}
		}
	}

	/**
	 * Draws 12 hour marks as arcs on radius 198, each centred on a 30° step. A hubColor of
	 * Integer.MIN_VALUE, or any handStyle outside 1..9, draws nothing.
	 */
	@Override
	public final void drawCaption()
	{
		if (context.hubColor == Integer.MIN_VALUE)
			return;

		float tallMark;
		float shortMark;
		// Mark widths in degrees: styles 1–3 give quarter marks 2° and others 7.5°; 4–6 give 4°
		// and 15°; 7–9 give 8° and 30°.
		switch (context.handStyle)
		{
			case 1:
			case 2:
			case 3:
				shortMark = 7.5f;
				tallMark = 2f;
				break;
			case 4:
			case 5:
			case 6:
				shortMark = 15f;
				tallMark = 4f;
				break;
			case 7:
			case 8:
			case 9:
				tallMark = 8f;
				shortMark = 30f;
				break;
			default:
				return;
		}

		final RectF oval = new RectF();
		oval.set(2f * context.scale, 2f * context.scale, 398f * context.scale, 398f * context.scale);
		context.applyPaint(context.hubColor, Style.STROKE, Cap.BUTT);
		context.paint.setStrokeWidth(1f * context.scale);
		// The glow uses the mark color itself.
		context.paint.setShadowLayer(4f * context.scale, 0f, 0f, context.hubColor);
		float sweep;
		for (int i = 0; i < 12; i++)
		{
			// i values 0, 3, 6 and 9 fall at 0°, 90°, 180° and 270° (3, 6, 9 and 12 o'clock) and
			// use tallMark.
			switch (i)
			{
				case 0:
				case 3:
				case 6:
				case 9:
					// big marks every three
					sweep = tallMark;
					// Subtracting half the width centres the arc on i*30; handStyle 4 with i=1
					// spans 22.5..37.5°.
					context.canvas.drawArc(oval, i * 30f - sweep / 2, sweep, false, context.paint);
					break;
				default:
					sweep = shortMark;
					context.canvas.drawArc(oval, i * 30f - sweep / 2, sweep, false, context.paint);
			}
		}
	}

	/**
	 * Draws 48 dots, one per half hour of the day. Dots 1 through nMinutes get a primary-color
	 * glow and a secondary-color core, and the rest are plain outlined rings.
	 */
	private static void drawTicks(final ClockContext context)
	{
		// Minutes since midnight, 0..1439. The slot count truncates (minutes-1)/30: 00:30 gives 0,
		// 00:31 gives 1 and 23:59 gives 47, while midnight gives 1440.
		int minutes = context.calendar.get(Calendar.HOUR_OF_DAY) * 60
			+ context.calendar.get(Calendar.MINUTE);
		// count of elapsed half-hour slots
		int nMinutes = (int) Math.abs((minutes == 0) ? 24f * 60f : (minutes - 1f) / 30f);

		final double radius = 173.0 * context.scale;
		final double center = 200.0 * context.scale;
		final float mediumDotSize = 2f * context.scale;
		final float bigDotSize = 4f * context.scale;
		final float glowRadius = 4f * context.scale;
		final BlurMaskFilter outerBluring = new BlurMaskFilter(context.scale, Blur.OUTER);

		context.applyPaint(context.ledBackgroundColor, Style.STROKE, Cap.ROUND);
		context.paint.setStrokeWidth(1f * context.scale);
		float x, y;
		for (int i = 0; i < 24 * 2; i++)
		{
			// 7.5° per dot; the -93.75 offset puts dot 0 3.75° left of 12 o'clock and dot 12 at
			// -3.75°, just above 3 o'clock.
			double rads = (i * 7.5 - 93.75) * Math.PI / 180.0;
			x = (float) (center + radius * Math.cos(rads));
			y = (float) (center + radius * Math.sin(rads));

			// Reset for each dot because the lit branch leaves FILL style and secondaryColor on
			// the paint.
			context.paint.setStyle(Style.STROKE);
			context.paint.setColor(context.ledBackgroundColor);

			// Dot 0 stays unlit unless nMinutes equals 48, so at midnight dots 1..47 are lit.
			if ((nMinutes == 48) || ((i > 0) && (i <= nMinutes)))
			{
				// draw over color
				context.paint.setShadowLayer(glowRadius, 0f, 0f, context.primaryColor);
				// Outer ring in the unlit color, but with a primary-color glow shadow.
				context.canvas.drawCircle(x, y, bigDotSize, context.paint);

				// draw inner color
				context.paint.clearShadowLayer();
				context.paint.setColor(context.secondaryColor);
				// The outer blur applies to this radius-2 ring only and is removed before the
				// filled core.
				context.paint.setMaskFilter(outerBluring);
				context.canvas.drawCircle(x, y, mediumDotSize, context.paint);
				context.paint.setMaskFilter(null);

				// draw filled inner core
				context.paint.setColor(context.secondaryColor);
				context.paint.setStyle(Style.FILL);
				context.paint.setShadowLayer(glowRadius, 0f, 0f, context.secondaryColor);
				context.canvas.drawCircle(x, y, mediumDotSize, context.paint);
			}
			else
			{
				// Removes the glow a previous lit dot left on the paint.
				context.paint.clearShadowLayer();
				context.canvas.drawCircle(x, y, bigDotSize, context.paint);
			}
		}
	}

	/**
	 * Draws the hour ring on a 12-hour dial, layered like the minute ring. The elapsed part is in
	 * primaryColor and the last 30° (one hour) in secondaryColor.
	 */
	private static void drawHourHand(final ClockContext context)
	{
		final RectF oval = new RectF();
		oval.set(10f * context.scale, 10f * context.scale, 390f * context.scale, 390f * context.scale);

		// Folding hours to 0..11 makes 13:00 and 1:00 share a position; the result is 0..719
		// minutes.
		int minutes = context.calendar.get(Calendar.HOUR_OF_DAY) % 12;
		minutes = minutes * 60 + context.calendar.get(Calendar.MINUTE);
		// Half a degree per minute; 3:30 gives 210 minutes and 105°.
		final float currentSweep = minutes / 2f;

		// For 3:30, drawSweep is 30, tallSweep 75 and fillSweep 255.
		float drawSweep = (currentSweep >= 30f) ? 30f : currentSweep;
		float tallSweep = (currentSweep > 30f) ? currentSweep - 30f : 0f;
		float fillSweep = (currentSweep < 360f) ? 360f - currentSweep : 0f;

		// draw track
		if ((fillSweep > 0f) && (minutes > 0))
		{
			// Skipped at 12:00, where the hand covers the whole ring; otherwise the track runs
			// clockwise from the hand tip to 12 o'clock.
			context.applyPaint(context.ledBackgroundColor, Style.STROKE, Cap.BUTT);
			context.paint.setStrokeWidth(2f * context.scale);
			context.paint.setShadowLayer(4f * context.scale, 1f * context.scale,
				1f * context.scale, context.shadowColor);
			context.canvas.drawArc(oval, currentSweep - 90, fillSweep, false, context.paint);

			// outline track
			context.paint.clearShadowLayer();
			context.paint.setMaskFilter(new BlurMaskFilter(context.scale, Blur.OUTER));
			context.paint.setColor(context.strokeColor);
			context.canvas.drawArc(oval, currentSweep - 90, fillSweep, false, context.paint);
		}

		// draw hour hand
		if ((currentSweep > 0f) || (minutes == 0))
		{
			double radius = 190.0 * context.scale;
			double center = 200.0 * context.scale;
			// For 3:30 the knob sits 15° clockwise past 3 o'clock.
			double rads = (currentSweep - 90.0) * Math.PI / 180.0;
			float x = (float) (center + radius * Math.cos(rads));
			float y = (float) (center + radius * Math.sin(rads));

			PorterDuffXfermode sourceOut = new PorterDuffXfermode(Mode.CLEAR);

			// draw shadowed hand arc
			context.applyPaint(context.ledBackgroundColor, Style.STROKE, Cap.BUTT);
			context.paint.setStrokeWidth(4f * context.scale);
			context.paint.setShadowLayer(4f * context.scale, 1.5f * context.scale,
				1.5f * context.scale, context.shadowColor);
			// At 12:00 currentSweep is 0, so the full ring is drawn.
			context.canvas.drawArc(oval, -90f, (minutes == 0) ? 360f : currentSweep, false,
				context.paint);

			// draw hand knob
			context.applyStroke(Style.FILL, Cap.ROUND);
			context.canvas.drawCircle(x, y, 6.5f * context.scale, context.paint);

			// erase the centre of the hand arc
			context.paint.clearShadowLayer();
			context.applyStroke(Style.STROKE, Cap.BUTT);
			context.paint.setStrokeWidth(3f * context.scale);
			// The CLEAR stroke hollows the 4-unit arc down to thin rims before the colored arcs
			// fill it.
			context.paint.setXfermode(sourceOut);
			context.canvas.drawArc(oval, -90f, (minutes == 0) ? 360f : currentSweep, false,
				context.paint);
			context.paint.setXfermode(null);

			// color current clip
			if (minutes == 0)
			{
				// draw full hour clip
				context.paint.setColor(context.primaryColor);
				// At 12:00 the whole ring takes primaryColor.
				context.canvas.drawArc(oval, -90f, 360f, false, context.paint);

				// make sweep hole
				context.applyStroke(Style.FILL, Cap.ROUND);
				context.paint.setXfermode(sourceOut);
				context.canvas.drawCircle(x, y, 6f * context.scale, context.paint);
				context.paint.setXfermode(null);

				// glow sweep
				context.paint.setShadowLayer(2f * context.scale, 0f, 0f, context.primaryColor);
				context.canvas.drawCircle(x, y, 6f * context.scale, context.paint);
			}
			else if (tallSweep > 0)
			{
				// elapsed part
				context.paint.setColor(context.primaryColor);
				// For 3:30 the primary arc spans -90..-15° and the secondary arc -15..15°, ending
				// at the knob.
				context.canvas.drawArc(oval, -90f, tallSweep, false, context.paint);

				// clock fill color
				context.paint.setColor(context.secondaryColor);
				context.canvas.drawArc(oval, tallSweep - 90, drawSweep, false, context.paint);

				// make sweep hole
				context.applyStroke(Style.FILL, Cap.ROUND);
				context.paint.setXfermode(sourceOut);
				// Clearing a 6-unit disc removes the shadowed knob fill before the glowing disc is
				// drawn on the transparent spot.
				context.canvas.drawCircle(x, y, 6f * context.scale, context.paint);
				context.paint.setXfermode(null);

				// glow sweep
				context.paint.setShadowLayer(2f * context.scale, 0f, 0f, context.secondaryColor);
				context.canvas.drawCircle(x, y, 6f * context.scale, context.paint);
			}
			else
			{
				// clock fill color
				context.paint.setColor(context.secondaryColor);
				context.applyStroke(Style.STROKE, Cap.BUTT);
				// From 12:01 through 1:00 (currentSweep at most 30), only the secondary arc is
				// drawn, from 12 o'clock to the knob.
				context.canvas.drawArc(oval, -90f, drawSweep, false, context.paint);

				// make sweep hole
				context.applyStroke(Style.FILL, Cap.ROUND);
				context.paint.setXfermode(sourceOut);
				context.canvas.drawCircle(x, y, 6f * context.scale, context.paint);
				context.paint.setXfermode(null);

				// glow sweep
				context.paint.setShadowLayer(2f * context.scale, 0f, 0f, context.secondaryColor);
				context.canvas.drawCircle(x, y, 6f * context.scale, context.paint);
			}
		}
	}
}
