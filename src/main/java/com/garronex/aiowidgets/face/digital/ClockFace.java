/*
 * Base type for the digital layer: subclasses share one ClockContext, must implement drawFace and
 * may override the empty drawDate, drawCenter and drawLabel hooks, and create maps style 3 to
 * DigitalFace2, 4 to RingFace and any other value to DigitalFace.
 */
package com.garronex.aiowidgets.face.digital;

import com.garronex.aiowidgets.clock2.ClockContext;

public abstract class ClockFace {
    final ClockContext state;

    ClockFace(ClockContext state) {
        this.state = state;
    }

    public void drawDate() {

    }

    public abstract void drawFace();

    public void drawCenter(String date) {

    }

    public void drawLabel() {

    }


    public static ClockFace create(ClockContext state, short faceStyle) {
        switch (faceStyle) {
            case 3:
                return new DigitalFace2(state);
            case 4:
                return new RingFace(state);
            default:
                return new DigitalFace(state);
        }
    }


}
