/*
 * Opens a SQLite database file at schema version 2 and builds or migrates its schema by calling
 * static helpers, one per table or view. A fresh install runs onCreate, which passes version 2 so
 * each helper builds its current layout. An existing older database runs onUpgrade, which passes
 * the old version so each helper adds only what that version lacks. Both methods place each view
 * after the tables it selects from.
 */
package com.garronex.aiowidgets.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garronex.aiowidgets.data.tables.ActiveLocationsTable;
import com.garronex.aiowidgets.data.tables.DailyForecastsTable;
import com.garronex.aiowidgets.data.tables.GeofixesTable;
import com.garronex.aiowidgets.data.tables.HourlyForecastsTable;
import com.garronex.aiowidgets.data.tables.LocationsTable;
import com.garronex.aiowidgets.data.tables.MoonPhasesTable;
import com.garronex.aiowidgets.data.views.GeofixLocationsView;
import com.garronex.aiowidgets.data.views.WeatherLocationsView;

final class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * The version 2 given here must agree with the literal 2 that onCreate passes to the helpers.
     */
    public DatabaseHelper(Context context) { super(context, "aioweather.db", null, 2); }
    @Override public final void onCreate(SQLiteDatabase sql) {
        if (sql == null) return;
        LocationsTable.create(sql, 2);
        ActiveLocationsTable.create(sql, 2);
        WeatherLocationsView.create(sql);
        HourlyForecastsTable.create(sql);
        DailyForecastsTable.create(sql);
        MoonPhasesTable.create(sql);
        GeofixesTable.create(sql, 2);
        GeofixLocationsView.create(sql, 2);
    }
    /**
     * Only the old version is passed on. From version 1 this adds the locations coordinate index,
     * the activelocs type index, the geofixes table and the geofixlocs view.
     */
    @Override public final void onUpgrade(SQLiteDatabase sql, int oldVer, int newVer) {
        if (sql == null) return;
        LocationsTable.upgrade(sql, oldVer);
        ActiveLocationsTable.upgrade(sql, oldVer);
        GeofixesTable.upgrade(sql, oldVer);
        GeofixLocationsView.upgrade(sql, oldVer);
    }
}
