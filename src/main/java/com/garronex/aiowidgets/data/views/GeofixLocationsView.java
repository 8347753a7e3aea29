/*
 * Defines the geofixlocs view, which pairs each geofix with its location row so a fix's own
 * coordinates sit next to that location's original coordinates and place names. Like the geofixes
 * table, it is created only for version 2 or when upgrading from version 1. It has to come after
 * that table.
 */
package com.garronex.aiowidgets.data.views;

import android.database.sqlite.SQLiteDatabase;

public class GeofixLocationsView {

    // region Database View
    public static void create(SQLiteDatabase sql, int ver) {
        if (sql == null) return;
        switch (ver) {
            case 2:
                createView(sql);
                break;
        }
    }

    public static void upgrade(SQLiteDatabase sql, int ver) {
        if (sql == null) return;
        switch (ver) {
            case 1:
                createView(sql);
                break;
        }
    }

    private static void createView(SQLiteDatabase sql) {
        // The INNER JOIN drops fixes whose location_id is null or matches no location. _id is the
        // geofix id. latitude and longitude come from geofixes, and the origin_ columns come from
        // locations.
        sql.execSQL("CREATE VIEW geofixlocs AS SELECT geofixes._id AS _id, locations._id AS location_id"
            + ", geofixes.latitude AS latitude, geofixes.longitude AS longitude, locations.latitude AS origin_latitude"
            + ", locations.longitude AS origin_longitude, locations.feature AS feature, locations.locality AS locality"
            + ", locations.sub_area AS sub_area, locations.area AS area, locations.country AS country"
            + ", locations.timezone AS timezone, locations.next_update AS next_update"
            + ", locations.last_update AS last_update FROM locations INNER JOIN geofixes"
            + " ON locations._id=geofixes.location_id");
    }
    //#endregion
}
