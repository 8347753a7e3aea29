/*
 * Holds one hour of forecast data and moves it across Android Parcels. The Parcel constructor
 * reads the time as a single long and then six shorts from one int array, mirroring writeToParcel,
 * so both must change together. Unset measurements keep Short.MIN_VALUE.
 */
package com.garronex.aiowidgets.location.weather;

import android.os.Parcel;
import android.os.Parcelable;

public final class HourlyWeather implements Parcelable
{
    //1 long, 6 shorts
    private long time = 0L;
    /**
     * 0 means no condition code has been set.
     */
    private short conditionCode = 0;
    /**
     * Short.MIN_VALUE marks a value never set, and it round-trips through the int array unchanged.
     */
    private short temp = Short.MIN_VALUE;
    private short windSpeed = Short.MIN_VALUE;
    private short humidity = Short.MIN_VALUE;
    private short cloudiness = Short.MIN_VALUE;
    private short precipitation = Short.MIN_VALUE;

    //Getters/Setters

    public final long getTime() {
        return time;
    }

    public final HourlyWeather setTime(long time) {
        this.time = time;
        return this;
    }

    public final short getConditionCode() {
        return conditionCode;
    }

    public final HourlyWeather setConditionCode(short conditionCode) {
        this.conditionCode = conditionCode;
        return this;
    }

    public final short getTemp() {
        return temp;
    }

    public final HourlyWeather setTemp(short temp) {
        this.temp = temp;
        return this;
    }

    public final short getWindSpeed() {
        return windSpeed;
    }

    public final HourlyWeather setWindSpeed(short windSpeed) {
        this.windSpeed = windSpeed;
        return this;
    }

    public final short getHumidity() {
        return humidity;
    }

    public final HourlyWeather setHumidity(short humidity) {
        this.humidity = humidity;
        return this;
    }

    public final short getCloudiness() {
        return cloudiness;
    }

    public final HourlyWeather setCloudiness(short cloudiness) {
        this.cloudiness = cloudiness;
        return this;
    }

    public final short getPrecipitation() {
        return precipitation;
    }

    public final HourlyWeather setPrecipitation(short precipitation) {
        this.precipitation = precipitation;
        return this;
    }

    //Parceling

    public HourlyWeather() {}

    /**
     * A null parcel leaves the defaults. The int array must be sized 6 to match what was written,
     * because Parcel.readIntArray throws on a length mismatch.
     */
    public HourlyWeather(Parcel in)
    {
        if(in != null) {
            time = in.readLong();

            int[] intArr = new int[6];
            in.readIntArray(intArr);
            conditionCode = (short) intArr[0];
            temp = (short) intArr[1];
            windSpeed = (short) intArr[2];
            humidity = (short) intArr[3];
            cloudiness = (short) intArr[4];
            precipitation = (short) intArr[5];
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
            // The time goes first as a bare long, unlike DailyWeather, which packs its times in a
            // long array after the shorts.
            dest.writeLong(time);
            dest.writeIntArray(new int[]{conditionCode, temp, windSpeed, humidity, cloudiness, precipitation});
        }
    }

    /**
     * Android uses this public static CREATOR field to unparcel this type, including inside
     * WeatherForecast's hourly array.
     */
    public final static Creator CREATOR = new HourlyWeatherCreator();
}
