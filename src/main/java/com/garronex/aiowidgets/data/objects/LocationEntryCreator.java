/*
 * Serves as the untyped Parcelable.Creator for LocationEntry, with both interface methods passing
 * through to typed helpers that build one entry from a parcel or an empty array.
 */
package com.garronex.aiowidgets.data.objects;

import android.os.Parcel;
import android.os.Parcelable;

final class LocationEntryCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel src) {
        return createEntry(src);
    }

    @Override
    public Object[] newArray(int size) {
        return newEntryArray(size);
    }

    public final LocationEntry createEntry(Parcel src) {
        return new LocationEntry(src);
    }
    /**
     * Each slot of the new array starts as null.
     */
    public final LocationEntry[] newEntryArray(int size) {
        return new LocationEntry[size];
    }
}
