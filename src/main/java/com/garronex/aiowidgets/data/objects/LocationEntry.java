/*
 * Holds a timestamp, name, country and short code for a location and moves them through Android
 * parcels. It maps the base last-update, title and subtitle setters onto its timestamp, country
 * and name fields, so the other base setters leave it unchanged. The parcel constructor and
 * writeToParcel must keep the same order: long, two-string array, int.
 */
package com.garronex.aiowidgets.data.objects;

import android.os.Parcel;
import android.os.Parcelable;

public final class LocationEntry extends LocationBase implements Parcelable {
    public static final Parcelable.Creator CREATOR = new LocationEntryCreator();
    /**
     * The timestamp and the code start at the smallest long and short values until they are set.
     */
    private long timestamp = Long.MIN_VALUE;
    private String name;
    private String country;
    private short code = -32768;

    @Override
    public LocationBase setLastUpdate(long timestamp) {
        return setTimestamp(timestamp);
    }
    @Override
    public LocationBase setTitle(String country) {
        return setCountry(country);
    }
    @Override
    public LocationBase setSubtitle(String name) {
        return setName(name);
    }

    public LocationEntry() { }
    LocationEntry(Parcel src) {
        // A null parcel leaves every field at its default.
        if (src == null) return;
        timestamp = src.readLong();
        // readStringArray fills an array of a set size, so its length must match the two strings
        // that writeToParcel writes.
        String[] names = new String[2];
        src.readStringArray(names);
        name = names[0];
        country = names[1];
        // The code is written as an int and narrowed back to a short, so any value stored by
        // setCode survives the round trip unchanged.
        code = (short)src.readInt();
    }

    public final short getCode() { return code; }
    public final LocationEntry setCode(short code) { this.code = code; return this; }
    public final String getCountry() { return country; }
    public final LocationEntry setCountry(String name) { country = name; return this; }
    public final long getTimestamp() { return timestamp; }
    public final LocationEntry setTimestamp(long timestamp) { this.timestamp = timestamp; return this; }
    public final String getName() { return name; }
    public final LocationEntry setName(String name) { this.name = name; return this; }

    //region Parcelable
    @Override public final int describeContents() { return 0; }
    @Override public final void writeToParcel(Parcel dest, int flags) {
        if (dest == null) return;
        dest.writeLong(timestamp);
        dest.writeStringArray(new String [] { name, country });
        dest.writeInt(code);
    }
    //#endregion
}
