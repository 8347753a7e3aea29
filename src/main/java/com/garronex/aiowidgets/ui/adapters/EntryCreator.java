/*
 * Parcelable.Creator for AdapterEntry: createFromParcel delegates to the AdapterEntry Parcel
 * constructor and newArray makes a typed AdapterEntry array, so saved drawer lists can be read
 * back.
 */
package com.garronex.aiowidgets.ui.adapters;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Used to create AdapterEntries from a Parcel object.
 */
final class EntryCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return create(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public final AdapterEntry create(Parcel parcel) {
        return new AdapterEntry(parcel);
    }

    public final AdapterEntry[] createArray(int size) {
        return new AdapterEntry[size];
    }
}
