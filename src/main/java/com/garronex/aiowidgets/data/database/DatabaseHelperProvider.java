/*
 * Lazily creates one DatabaseHelper that every caller shares, under a lock so concurrent first
 * calls build only one; a null context returns null without touching the shared helper.
 */
package com.garronex.aiowidgets.data.database;

import android.content.Context;

abstract class DatabaseHelperProvider {

    private static final Object lock = new Object();
    private static DatabaseHelper helper;

    static DatabaseHelper getHelper(Context context) {
        DatabaseHelper result;

        if (context == null) {
            result = null;

        } else synchronized (lock) {
            if (helper == null) {
                helper = new DatabaseHelper(context);
            }

            result = helper;
        }

        return result;
    }

}//end of DatabaseHelperProvider
