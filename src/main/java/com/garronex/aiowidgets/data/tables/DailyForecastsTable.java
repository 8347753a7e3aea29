/*
 * Creates the dailyforecasts table, which holds one row per location and date. Each row has a
 * status, minimum and maximum temperature, averaged wind, humidity and cloudiness, and total
 * precipitation. The table has no upgrade step, so its layout is the same at every schema version.
 */
package com.garronex.aiowidgets.data.tables;

import android.database.sqlite.SQLiteDatabase;

public final class DailyForecastsTable {

    // region Database Table
    public static void create(SQLiteDatabase sql) {
        if (sql == null) return;
        createTable(sql);
    }

    private static void createTable(SQLiteDatabase sql) {
        // Every measure is a required INTEGER, while the four sun and moon event dates may be
        // null.
        sql.execSQL("CREATE TABLE dailyforecasts(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "location_id INTEGER NOT NULL, date INTEGER NOT NULL, status INTEGER NOT NULL, "
            + "temperature_min INTEGER NOT NULL, temperature_max INTEGER NOT NULL, "
            + "wind_speed_avg INTEGER NOT NULL, humidity_avg INTEGER NOT NULL, "
            + "cloudiness_avg INTEGER NOT NULL, precipitation_total INTEGER NOT NULL, "
            + "sunrise_date INTEGER, sunset_date INTEGER, moonrise_date INTEGER, moonset_date INTEGER)");
        // Date and location lookups use separate single-column indexes.
        sql.execSQL("CREATE INDEX dailyforecasts_location_id_idx ON dailyforecasts(location_id ASC)");
        sql.execSQL("CREATE INDEX dailyforecasts_date_idx ON dailyforecasts(date ASC)");
    }
    //#endregion
}
