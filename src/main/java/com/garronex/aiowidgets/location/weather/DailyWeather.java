/*
 * Holds one day of forecast data as primitive fields and moves it across Android Parcels.
 * Chainable setters fill it. The Parcel constructor and writeToParcel must agree on order: seven
 * shorts go out widened inside one int array, then five longs in one long array, and they are read
 * back in that same order. Unset measurements keep Short.MIN_VALUE and unset times keep
 * Long.MIN_VALUE, so readers can tell missing from zero.
 */
package com.garronex.aiowidgets.location.weather;

import android.os.Parcel;
import android.os.Parcelable;

public final class DailyWeather implements Parcelable
{
    //5 longs, 7 shorts
    private long date = 0L;
    /**
     * 0 means no condition; WeatherForecast.isDailyMissing treats a first day with a code of 0 or
     * below as missing.
     */
    private short conditionCode = 0;

    /**
     * Short.MIN_VALUE marks a value never set. It survives a parcel round trip because widening to
     * int and casting back are lossless for shorts.
     */
    private short minTemp = Short.MIN_VALUE;
    private short maxTemp = Short.MIN_VALUE;
    private short windSpeed = Short.MIN_VALUE;
    private short humidity = Short.MIN_VALUE;
    private short cloudiness = Short.MIN_VALUE;
    private short precipitation = Short.MIN_VALUE;

    /**
     * Long.MIN_VALUE marks a time never set.
     */
    private long sunrise = Long.MIN_VALUE;
    private long sunset = Long.MIN_VALUE;
    private long moonrise = Long.MIN_VALUE;
    private long moonset = Long.MIN_VALUE;

    //Getters/Setters

    public final long getDate() {
        return date;
    }

    /**
     * Each setter returns this so that calls can be chained on a new instance.
     */
    public final DailyWeather setDate(long date) {
        this.date = date;
        return this;
    }

    public final short getConditionCode() {
        return conditionCode;
    }

    public final DailyWeather setConditionCode(short conditionCode) {
        this.conditionCode = conditionCode;
        return this;
    }

    public final short getMinTemp() {
        return minTemp;
    }

    public final DailyWeather setMinTemp(short minTemp) {
        this.minTemp = minTemp;
        return this;
    }

    public final short getMaxTemp() {
        return maxTemp;
    }

    public final DailyWeather setMaxTemp(short maxTemp) {
        this.maxTemp = maxTemp;
        return this;
    }

    public final short getWindSpeed() {
        return windSpeed;
    }

    public final DailyWeather setWindSpeed(short windSpeed) {
        this.windSpeed = windSpeed;
        return this;
    }

    public final short getHumidity() {
        return humidity;
    }

    public final DailyWeather setHumidity(short humidity) {
        this.humidity = humidity;
        return this;
    }

    public final short getCloudiness() {
        return cloudiness;
    }

    public final DailyWeather setCloudiness(short cloudiness) {
        this.cloudiness = cloudiness;
        return this;
    }

    public final short getPrecipitation() {
        return precipitation;
    }

    public final DailyWeather setPrecipitation(short precipitation) {
        this.precipitation = precipitation;
        return this;
    }

    public final long getSunrise() {
        return sunrise;
    }

    public final DailyWeather setSunrise(long sunrise) {
        this.sunrise = sunrise;
        return this;
    }

    public final long getSunset() {
        return sunset;
    }

    public final DailyWeather setSunset(long sunset) {
        this.sunset = sunset;
        return this;
    }

    public final long getMoonrise() {
        return moonrise;
    }

    public final DailyWeather setMoonrise(long moonrise) {
        this.moonrise = moonrise;
        return this;
    }

    public final long getMoonset() {
        return moonset;
    }

    public final DailyWeather setMoonset(long moonset) {
        this.moonset = moonset;
        return this;
    }

    //Parceling

    public DailyWeather() {}

    /**
     * A null parcel leaves every field at its default. The arrays are sized to exactly what
     * writeToParcel writes, and Parcel.readIntArray and readLongArray throw when the stored length
     * differs. Adding a field therefore means changing both sides and these sizes together.
     */
    public DailyWeather(Parcel in)
    {
        if(in != null) {
            int[] intArr = new int[7];
            in.readIntArray(intArr);
            // Each int holds a short that was widened on write, so the narrowing cast restores the
            // exact value.
            conditionCode = (short) intArr[0];
            minTemp = (short) intArr[1];
            maxTemp = (short) intArr[2];
            windSpeed = (short) intArr[3];
            humidity = (short) intArr[4];
            cloudiness = (short) intArr[5];
            precipitation = (short) intArr[6];

            long[] longArr = new long[5];
            in.readLongArray(longArr);
            // Index order follows the long array written below: date first, then sunrise, sunset,
            // moonrise and moonset.
            date = longArr[0];
            sunrise = longArr[1];
            sunset = longArr[2];
            moonrise = longArr[3];
            moonset = longArr[4];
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
            // This order is the contract with the Parcel constructor above; conditionCode must
            // stay first and precipitation last.
            dest.writeIntArray(new int[]{conditionCode, minTemp, maxTemp, windSpeed, humidity, cloudiness, precipitation});
            dest.writeLongArray(new long[]{date, sunrise, sunset, moonrise, moonset});
        }
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild instances and typed
     * arrays; WeatherForecast reads its daily array through it.
     */
    public static final Creator CREATOR = new DailyWeatherCreator();
}
