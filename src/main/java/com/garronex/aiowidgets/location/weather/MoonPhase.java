/*
 * Pairs a moon phase value with a time and moves both across Android Parcels. The time is written
 * first as a long and then the phase widened to an int. The Parcel constructor reads them back in
 * that order, so both sides must change together.
 */
package com.garronex.aiowidgets.location.weather;

import android.os.Parcel;
import android.os.Parcelable;

public final class MoonPhase implements Parcelable
{
    //1L 1S
    private short phase = 0;
    private long time = 0L;

    //Getters/Setters

    public final long getTime() {
        return time;
    }

    public final MoonPhase setTime(long time) {
        this.time = time;
        return this;
    }

    public final short getPhase() {
        return phase;
    }

    public final MoonPhase setPhase(short phase) {
        this.phase = phase;
        return this;
    }

    //Parceling
    public MoonPhase() {}

    public MoonPhase(Parcel in)
    {
        if(in != null) {
            time = in.readLong();
            // The narrowing cast restores the short that was written as an int.
            phase = (short) in.readInt();
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        if(dest != null) {
            dest.writeLong(time);
            dest.writeInt(phase);
        }
    }

    public final static Creator CREATOR = new MoonPhaseCreator();
}
