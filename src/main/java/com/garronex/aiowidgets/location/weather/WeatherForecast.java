/*
 * Holds one location's forecast: five timestamps, coordinates, three strings, a completeness flag,
 * and arrays of daily, hourly and moon-phase entries. It extends LocationBase, and each generic
 * base setter is routed to one of this class's own fields. It parcels itself by writing the three
 * typed arrays first, then the flag, longs, doubles and strings, and the Parcel constructor reads
 * them in that same order. copy and copyOrPlaceholder build new instances carrying only scalar
 * fields.
 */
package com.garronex.aiowidgets.location.weather;

import android.os.Parcel;
import android.os.Parcelable;
import com.garronex.aiowidgets.data.objects.LocationBase;

public final class WeatherForecast extends LocationBase implements Parcelable
{
    //5L, 2D, 3S
    private long updatedAt;
    /**
     * The timestamps are not initialised, so a new instance holds 0 in each, not Long.MIN_VALUE.
     * copyOrPlaceholder's placeholder branch is taken only when updatedAt was explicitly set to
     * Long.MIN_VALUE.
     */
    private long observedAt;
    private long startsAt;
    private long endsAt;
    private long validUntil;

    private double latitude;
    private double longitude;

    private String timeZone;
    private String locale;
    private String provider;

    /**
     * Defaults to false. Both copy methods set it to a value, and it travels in a one-element
     * boolean array when parcelled.
     */
    private boolean complete;

    /**
     * These arrays are stored and returned by reference. A null array is written as a negative
     * length and read back as null.
     */
    private DailyWeather[] dailyForecasts;
    private HourlyWeather[] hourlyForecasts;
    private MoonPhase[] moonPhases;

    //Base class setters

    @Override
    public LocationBase setLatitude(double latitude)
    {
        // The latitude goes into the same field that getLatitude returns and that the parcel
        // carries.
        return setLatitude2(latitude);
    }

    @Override
    public LocationBase setLastUpdate(long lastUpdate)
    {
        // The base last-update time is kept as updatedAt.
        return setUpdatedAt(lastUpdate);
    }

    @Override
    public LocationBase setTitle(String title)
    {
        // A title passed through LocationBase is stored as timeZone, so getTimeZone returns it.
        return setTimeZone(title);
    }

    @Override
    public LocationBase setLongitude(double longitude)
    {
        return setLongitude2(longitude);
    }

    @Override
    public LocationBase setNextUpdate(long nextUpdate)
    {
        // The base next-update time is stored as startsAt.
        return setStartsAt(nextUpdate);
    }

    @Override
    public LocationBase setTimezone(String timezone)
    {
        // The base timezone value is stored as provider, not timeZone, and getProvider returns it.
        return setProvider(timezone);
    }

    @Override
    public LocationBase setExpiry(long expiry)
    {
        // The base expiry is stored as endsAt.
        return setEndsAt(expiry);
    }

    @Override
    public LocationBase setSubtitle(String subtitle)
    {
        // The base subtitle is stored as locale.
        return setLocale(subtitle);
    }

    //Getters/Setters

    public final WeatherForecast copy()
    {
        // Copies every scalar field except observedAt, which stays 0. The daily, hourly and
        // moon-phase arrays are not carried over and stay null.
        return (new WeatherForecast())
               .setComplete(complete)
               .setUpdatedAt(updatedAt)
               .setValidUntil(validUntil)
               .setEndsAt(endsAt)
               .setStartsAt(startsAt)
               .setLatitude2(latitude)
               .setLongitude2(longitude)
               .setTimeZone(timeZone)
               .setLocale(locale)
               .setProvider(provider);
    }

    public final WeatherForecast copyOrPlaceholder()
    {
        // When updatedAt is Long.MIN_VALUE, the result is a placeholder that keeps only
        // validUntil, leaves updatedAt at Long.MIN_VALUE and sets both coordinates to
        // Double.MIN_VALUE. Any other updatedAt yields the same fields as copy. Both results are
        // marked complete and carry no arrays and no observedAt.
        return (updatedAt != Long.MIN_VALUE) ?
               (
               (new WeatherForecast())
               .setComplete(true)
               .setUpdatedAt(updatedAt)
               .setValidUntil(validUntil)
               .setEndsAt(endsAt)
               .setStartsAt(startsAt)
               .setLatitude2(latitude)
               .setLongitude2(longitude)
               .setTimeZone(timeZone)
               .setLocale(locale)
               .setProvider(provider)
               ) :
               (
               (new WeatherForecast())
               .setComplete(true)
               .setValidUntil(validUntil)
               .setUpdatedAt(Long.MIN_VALUE)
               .setLatitude2(Double.MIN_VALUE)
               .setLongitude2(Double.MIN_VALUE)
               );
    }

    public final long getUpdatedAt() {
        return updatedAt;
    }

