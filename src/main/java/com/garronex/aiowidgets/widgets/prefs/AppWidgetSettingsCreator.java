/*
 * Rebuilds AppWidgetSettings from a Parcel by passing it to the Parcel constructor, which reads
 * the int and string arrays in writeToParcel's order. It also allocates typed arrays for array
 * unmarshalling.
 */
package com.garronex.aiowidgets.widgets.prefs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator
 *
 */
final class AppWidgetSettingsCreator
        implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return fromParcel(in);
    }

    public final AppWidgetSettings fromParcel(Parcel in) {
        return new AppWidgetSettings(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return createArray(size);
    }

    public final AppWidgetSettings[] createArray(int size) {
        return new AppWidgetSettings[size];
    }
}
