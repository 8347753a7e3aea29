/*
 * Creates the moonphases table, which stores an integer phase per location and date and has an
 * index on each of those columns. It has no upgrade step.
 */
package com.garronex.aiowidgets.data.tables;

import android.database.sqlite.SQLiteDatabase;

public final class MoonPhasesTable {

    //region Database Table
    public static void create(SQLiteDatabase sql) {
        if (sql == null) return;
        createTable(sql);
    }

    private static void createTable(SQLiteDatabase sql) {
        sql.execSQL("CREATE TABLE moonphases(_id INTEGER PRIMARY KEY AUTOINCREMENT, location_id INTEGER NOT NULL, "
            + "date INTEGER NOT NULL, phase INTEGER NOT NULL)");
        sql.execSQL("CREATE INDEX moonphases_location_id_idx ON moonphases(location_id ASC)");
        sql.execSQL("CREATE INDEX moonphases_date_idx ON moonphases(date ASC)");
    }
    //#endregion
}
