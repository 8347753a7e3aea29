package com.garronex.aiowidgets.ui.activities.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Untyped creator whose two interface methods only forward to the typed helpers below. How the
 * data is read from a parcel is decided in the TransitionData parcel constructor.
 */
final class TransitionDataCreator implements Parcelable.Creator {

    /** {@inheritDoc} */
    @Override
    public Object createFromParcel(final Parcel source) {

        return readTransitionData(source);
    }

    /** {@inheritDoc} */
    @Override
    public Object[] newArray(final int size) {

        return newTransitionDataArray(size);
    }

    /**
     * Reads the transition data from a parcel.
     *
     * @param p The parcel containing the data.
     *
     * @return The transition data.
     */
    public final AioActivity.TransitionData readTransitionData(final Parcel p) {

        return new AioActivity.TransitionData(p);
    }

    /**
     * Creates a new transition data array.
     *
     * @param size The array size.
     *
     * @return The transition data array.
     */
    public final AioActivity.TransitionData[] newTransitionDataArray(final int size) {

        return new AioActivity.TransitionData[size];
    }
}
