/*
 * Creates the geofixes table of recorded coordinates with their update time, each one linked to a
 * location through location_id, which may be null. create builds it only for version 2, and
 * upgrade builds it only when coming from version 1. Any other version number leaves it absent.
 */
package com.garronex.aiowidgets.data.tables;

import android.database.sqlite.SQLiteDatabase;

public final class GeofixesTable {

    // region Database Table
    public static void create(SQLiteDatabase sql, int ver) {
        if (sql == null) return;
        switch (ver) {
            case 2:
                createTable(sql);
                break;
        }
    }
    public static void upgrade(SQLiteDatabase sql, int ver) {
        if (sql == null) return;
        switch (ver) {
            case 1:
                createTable(sql);
                break;
        }
    }

    private static void createTable(SQLiteDatabase sql) {
        sql.execSQL("CREATE TABLE geofixes(_id INTEGER PRIMARY KEY AUTOINCREMENT, location_id INTEGER, "
            + "latitude REAL NOT NULL, longitude REAL NOT NULL, last_update INTEGER NOT NULL)");
        sql.execSQL("CREATE INDEX geofixes_location_id_idx ON geofixes(location_id ASC)");
        sql.execSQL("CREATE INDEX geofixes_COORDINATES_idx ON geofixes(latitude ASC, longitude ASC)");
        // The descending index on last_update serves queries for the newest fixes first.
        sql.execSQL("CREATE INDEX geofixes_last_update_idx ON geofixes(last_update DESC)");
    }
    //#endregion
}
