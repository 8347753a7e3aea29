/*
 * Creates the hourlyforecasts table, holding a row per location and date with status, temperature,
 * wind speed, humidity, cloudiness and precipitation, indexed on location_id and date, with no
 * upgrade step.
 */
package com.garronex.aiowidgets.data.tables;

import android.database.sqlite.SQLiteDatabase;

public final class HourlyForecastsTable {

    // region Database Table
    public static void create(SQLiteDatabase sql) {
        if (sql == null) return;
        createTable(sql);
    }

    private static void createTable(SQLiteDatabase sql) {
        // Every column apart from _id is NOT NULL, so each insert must supply all measures.
        sql.execSQL("CREATE TABLE hourlyforecasts(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "location_id INTEGER NOT NULL, date INTEGER NOT NULL, status INTEGER NOT NULL, "
            + "temperature INTEGER NOT NULL, wind_speed INTEGER NOT NULL, humidity INTEGER NOT NULL, "
            + "cloudiness INTEGER NOT NULL, precipitation INTEGER NOT NULL)");
        sql.execSQL("CREATE INDEX hourlyforecasts_location_id_idx ON hourlyforecasts(location_id ASC)");
        sql.execSQL("CREATE INDEX hourlyforecasts_date_idx ON hourlyforecasts(date ASC)");
    }
    //#endregion
}
