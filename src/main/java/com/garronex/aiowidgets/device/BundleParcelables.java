/*
 * Reads Parcelable values from a Bundle by key and hands them to ParcelableUtils to keep only
 * values of the requested class. A null bundle or a null or empty key returns null before the
 * bundle is touched. Otherwise the result is whatever ParcelableUtils returns for the raw value.
 */
package com.garronex.aiowidgets.device;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public final class BundleParcelables {
    public static ArrayList getParcelableArrayListFromBundle(Bundle bundle, String name, final Class type) {
        if (bundle == null || TextUtils.isEmpty(name))
            return null;
        return ParcelableUtils.filterList(bundle.getParcelableArrayList(name), type);
    }

    public static Parcelable getParcelableFromBundle(Bundle bundle, String name, final Class type) {
        if (bundle == null || TextUtils.isEmpty(name))
            return null;
        return ParcelableUtils.castParcelable(bundle.getParcelable(name), type);
    }

    public static Parcelable[] getParcelableArrayFromBundle(Bundle bundle, String name, final Class type) {
        if (bundle == null || TextUtils.isEmpty(name))
            return null;
        return ParcelableUtils.filterArray(bundle.getParcelableArray(name), type);
    }
}
