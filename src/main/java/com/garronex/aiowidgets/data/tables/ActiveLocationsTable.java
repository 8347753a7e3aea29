/*
 * Builds the activelocs table, whose rows point at locations through location_id and carry a type,
 * an order and an optional label. It also holds seven drawable resource ids for location icons.
 * create always builds the base table and indexes, then adds the type index when asked for version
 * 2. upgrade adds that same index only when coming from version 1, so both paths end with the same
 * three indexes.
 */
package com.garronex.aiowidgets.data.tables;

import android.database.sqlite.SQLiteDatabase;

import com.garronex.aiowidgets.R;

public final class ActiveLocationsTable {

    // region Database Table
    public static void create(SQLiteDatabase sql, int ver) {
        if (sql == null) return;
        createTable(sql);
        // Any version other than 2 gets only the location_id and order_id indexes.
        switch (ver) {
            case 2:
                migrateToVersion2(sql);
                break;
        }
    }
    public static void upgrade(SQLiteDatabase sql, int ver) {
        if (sql == null) return;
        // Any old version other than 1 changes nothing. The index has no IF NOT EXISTS clause, so
        // running this twice would fail.
        switch (ver) {
            case 1:
                migrateToVersion2(sql);
                break;
        }
    }

    private static void createTable(SQLiteDatabase sql) {
        // location_id may be null, while type and order_id are required.
        sql.execSQL("CREATE TABLE activelocs(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "location_id INTEGER, type INTEGER NOT NULL, order_id INTEGER NOT NULL, label TEXT)");
        sql.execSQL("CREATE INDEX activelocs_location_id_idx ON activelocs(location_id ASC)");
        sql.execSQL("CREATE INDEX activelocs_order_id_idx ON activelocs(order_id ASC)");
    }
    //#endregion
    // region Database Upgrade
    private static void migrateToVersion2(SQLiteDatabase sql) {
        sql.execSQL("CREATE INDEX activelocs_type_idx ON activelocs(type ASC)");
    }
    //#endregion

    // region Location Icons
    public static final int[] locationIcons = new int [] {
        R.drawable.ic_menu_location,
        R.drawable.ic_home,
        R.drawable.ic_workplace,
        R.drawable.ic_rated,
        R.drawable.ic_favourite,
        R.drawable.ic_earth,
        R.drawable.ic_airplane };
    //#endregion
}
