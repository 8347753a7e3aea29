/*
 * Rebuilds HourlyWeather objects and arrays during unparcelling. The untyped Creator methods
 * delegate to typed ones, and newArray's HourlyWeather[] lets WeatherForecast cast the result of
 * createTypedArray.
 */
package com.garronex.aiowidgets.location.weather;

import android.os.Parcel;
import android.os.Parcelable;

final class HourlyWeatherCreator implements Parcelable.Creator
{
    @Override
    public Object createFromParcel(Parcel source)
    {
        return readHourlyWeather(source);
    }

    @Override
    public Object[] newArray(int size)
    {
        return newHourlyWeatherArray(size);
    }

    public final HourlyWeather readHourlyWeather(Parcel in)
    {
        return new HourlyWeather(in);
    }

    public final HourlyWeather[] newHourlyWeatherArray(int size)
    {
        return new HourlyWeather[size];
    }
}
