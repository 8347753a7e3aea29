/*
 * Holds the four animator resource ids of one fragment transition so that the activity's
 * transition table can be put in a Parcel. All four are written as one int array and read back in
 * the same order: enter, exit, pop enter, pop exit.
 */
package com.garronex.aiowidgets.app.activities;

import android.os.Parcel;
import android.os.Parcelable;

final class TransitionData implements Parcelable {
    public static final Parcelable.Creator CREATOR = new TransitionDataCreator();

    int enterAnimation;

    int exitAnimation;

    int popEnterAnimation;

    int popExitAnimation;

    public TransitionData(int enterAnimation, int exitAnimation, int popEnterAnimation, int popExitAnimation) {
        this.enterAnimation = enterAnimation;
        this.exitAnimation = exitAnimation;
        this.popEnterAnimation = popEnterAnimation;
        this.popExitAnimation = popExitAnimation;
    }

    public TransitionData(Parcel parcel) {
        int[] values = new int[4];
        // readIntArray fills a preallocated array and needs the stored length to be four, as
        // writeToParcel always writes.
        parcel.readIntArray(values);
        this.enterAnimation = values[0];
        this.exitAnimation = values[1];
        this.popEnterAnimation = values[2];
        this.popExitAnimation = values[3];
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeIntArray(new int[]{this.enterAnimation, this.exitAnimation, this.popEnterAnimation, this.popExitAnimation});
    }
}
