/*
 * Rebuilds DailyWeather objects and arrays for Parcel reads. The untyped Creator methods delegate
 * to typed ones, and newArray's DailyWeather[] result lets WeatherForecast cast the output of
 * createTypedArray.
 */
package com.garronex.aiowidgets.location.weather;

import android.os.Parcel;
import android.os.Parcelable;

final class DailyWeatherCreator implements Parcelable.Creator
{
    @Override
    public Object createFromParcel(Parcel source)
    {
        return readDailyWeather(source);
    }

    @Override
    public Object[] newArray(int size)
    {
        return newDailyWeatherArray(size);
    }

    public final DailyWeather readDailyWeather(Parcel in)
    {
        return new DailyWeather(in);
    }

    public final DailyWeather[] newDailyWeatherArray(int size)
    {
        return new DailyWeather[size];
    }
}
