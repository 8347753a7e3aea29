/*
 * Holds one place's timestamp, place name, region name and priority, and carries them through
 * Android Parcels. The Parcel constructor reads fields in the same order writeToParcel writes
 * them: a long, a two-element string array, then the priority widened to int. As a LocationBuilder
 * it keeps only the timestamp, place-name and region-name values, and the "2" setters delegate to
 * the typed setters. The updatedAt, country code, latitude, longitude and expiry setters discard
 * their argument. Every setter returns this, so calls can be chained.
 */
package com.garronex.aiowidgets.database.weather;

import android.os.Parcel;
import android.os.Parcelable;

import com.garronex.aiowidgets.location.LocationBuilder;

public final class LocationEntry
	implements
	Parcelable,
	LocationBuilder{


	/**
	 * Assigned once in the static initializer at the end of the class; Android finds this field by
	 * name when rebuilding instances from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR;

	private long timestamp;
	private String placeName;
	private String regionName;

	private short priority;


	/********************************************************************************
	 * Constructors
	 */

	public LocationEntry(){

		// Timestamp and priority start at the smallest value their types can hold rather than
		// zero; both names stay null until set.
		timestamp = Long.MIN_VALUE;
		priority = Short.MIN_VALUE;
	}

	public LocationEntry(Parcel source){

		timestamp = source.readLong();
		// readStringArray fills the given array in place, and its length must equal the written
		// length, which writeToParcel always makes two.
		String[] names = new String[2];
		source.readStringArray(names);
		placeName = names[0];
		regionName = names[1];
		// The narrowing cast loses nothing, because the int was written from a short.
		priority = (short)source.readInt();
	}


	/********************************************************************************
	 * Data access
	 */

    public final long getTimestamp(){
        return timestamp;
    }

    public final String getPlaceName(){
        return placeName;
    }

    public final String getRegionName(){
        return regionName;
    }

	public final short getPriority(){
		return priority;
	}


    /********************************************************************************
	 * Utils
	 */

    public final LocationEntry setTimestamp(long timestamp){

        this.timestamp = timestamp;
        return this;
    }

    @Override
    public LocationBuilder setTimestamp2(long timestamp) {
        // Gives the interface its chained builder while the typed setter keeps returning
        // LocationEntry.
        return setTimestamp(timestamp);
    }

    @Override
    public final LocationBuilder setUpdatedAt(long updatedAt) { return this; }

    @Override
    public final LocationBuilder setCountryCode(String countryCode) { return this; }

    @Override
    public final LocationBuilder setLatitude(double latitude) { return this; }

    @Override
    public final LocationBuilder setLongitude(double longitude) { return this; }

    @Override
    public final LocationBuilder setExpiresAt(long expiresAt) { return this; }

    public final LocationEntry setPlaceName(String placeName){

        this.placeName = placeName;
        return this;
    }

    @Override
    public LocationBuilder setPlaceName2(String placeName) {
        return setPlaceName(placeName);
    }

    public final LocationEntry setRegionName(String regionName){

        this.regionName = regionName;
        return this;
    }

    @Override
    public LocationBuilder setRegionName2(String regionName) {
        return setRegionName(regionName);
    }

	public final LocationEntry setPriority(short priority){

		this.priority = priority;
		return this;
	}


	/********************************************************************************
	 * Overrides
	 */

	@Override
	public final int describeContents(){
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags){

		dest.writeLong(timestamp);
		dest.writeStringArray(new String[]{placeName, regionName});
		// Parcel has no short writer, so the priority goes out as an int and the constructor
		// narrows it back.
		dest.writeInt((int)priority);
	}


	/********************************************************************************
	 * Creator
	 */

	static{

		CREATOR = new LocationEntryCreator();
	}
}
