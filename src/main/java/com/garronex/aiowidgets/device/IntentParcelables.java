/*
 * Reads Parcelable extras from an Intent by key, the same way BundleParcelables reads a Bundle. A
 * null intent or empty key returns null; otherwise the raw extra goes to ParcelableUtils to be
 * filtered or cast to the requested class.
 */
package com.garronex.aiowidgets.device;

import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public final class IntentParcelables {
    public static ArrayList getParcelableArrayListFromIntent(Intent intent, String name, final Class type) {
        if (intent == null || TextUtils.isEmpty(name))
            return null;
        return ParcelableUtils.filterList(intent.getParcelableArrayListExtra(name), type);
    }

    public static Parcelable getParcelableFromIntent(Intent intent, String name, final Class type) {
        if (intent == null || TextUtils.isEmpty(name))
            return null;
        return ParcelableUtils.castParcelable(intent.getParcelableExtra(name), type);
    }
}
