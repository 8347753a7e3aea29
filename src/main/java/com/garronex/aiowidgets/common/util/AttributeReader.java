/*
 * Resolves one integer attribute from an XML attribute set, preferring a resource reference over
 * an inline value.
 */
package com.garronex.aiowidgets.common.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Reads an integer XML attribute given either as a literal or as a reference to an integer
 * resource. A missing attribute or attribute set gives the default.
 */
public final class AttributeReader {

    public static int readInt(final Context context, final AttributeSet attrs, final String namespace, final String name, final int defaultValue) {
        if (attrs == null) {
            return defaultValue;
        }
        final int resId = attrs.getAttributeResourceValue(namespace, name, 0);
        // A non-zero id means the attribute is a reference; without a context it can't be
        // resolved, so the inline reading below is used instead.
        if (resId != 0 && context != null) {
            return context.getResources().getInteger(resId);
        }
        // Also gives defaultValue when the attribute is absent.
        return attrs.getAttributeIntValue(namespace, name, defaultValue);
    }
}
