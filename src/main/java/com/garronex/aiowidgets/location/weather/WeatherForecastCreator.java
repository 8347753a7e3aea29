/*
 * Parcelable creator for WeatherForecast: createFromParcel builds one through the parcel
 * constructor, and newArray returns a WeatherForecast array of the requested size.
 */
package com.garronex.aiowidgets.location.weather;

import android.os.Parcel;
import android.os.Parcelable;

final class WeatherForecastCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel p) {
        return createForecast(p);
    }

    @Override
    public Object[] newArray(int size) {
        return newForecastArray(size);
    }

    public final WeatherForecast createForecast(Parcel p) {
        return new WeatherForecast(p);
    }

    public final WeatherForecast[] newForecastArray(int size) {
        return new WeatherForecast[size];
    }
}
