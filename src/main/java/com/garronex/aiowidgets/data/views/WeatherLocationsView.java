/*
 * Defines the weatherlocs view, which lists each activelocs row with its label, type and order
 * beside the linked location's coordinates, names, time zone and update times.
 */
package com.garronex.aiowidgets.data.views;

import android.database.sqlite.SQLiteDatabase;

public class WeatherLocationsView {

    // region Database View
    public static void create(SQLiteDatabase sql) {
        if (sql == null) return;
        createView(sql);
    }

    private static void createView(SQLiteDatabase sql) {
        // The LEFT JOIN keeps active rows whose location_id is null or unmatched, with their
        // location columns null. _id is the activelocs id, so a location referenced by two rows
        // appears twice.
        sql.execSQL("CREATE VIEW weatherlocs AS SELECT activelocs._id AS _id, locations._id AS location_id"
            + ", activelocs.order_id AS order_id, activelocs.type AS type, locations.last_update AS last_update"
            + ", locations.next_update AS next_update, locations.latitude AS latitude"
            + ", locations.longitude AS longitude, activelocs.label AS label, locations.feature AS feature"
            + ", locations.locality AS locality, locations.sub_area AS sub_area, locations.area AS area"
            + ", locations.country AS country, locations.country_code AS country_code"
            + ", locations.timezone AS timezone FROM activelocs LEFT JOIN locations"
            + " ON activelocs.location_id=locations._id");
    }
    //#endregion
}
