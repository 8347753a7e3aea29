/*
 * Rebuilds MoonPhase objects and arrays during unparcelling. The untyped Creator methods delegate
 * to typed ones, giving WeatherForecast a MoonPhase[] it can cast.
 */
package com.garronex.aiowidgets.location.weather;

import android.os.Parcel;
import android.os.Parcelable;

final class MoonPhaseCreator implements Parcelable.Creator
{
    @Override
    public Object createFromParcel(Parcel source)
    {
        return readMoonPhase(source);
    }

    @Override
    public Object[] newArray(int size)
    {
        return newMoonPhaseArray(size);
    }

    public final MoonPhase readMoonPhase(Parcel in)
    {
        return new MoonPhase(in);
    }

    public final MoonPhase[] newMoonPhaseArray(int size)
    {
        return new MoonPhase[size];
    }
}
