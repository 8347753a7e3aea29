// Stand-in for Google Analytics v4 StandardExceptionParser: a short description of an exception.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    public String getDescription(String threadName, Throwable t) {
        // Leaves out where the exception was thrown, which Google Analytics includes.
        return t.getClass().getSimpleName() + " {" + threadName + "}";
    }
}
