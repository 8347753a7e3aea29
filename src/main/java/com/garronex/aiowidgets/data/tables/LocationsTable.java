/*
 * Creates the locations table of coordinates, place names at several levels, country code, time
 * zone and update times. Both views join to its _id. Version 2 adds a composite latitude and
 * longitude index. create builds that index when asked for version 2, and upgrade builds it when
 * coming from version 1.
 */
package com.garronex.aiowidgets.data.tables;

import android.database.sqlite.SQLiteDatabase;

public final class LocationsTable {

    //region Database Table
    public static void create(SQLiteDatabase sql, int ver) {
        if (sql == null) return;
        createTable(sql);
        switch (ver) {
            case 2:
                migrateToVersion2(sql);
                break;
        }
    }
    public static void upgrade(SQLiteDatabase sql, int ver) {
        if (sql == null) return;
        switch (ver) {
            case 1:
                migrateToVersion2(sql);
                break;
        }
    }

    private static void createTable(SQLiteDatabase sql) {
        // Only latitude and longitude are required; the names, time zone and update times may be
        // null.
        sql.execSQL("CREATE TABLE locations(_id INTEGER PRIMARY KEY AUTOINCREMENT, latitude REAL NOT NULL, "
            + "longitude REAL NOT NULL, feature TEXT, locality TEXT, sub_area TEXT, area TEXT, country TEXT, "
            + "country_code TEXT, timezone TEXT, last_update INTEGER, next_update INTEGER)");
    }
    //#endregion

    //region Database Upgrade
    private static void migrateToVersion2(SQLiteDatabase sql) {
        // The index puts latitude first, so it serves lookups that filter on latitude.
        sql.execSQL("CREATE INDEX locations_COORDINATES_idx ON locations(latitude ASC, longitude ASC)");
    }
    //#endregion
}