    public final WeatherForecast setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
        return this;
    }

    public final long getObservedAt() {
        return observedAt;
    }

    public final WeatherForecast setObservedAt(long observedAt) {
        this.observedAt = observedAt;
        return this;
    }

    public final long getStartsAt() {
        return startsAt;
    }

    public final WeatherForecast setStartsAt(long startsAt) {
        this.startsAt = startsAt;
        return this;
    }

    public final DailyWeather[] getDailyForecasts() {
        return dailyForecasts;
    }

    public final void setDailyForecasts(DailyWeather[] dailyForecasts) {
        this.dailyForecasts = dailyForecasts;
    }

    public final HourlyWeather[] getHourlyForecasts() {
        return hourlyForecasts;
    }

    public final void setHourlyForecasts(HourlyWeather[] hourlyForecasts) {
        this.hourlyForecasts = hourlyForecasts;
    }

    public final MoonPhase[] getMoonPhases() {
        return moonPhases;
    }

    public final void setMoonPhases(MoonPhase[] moonPhases) {
        this.moonPhases = moonPhases;
    }

    public final String getTimeZone() {
        return timeZone;
    }

    public final WeatherForecast setTimeZone(String timeZone) {
        this.timeZone = timeZone;
        return this;
    }

    public final String getLocale() {
        return locale;
    }

    public final WeatherForecast setLocale(String locale) {
        this.locale = locale;
        return this;
    }

    public final String getProvider() {
        return provider;
    }

    public final WeatherForecast setProvider(String provider) {
        this.provider = provider;
        return this;
    }

    public final long getEndsAt() {
        return endsAt;
    }

    public final WeatherForecast setEndsAt(long endsAt) {
        this.endsAt = endsAt;
        return this;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final WeatherForecast setLatitude2(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final WeatherForecast setLongitude2(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public final long getValidUntil() {
        return validUntil;
    }

    public final WeatherForecast setValidUntil(long validUntil) {
        this.validUntil = validUntil;
        return this;
    }

    public final boolean isComplete() {
        return complete;
    }

    public final WeatherForecast setComplete(boolean complete) {
        this.complete = complete;
        return this;
    }

    /**
     * Only the first entry is examined, and a null element there counts as missing instead of
     * throwing.
     */
    public final boolean isDailyMissing()
    {
        //True when there is no daily forecast or the first day has no condition code.

        return (dailyForecasts == null || dailyForecasts.length < 1 || dailyForecasts[0] == null || dailyForecasts[0].getConditionCode() <= 0);
    }

    //Parceling

    public WeatherForecast() {
    }

    /**
     * A null parcel leaves all fields at their defaults. The read order must match writeToParcel
     * exactly: the three typed arrays, then the flag, the five longs, the two doubles and the
     * three strings. The fixed array sizes must equal what was written, or the Parcel read methods
     * throw.
     */
    public WeatherForecast(Parcel in)
    {
        if(in != null) {
            // The cast works because DailyWeather's CREATOR builds a DailyWeather[]. Each element
            // is rebuilt through DailyWeather's Parcel constructor.
            dailyForecasts = (DailyWeather[]) in.createTypedArray(DailyWeather.CREATOR);
            hourlyForecasts = (HourlyWeather[]) in.createTypedArray(HourlyWeather.CREATOR);
            moonPhases = (MoonPhase[]) in.createTypedArray(MoonPhase.CREATOR);

            boolean[] boolArr = new boolean[1];
            in.readBooleanArray(boolArr);
            complete = boolArr[0];

            long[] longArr = new long[5];
            in.readLongArray(longArr);
            // Index positions match the long array order in writeToParcel: updatedAt, observedAt,
            // startsAt, endsAt, validUntil.
            updatedAt = longArr[0];
            observedAt = longArr[1];
            startsAt = longArr[2];
            endsAt = longArr[3];
            validUntil = longArr[4];

            double[] doubleArr = new double[2];
            in.readDoubleArray(doubleArr);
            latitude = doubleArr[0];
            longitude = doubleArr[1];

            String[] stringArr = new String[3];
            in.readStringArray(stringArr);
            // Null strings come back as null. Position 0 is timeZone, which also holds any title
            // set through LocationBase.
            timeZone = stringArr[0];
            locale = stringArr[1];
            provider = stringArr[2];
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
            // flags is passed on to each element's writeToParcel, and the element classes here
            // ignore it.
            dest.writeTypedArray(dailyForecasts, flags);
            dest.writeTypedArray(hourlyForecasts, flags);
            dest.writeTypedArray(moonPhases, flags);

            // The single flag is wrapped in a one-element array to match readBooleanArray on the
            // read side.
            dest.writeBooleanArray(new boolean[]{complete});
            dest.writeLongArray(new long[]{updatedAt, observedAt, startsAt, endsAt, validUntil});
            dest.writeDoubleArray(new double[]{latitude, longitude});
            dest.writeStringArray(new String[]{timeZone, locale, provider});
        }
    }

    /**
     * Android's Parcel machinery requires this public static field named CREATOR to unparcel this
     * type.
     */
    public static final Creator CREATOR = new WeatherForecastCreator();
}
