/*
 * A parcelable location record holding a time, an accuracy, a name and an address. It reuses the
 * generic BaseEntry setters by routing them to its own fields: setCountry fills the address,
 * setProvider fills the name and setTime fills the time. The Parcel format is the long time, a
 * two-string array of address then name, then the accuracy as an int.
 */
package com.garronex.aiowidgets.database.objects;

import android.os.Parcel;
import android.os.Parcelable;

public final class LocationEntry extends BaseEntry implements Parcelable {

	public static final Parcelable.Creator<LocationEntry> CREATOR = new LocationEntryCreator();

	/**
	 * Time and accuracy start at the minimum value of their types and keep it until a setter or a
	 * parcel supplies another value.
	 */
	private long time = Long.MIN_VALUE;

	private String name;
	private short accuracy = Short.MIN_VALUE;
	private String address;

	public LocationEntry() {
		super();
	}

	public LocationEntry(final Parcel parcel) {
		// With a null parcel the entry keeps its default values instead of failing.
		if (parcel != null) {
			time = parcel.readLong();
			final String[] strings = new String[2];
			parcel.readStringArray(strings);
			address = strings[0];
			name = strings[1];
			accuracy = (short) parcel.readInt();
		}
	}

	public final LocationEntry setAccuracy(final short input) {
		accuracy = input;
		return this;
	}

	public final String getName() {
		return name;
	}

	public final long getTime() {
		return this.time;
	}

	@Override
	public BaseEntry setCountry(final String input) {
		return setAddress(input);
	}

	public final String getAddress() {
		return this.address;
	}

	public final LocationEntry setTimeValue(final long input) {
		this.time = input;
		return this;
	}

	public final LocationEntry setName(final String input) {
		this.name = input;
		return this;
	}

	public final short getAccuracy() {
		return accuracy;
	}

	@Override
	public BaseEntry setTime(final long input) {
		return setTimeValue(input);
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	public final LocationEntry setAddress(final String input) {
		this.address = input;
		return this;
	}

	@Override
	public BaseEntry setProvider(final String input) {
		return setName(input);
	}

	@Override
	public final void writeToParcel(final Parcel parcel, final int flags) {
		// A null parcel is skipped silently, so nothing is written.
		if (parcel != null) {
			parcel.writeLong(time);
			parcel.writeStringArray(new String[]{address, name});
			parcel.writeInt(accuracy);
		}
	}

}
