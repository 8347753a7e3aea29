/*
 * Keeps saved weather places in SQLite: geocoded addresses go into locations, matched by
 * coordinates formatted to three decimals; activelocs holds the ordered user list, where the type
 * -1 row stands for the device's current position; and geofixes remembers recent fixes that
 * resolved to a place. Each public method gets a helper from getHelper, opens a writable database,
 * does all its work in one transaction and closes database and helper in finally. The other static
 * methods take that open database and start no transaction of their own, so their writes commit or
 * roll back with the caller's. Reads go through weatherlocs and geofixlocs, which return location
 * columns per row.
 */
package com.garronex.aiowidgets.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Address;
import android.location.Location;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.data.objects.LocationBase;
import com.garronex.aiowidgets.data.objects.LocationEntry;
import com.garronex.aiowidgets.data.tables.ActiveLocationsTable;
import com.garronex.aiowidgets.location.weather.WeatherForecast;
import com.garronex.aiowidgets.ui.adapters.AdapterEntry;
import com.garronex.aiowidgets.locale.AddressFormatter;
import com.garronex.aiowidgets.locale.LocationUtils;
import com.garronex.aiowidgets.numbers.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

abstract class LocationDatabase extends DatabaseHelperProvider {

    /**
     * Records a freshly geocoded address as the current location. The address is written to
     * locations and the type -1 activelocs row is pointed at it. A geofix is stored when the raw
     * fix lies far from the address, and target is filled for display. Nothing happens when any
     * argument is null.
     */
    public static void saveAddressLocation(Context context, LocationBase target, Address address, Location location) {
        SQLiteOpenHelper dbHelper = null;
        SQLiteDatabase db = null;

        if (context == null || target == null || address == null || location == null) return;
        try {
            dbHelper = getHelper(context);
            if (dbHelper == null) return;

            db = dbHelper.getWritableDatabase();
            if (db == null) return; // TODO: Exception?

            // All writes below commit together; if anything throws before
            // setTransactionSuccessful, endTransaction in finally rolls them back.
            db.beginTransaction();
            // insertWithOnConflict returns -1 on failure and insertLocation returns Long.MIN_VALUE
            // for a null address, so the >= 0 test below skips both cases.
            long insertedLocationId = insertLocation(db, address);
            if (insertedLocationId >= 0) {
                // Repoints the type -1 activelocs row, so anything reading the current-location
                // row now gets this place.
                setActiveLocation(db, insertedLocationId);

                // If we are far from address we refresh our geofix table
                if (LocationUtils.isFarFromAddress(address, location)) {
                    // The geofix stores the device coordinates, not the address ones, so
                    // findGeofixNear can later map a similar fix straight to this locations row.
                    insertGeofix(db, insertedLocationId, location.getLatitude(), location.getLongitude());
                }

                // Without Resources the database work still commits but target is left untouched.
                Resources res = context.getResources();
                if (res != null) {
                    // target gets the new locations row id through setLastUpdate and the address's
                    // URL field through setTitle; that URL field is also what insertLocation
                    // stores in the timezone column. The localized current-location label goes
                    // through setTimezone. findLocationNear and findGeofixNear fill a LocationBase
                    // the same way.
                    target.setLastUpdate(insertedLocationId)
                            .setTitle(address.getUrl())
                            .setLatitude(address.getLatitude())
                            .setLongitude(address.getLongitude())
                            .setTimezone(res.getString(R.string.text_weaz_current_loc))
                            .setSubtitle(AddressFormatter.pickName(res, address.getFeatureName(),
                                    address.getLocality(), address.getSubAdminArea(),
                                    address.getAdminArea(), address.getCountryName()))
                    ;
                }
            }
            // Committed even when the insert failed, in which case nothing was written.
            db.setTransactionSuccessful();
        } finally {
            // endTransaction is only called while a transaction is open, which covers the early
            // returns before beginTransaction; closing also runs when a step throws.
            if (db != null && db.isOpen()) {
                if (db.inTransaction()) db.endTransaction();
                db.close();
            }
            if (dbHelper != null) { dbHelper.close(); }
        }
    }

    /**
     * Every call inserts an activelocs row and returns a list-row model for it. An existing
     * locations row with the same rounded coordinates is reused and its address fields refreshed.
     * A null address appends a type -1 current-location row instead.
     */
    public static AdapterEntry findAdapterEntry(Context context, Address address) {
        AdapterEntry result = null;
        SQLiteOpenHelper dbHelper = null;
        SQLiteDatabase db = null;

        if (context == null) return result;
        try {
            dbHelper = getHelper(context);
            if (dbHelper == null) return result;

            db = dbHelper.getWritableDatabase();
            if (db == null) return result; // TODO: Exception?

            db.beginTransaction();

            // countActiveLocations runs before the insert because it is an argument, so the new
            // row's order_id equals the old row count: with three rows it gets 3. If getResources
            // returns null the row is still inserted but null is returned.
            result = createAdapterEntry(
                    context.getResources(),
                    insertActiveLocation(db, address, countActiveLocations(db)),
                    address);

            db.setTransactionSuccessful();
        } finally {
            if (db != null && db.isOpen()) {
                if (db.inTransaction()) db.endTransaction();
                db.close();
            }
            if (dbHelper != null) { dbHelper.close(); }
        }

        return result;
    }

    /**
     * Same insertion as findAdapterEntry, but returns a LocationEntry whose timestamp is the
     * locations row id rather than the activelocs id; a null address yields a code -1 entry
     * without a timestamp.
     */
    public static LocationEntry findLocationEntry(Context context, Address address) {
        LocationEntry result = null;
        SQLiteOpenHelper dbHelper = null;
        SQLiteDatabase db = null;

        if (context == null) return result;
        try {
            dbHelper = getHelper(context);
            if (dbHelper == null) return result;

            db = dbHelper.getWritableDatabase();
            if (db == null) return result; // TODO: Exception?

            db.beginTransaction();

            // With null Resources, insertActiveEntry returns before writing anything, so the
            // result is null and no row is added.
            result = insertActiveEntry(db, context.getResources(), address, countActiveLocations(db));

            db.setTransactionSuccessful();
        } finally {
            if (db != null && db.isOpen()) {
                if (db.inTransaction()) db.endTransaction();
                db.close();
            }
            if (dbHelper != null) { dbHelper.close(); }
        }

        return result;
    }

    /**
     * Returns the active rows as AdapterEntry objects in order_id order. With addDefaultIfNoActive
     * set and nothing loaded, it first inserts a current-location row with order 0 and returns
     * that entry alone. Returns null when the context, helper, database or Resources is missing.
     */
    public static ArrayList loadActiveEntries(Context context, boolean addDefaultIfNoActive) {
        ArrayList result = null;
        SQLiteOpenHelper dbHelper = null;
        SQLiteDatabase db = null;

        if (context == null) return result;
        try {
            dbHelper = getHelper(context);
            if (dbHelper == null) return result;

            db = dbHelper.getWritableDatabase();
            if (db == null) return result; // TODO: Exception?

            Resources res = context.getResources();
            if (res == null) return result;

            db.beginTransaction();

            result = new ArrayList();
            loadActiveEntriesInto(db, res, result);
            // Empty also covers rows that exist but were all skipped for a missing location_id, so
            // a current-location row is inserted in that case too.
            if (addDefaultIfNoActive && result.isEmpty()) {
                result.add(createAdapterEntry(
                        res,
                        insertActiveLocation(db, null, (short) 0),
                        null));
            }

            db.setTransactionSuccessful();
        } finally {
            if (db != null && db.isOpen()) {
                if (db.inTransaction()) db.endTransaction();
                db.close();
            }
            if (dbHelper != null) { dbHelper.close(); }
        }

        return result;
    }

    /**
     * Returns the active list as LocationEntry objects and makes sure a current-location entry is
     * present. When none of the rows has type -1, one is inserted at the end of activelocs and a
     * matching entry appended. preferredLocationId, a locations row id, is appended from locations
     * when the list does not already hold it.
     */
    public static ArrayList loadEntriesWithFallback(Context context, long preferredLocationId) {
        ArrayList result = null;
        SQLiteOpenHelper dbHelper = null;
        SQLiteDatabase db = null;

        if (context == null) return result;
        try {
            dbHelper = getHelper(context);
            if (dbHelper == null) return result;

            db = dbHelper.getWritableDatabase();
            if (db == null) return result; // TODO: Exception?

            Resources res = context.getResources();
            if (res == null) return result;

            db.beginTransaction();

            result = new ArrayList();
            // Worked example: rows with location ids 5 and 7 and preferredLocationId 9, with no
            // type -1 row, give entries for 5, 7, then 9 read from locations, then the appended
            // current-location entry.
            if (!loadEntriesInto(db, res, result, preferredLocationId)) {
                insertActiveLocation(db, null, countActiveLocations(db));
                // The appended entry has no timestamp, unlike the entries loaded from the table.
                result.add(createCurrentLocationEntry(res));
            }

            db.setTransactionSuccessful();
        } finally {
            if (db != null && db.isOpen()) {
                if (db.inTransaction()) db.endTransaction();
                db.close();
            }
            if (dbHelper != null) { dbHelper.close(); }
        }

        return result;
    }

    /**
     * Applies an edit of the active list. removeLocations holds activelocs _id values to delete.
     * addLocations holds AdapterEntry objects whose label, type and position are written back to
     * existing rows by their _id. Deletes run first, and everything is one transaction.
     */
    public static void updateActiveEntries(Context context, long[] removeLocations, ArrayList addLocations) {
        SQLiteOpenHelper dbHelper = null;
        SQLiteDatabase db = null;

        if (context == null || (removeLocations == null && addLocations == null)) return;
        try {
            dbHelper = getHelper(context);
            if (dbHelper == null) return;

            db = dbHelper.getWritableDatabase();
            if (db == null) return; // TODO: Exception?

            db.beginTransaction();

            if (removeLocations != null) {
                for (long locationId: removeLocations) {
                    deleteActiveLocation(db, locationId);
                }
            }

            // An entry whose id has no activelocs row changes nothing; this loop never inserts.
            if (addLocations != null) {
                int added = 0;
                int addEntries = addLocations.size();
                AdapterEntry addEntry;

                // order_id is the list index, and null elements still use up an index: [A, null,
                // B] stores order 0 for A and 2 for B. Rows not mentioned keep their old order_id.
                for (; added < addEntries; ++added) {
                    addEntry = (AdapterEntry) addLocations.get(added);
                    if (addEntry != null) {
                        updateActiveEntry(db, addEntry.getId(), addEntry.getLabel(),
                                addEntry.getFlags(), (short) added);
                    }
                }
            }

            db.setTransactionSuccessful();
        } finally {
            if (db != null && db.isOpen()) {
                if (db.inTransaction()) db.endTransaction();
                db.close();
            }
            if (dbHelper != null) { dbHelper.close(); }
        }
    }

    /**
     * Resolves a raw fix to a stored place without geocoding. Recent geofixes are tried first,
     * then locations inside the same box. A match becomes the target of the current-location row.
     * Returns null when neither search matches or Resources is missing.
     */
    public static LocationEntry findLocationEntryByGeofix(Context context, Location location) {
        LocationEntry result = null;
        SQLiteOpenHelper dbHelper = null;
        SQLiteDatabase db = null;

        if (context == null || location == null) return result;
        try {
            dbHelper = getHelper(context);
            if (dbHelper == null) return result;

            db = dbHelper.getWritableDatabase();
            if (db == null) return result; // TODO: Exception?

            Resources res = context.getResources();

            result = new LocationEntry();

            db.beginTransaction();

            boolean locationSet = false;

            if (res != null) {
                // The || short-circuits, so the locations search only runs when no geofix matched;
                // each search writes into result only when it finds a row.
                if ((findGeofixNear(db, res, result, location.getLatitude(), location.getLongitude())
                        || findLocationNear(db, res, result, location.getLatitude(), location.getLongitude()))) {
                    // Marks the matched place, read back through getTimestamp, as the target of
                    // the current-location row.
                    setActiveLocation(db, result.getTimestamp());
                    locationSet = true;
                }
            }

            db.setTransactionSuccessful();

            // The LocationEntry was created up front as the search target; it is dropped when
            // nothing matched so callers see null.
            if (!locationSet) {
                result = null;
            }
        } finally {
            if (db != null && db.isOpen()) {
                if (db.inTransaction()) db.endTransaction();
                db.close();
            }
            if (dbHelper != null) { dbHelper.close(); }
        }

        return result;
    }

    /**
     * Finds the locations row nearest to the given point inside a square of 0.02 either side of
     * the rounded coordinates. On a match it copies that row's id, coordinates, update times and
     * names into location. Rows outside the square are never considered, however close the best
     * in-box row is.
     */
    static boolean findLocationNear(SQLiteDatabase db, Resources res, LocationBase location, double latitude, double longitude) {
        boolean result = false;
        if (res == null || db == null || location == null) return result;

        Cursor locationsCursor = null;

        double tmpDouble = 0.0;

        // If the rounded latitude is 48.857 the query bounds are 48.837 and 48.877; longitude gets
        // the same treatment.
        double roundedLatitude = NumberUtils.round(latitude, 3.0);
        double startLatitude = roundedLatitude - 0.02;
        double endLatitude = roundedLatitude + 0.02;

        double roundedLongitude = NumberUtils.round(longitude, 3.0);
        double startLongitude = roundedLongitude - 0.02;
        double endLongitude = roundedLongitude + 0.02;

        double rowLatitude;
        double rowLongitude;
        double origLatitude = 0.0;
        double origLongitude = 0.0;
        long timestamp = Long.MIN_VALUE;
        long nextUpdate = Long.MIN_VALUE;
        long lastUpdate = Long.MIN_VALUE;
        String feature = null;
        String locality = null;
        String subArea = null;
        String area = null;
        String country = null;
        String timezone = null;

        try {
            Locale locale = Locale.US;
            // Bounds are formatted with Locale.US so the decimal separator is a dot on every
            // device locale, matching how SQL reads numbers.
            locationsCursor = db.query("locations",
                    new String[]{"_id", "latitude", "longitude", "feature", "locality", "sub_area", "area", "country", "timezone", "next_update", "last_update"},
                    "latitude>=? AND latitude<=? AND longitude>=? AND longitude<=?",
                    new String[]{
                            String.format(locale, "%." + Integer.toString(3) + "f", startLatitude),
                            String.format(locale, "%." + Integer.toString(3) + "f", endLatitude),
                            String.format(locale, "%." + Integer.toString(3) + "f", startLongitude),
                            String.format(locale, "%." + Integer.toString(3) + "f", endLongitude)},
                    null, null, null);

            if (locationsCursor == null) return result;

            if (locationsCursor.moveToFirst()) {
                // Starting at Double.MAX_VALUE lets the first row set the bound. Each row that
                // passes exceedsThreshold against the current best replaces it, and its distance
                // becomes the new bound. Distances are measured from the rounded point, not the
                // raw fix.
                double tmpThreshold = Double.MAX_VALUE;
                do {
                    rowLatitude = locationsCursor.getDouble(1);
                    rowLongitude = locationsCursor.getDouble(2);
                    tmpDouble = LocationUtils.distanceKm(roundedLatitude, roundedLongitude, rowLatitude, rowLongitude);
                    if (!LocationUtils.exceedsThreshold(tmpDouble, tmpThreshold)) {
                        tmpThreshold = tmpDouble;
                        origLatitude = rowLatitude;
                        origLongitude = rowLongitude;

                        timestamp = locationsCursor.getLong(0);
                        feature = locationsCursor.isNull(3) ? null : locationsCursor.getString(3);
                        locality = locationsCursor.isNull(4) ? null : locationsCursor.getString(4);
                        subArea = locationsCursor.isNull(5) ? null : locationsCursor.getString(5);
                        area = locationsCursor.isNull(6) ? null : locationsCursor.getString(6);
                        country = locationsCursor.isNull(7) ? null : locationsCursor.getString(7);
                        timezone = locationsCursor.isNull(8) ? null : locationsCursor.getString(8);
                        nextUpdate = locationsCursor.isNull(9) ? Long.MIN_VALUE : locationsCursor.getLong(9);
                        lastUpdate = locationsCursor.isNull(10) ? Long.MIN_VALUE : locationsCursor.getLong(10);
                    }
                } while (locationsCursor.moveToNext());
                // Closed as soon as the scan ends; the finally block only closes it if an
                // exception came first.
                locationsCursor.close();
                result = tmpThreshold != Long.MIN_VALUE;
                if (result) {
                    // Column mapping: _id to setLastUpdate, next_update to setNextUpdate,
                    // last_update to setExpiry, the timezone column to setTitle, and the five name
                    // columns through pickName to setSubtitle.
                    location.setLastUpdate(timestamp)
                            .setLatitude(origLatitude)
                            .setLongitude(origLongitude)
                            .setNextUpdate(nextUpdate)
                            .setExpiry(lastUpdate)
                            .setTitle(timezone)
                            .setTimezone(res.getString(R.string.text_weaz_current_loc))
                            .setSubtitle(AddressFormatter.pickName(res, feature, locality,
                                    subArea, area, country));
                }
            }
        } finally {
            if (locationsCursor != null && !locationsCursor.isClosed()) {
                locationsCursor.close();
            }
        }

        return result;
    }

    /**
     * Same bounding-box nearest search as findLocationNear, run over geofixlocs rows, which carry
     * a geofix's own coordinates plus its location's fields. location is filled with the
     * origin_latitude and origin_longitude columns rather than the fix coordinates. The chosen
     * geofix gets its last_update set to now.
     */
    static boolean findGeofixNear(SQLiteDatabase db, Resources res, LocationBase location, double latitude, double longitude) {
        boolean result = false;
        if (res == null || db == null || location == null) return result;

        Cursor geofixCursor = null;
        ContentValues values = null;

        double tmpDouble = 0.0;

        double roundedLatitude = NumberUtils.round(latitude, 3.0);
        double startLatitude = roundedLatitude - 0.02;
        double endLatitude = roundedLatitude + 0.02;

        double roundedLongitude = NumberUtils.round(longitude, 3.0);
        double startLongitude = roundedLongitude - 0.02;
        double endLongitude = roundedLongitude + 0.02;

        // Defaults use Long.MIN_VALUE, the file's marker for no value, widened to double for the
        // coordinates.
        double locOrigLatitude = Long.MIN_VALUE;
        double locOrigLongitude = Long.MIN_VALUE;
        long locTimestamp = Long.MIN_VALUE;
        long locNextUpdate = Long.MIN_VALUE;
        long locLastUpdate = Long.MIN_VALUE;
        long fixTimestamp = Long.MIN_VALUE;
        String feature = null;
        String locality = null;
        String subArea = null;
        String area = null;
        String country = null;
        String timezone = null;

        try {
            Locale locale = Locale.US;
            geofixCursor = db.query("geofixlocs",
                    new String[]{"location_id", "latitude", "longitude", "feature", "locality", "sub_area", "area", "country", "timezone", "next_update", "last_update", "_id", "origin_latitude", "origin_longitude"},
                    "latitude>=? AND latitude<=? AND longitude>=? AND longitude<=?",
                    new String[]{
                            String.format(locale, "%." + Integer.toString(3) + "f", startLatitude),
                            String.format(locale, "%." + Integer.toString(3) + "f", endLatitude),
                            String.format(locale, "%." + Integer.toString(3) + "f", startLongitude),
                            String.format(locale, "%." + Integer.toString(3) + "f", endLongitude)},
                    null, null, null);

            if (geofixCursor == null) return result;

            if (geofixCursor.moveToFirst()) {
                double tmpThreshold = Double.MAX_VALUE;
                do {
                    // Distance is measured to the fix coordinates in columns 1 and 2, not to the
                    // location's origin coordinates.
                    tmpDouble = LocationUtils.distanceKm(roundedLatitude, roundedLongitude, geofixCursor.getDouble(1), geofixCursor.getDouble(2));
                    if (!LocationUtils.exceedsThreshold(tmpDouble, tmpThreshold)) {
                        tmpThreshold = tmpDouble;

                        locTimestamp = geofixCursor.getLong(0);
                        feature = geofixCursor.isNull(3) ? null : geofixCursor.getString(3);
                        locality = geofixCursor.isNull(4) ? null : geofixCursor.getString(4);
                        subArea = geofixCursor.isNull(5) ? null : geofixCursor.getString(5);
                        area = geofixCursor.isNull(6) ? null : geofixCursor.getString(6);
                        country = geofixCursor.isNull(7) ? null : geofixCursor.getString(7);
                        timezone = geofixCursor.isNull(8) ? null : geofixCursor.getString(8);
                        locNextUpdate = geofixCursor.isNull(9) ? Long.MIN_VALUE : geofixCursor.getLong(9);
                        locLastUpdate = geofixCursor.isNull(10) ? Long.MIN_VALUE : geofixCursor.getLong(10);
                        // Column 11 is the geofix _id, used below to refresh that row.
                        fixTimestamp = geofixCursor.getLong(11);
                        locOrigLatitude = geofixCursor.getDouble(12);
                        locOrigLongitude = geofixCursor.getDouble(13);
                    }
                } while (geofixCursor.moveToNext());
                geofixCursor.close();
                // True once some row has lowered the bound from Double.MAX_VALUE.
                result = tmpThreshold != Double.MAX_VALUE;
                if (result) {
                    location.setLastUpdate(locTimestamp)
                            .setLatitude(locOrigLatitude)
                            .setLongitude(locOrigLongitude)
                            .setNextUpdate(locNextUpdate)
                            .setExpiry(locLastUpdate)
                            .setTitle(timezone)
                            .setTimezone(res.getString(R.string.text_weaz_current_loc))
                            .setSubtitle(AddressFormatter.pickName(res, feature, locality,
                                    subArea, area, country));
                    // Bumping last_update keeps a geofix that keeps matching among the 64 newest
                    // rows that insertGeofix spares when it trims geofixes.
                    if (fixTimestamp != Long.MIN_VALUE) {
                        values = new ContentValues();
                        values.put("last_update", System.currentTimeMillis());
                        db.update("geofixes", values, "_id=?", new String[]{Long.toString(fixTimestamp)});
                    }
                }
            }
        } finally {
            if (geofixCursor != null && !geofixCursor.isClosed()) {
                geofixCursor.close();
            }
        }

        return result;
    }

    /**
     * Fills forecast from one weatherlocs row: the row for locationId when it is zero or more,
     * otherwise the type -1 current-location row. Returns whether a row was found; with LIMIT 1
     * and no ORDER BY, SQLite decides which of several matching rows is used.
     */
    static boolean loadCurrentForecast(SQLiteDatabase db, Resources res, WeatherForecast forecast, long locationId) {
        boolean result = false;

        if (res == null || db == null || forecast == null) return result;
        Cursor weatherCursor = null;

        try {
            if (locationId >= 0) {
                weatherCursor = db.query("weatherlocs",
                        new String[] {"type", "location_id", "label", "latitude", "longitude", "last_update", "next_update", "timezone", "feature", "locality", "sub_area", "area", "country", "_id"},
                        "location_id=?",
                        new String[]{Long.toString(locationId)}, null, null, null,
                        "1");
            } else {
                weatherCursor = db.query("weatherlocs",
                        new String[] {"type", "location_id", "label", "latitude", "longitude", "last_update", "next_update", "timezone", "feature", "locality", "sub_area", "area", "country", "_id"},
                        "type=?",
                        new String[]{Short.toString((short) -1)}, null, null, null,
                        "1");
            }

            if (weatherCursor == null) return result;

            if (result = weatherCursor.moveToFirst()) {
                short tmpShort = weatherCursor.getShort(0);
                // Column mapping: _id to setValidUntil; type -1 gives setComplete(true);
                // location_id to setUpdatedAt; label to setProvider. latitude and longitude go to
                // setLatitude2 and setLongitude2, last_update to setEndsAt, next_update to
                // setStartsAt and timezone to setTimeZone. The name columns pass through pickName
                // to setLocale. Missing coordinates become Double.MIN_VALUE, the smallest positive
                // double, not a negative one.
                forecast.setValidUntil(weatherCursor.getLong(13))
                        .setComplete(tmpShort == -1)
                        .setUpdatedAt(weatherCursor.isNull(1) ? Long.MIN_VALUE : weatherCursor.getLong(1))
                        .setProvider(weatherCursor.isNull(2) ? null : weatherCursor.getString(2))
                        .setLatitude2(weatherCursor.isNull(3) ? Double.MIN_VALUE : weatherCursor.getDouble(3))
                        .setLongitude2(weatherCursor.isNull(4) ? Double.MIN_VALUE : weatherCursor.getDouble(4))
                        .setEndsAt(weatherCursor.isNull(5) ? Long.MIN_VALUE : weatherCursor.getLong(5))
                        .setStartsAt(weatherCursor.isNull(6) ? Long.MIN_VALUE : weatherCursor.getLong(6))
                        .setTimeZone(weatherCursor.isNull(7) ? null : weatherCursor.getString(7))
                        .setLocale(AddressFormatter.pickName(res,
                                weatherCursor.isNull(8) ? null : weatherCursor.getString(8),
                                weatherCursor.isNull(9) ? null : weatherCursor.getString(9),
                                weatherCursor.isNull(10) ? null : weatherCursor.getString(10),
                                weatherCursor.isNull(11) ? null : weatherCursor.getString(11),
                                weatherCursor.isNull(12) ? null : weatherCursor.getString(12)));
            }
        } finally {
            if (weatherCursor != null && !weatherCursor.isClosed()) {
                weatherCursor.close();
            }
        }

        return result;
    }

    /**
     * Reads the weatherlocs row whose _id equals locationId, with the same field mapping as
     * loadCurrentForecast. The difference is that setValidUntil receives the requested id itself,
     * which is why _id is not selected.
     */
    static boolean loadForecastById(SQLiteDatabase db, Resources res, WeatherForecast forecast, long locationId) {
        boolean result = false;

        if (res == null || db == null || forecast == null) return result;
        Cursor weatherCursor = null;

        try {
            weatherCursor = db.query("weatherlocs",
                    new String[] {"type", "location_id", "label", "latitude", "longitude", "last_update", "next_update", "timezone", "feature", "locality", "sub_area", "area", "country"},
                    "_id=?",
                    new String[]{Long.toString(locationId)}, null, null, null,
                    "1");

            if (weatherCursor == null) return result;

            if (result = weatherCursor.moveToFirst()) {
                short tmpShort = weatherCursor.getShort(0);
                forecast
                        .setValidUntil(locationId)
                        .setComplete(tmpShort == -1)
                        .setUpdatedAt(weatherCursor.isNull(1) ? Long.MIN_VALUE : weatherCursor.getLong(1))
                        .setProvider(weatherCursor.isNull(2) ? null : weatherCursor.getString(2))
                        .setLatitude2(weatherCursor.isNull(3) ? Double.MIN_VALUE : weatherCursor.getDouble(3))
                        .setLongitude2(weatherCursor.isNull(4) ? Double.MIN_VALUE : weatherCursor.getDouble(4))
                        .setEndsAt(weatherCursor.isNull(5) ? Long.MIN_VALUE : weatherCursor.getLong(5))
                        .setStartsAt(weatherCursor.isNull(6) ? Long.MIN_VALUE : weatherCursor.getLong(6))
                        .setTimeZone(weatherCursor.isNull(7) ? null : weatherCursor.getString(7))
                        .setLocale(AddressFormatter.pickName(res,
                                weatherCursor.isNull(8) ? null : weatherCursor.getString(8),
                                weatherCursor.isNull(9) ? null : weatherCursor.getString(9),
                                weatherCursor.isNull(10) ? null : weatherCursor.getString(10),
                                weatherCursor.isNull(11) ? null : weatherCursor.getString(11),
                                weatherCursor.isNull(12) ? null : weatherCursor.getString(12)));
            }
        } finally {
            if (weatherCursor != null && !weatherCursor.isClosed()) {
                weatherCursor.close();
            }
        }

        return result;
    }

    /**
     * Writes back after a forecast fetch. getUpdatedAt holds the locations row id (loaded from
     * location_id), so Long.MIN_VALUE there means there is no row to update. For a complete
     * forecast, one loaded from a type -1 row, the current-location row is also pointed at that
     * location.
     */
    static void saveForecast(SQLiteDatabase db, WeatherForecast forecast) {
        long updatedAt = 0;
        ContentValues values = null;

        if (db == null || forecast == null || (updatedAt = forecast.getUpdatedAt()) == Long.MIN_VALUE) return;
        try {
            values = new ContentValues();
            if (forecast.isComplete()) {
                values.put("location_id", updatedAt);
                db.update("activelocs", values, "type=?", new String[]{Short.toString((short) -1)});
                // Cleared so the location_id key is not written into the locations update below.
                values.clear();
            }

            // getStartsAt was loaded from next_update, so this stores the next refresh time back,
            // and last_update is stamped with the current time.
            values.put("next_update", forecast.getStartsAt());
            values.put("last_update", System.currentTimeMillis());
            db.update("locations", values, "_id=?", new String[]{Long.toString(updatedAt)});
        } finally {
            if (values != null) values.clear();
        }
    }

    /**
     * Points every type -1 activelocs row at locationId; Long.MIN_VALUE, the no-id marker, leaves
     * them unchanged.
     */
    static void setActiveLocation(SQLiteDatabase db, long locationId) {
        if (db == null || locationId == Long.MIN_VALUE) return;

        ContentValues values = null;

        try {
            values = new ContentValues();
            values.put("location_id", locationId);
            db.update("activelocs", values, "type=?", new String[]{Short.toString((short) -1)});
        } finally {
            if (values != null) values.clear();
        }
    }

    /**
     * Stores a fix for locationId at rounded coordinates with last_update set to now, after
     * trimming the table.
     */
    private static void insertGeofix(SQLiteDatabase db, long locationId, double latitude, double longitude) {
        long currentTS = System.currentTimeMillis();

        ContentValues values = null;
        try {
            // Keep only the 64 most recently updated geofixes
            String deleteQuery = "DELETE FROM " + "geofixes"+ " WHERE _id IN " +
                    "(SELECT _id FROM " + "geofixes" + " ORDER BY " + "last_update" + " DESC LIMIT 10000" +
                        " OFFSET " + Integer.toString(64) + ")";
            // SQLite only accepts OFFSET together with LIMIT, hence the large LIMIT. The trim runs
            // before the insert, so the table holds 65 rows right after a call that started with
            // 64 or more.
            db.execSQL(deleteQuery);

            values = new ContentValues();
            values.put("location_id", locationId);
            values.put("latitude", NumberUtils.round(latitude, 3.0));
            values.put("longitude", NumberUtils.round(longitude, 3.0));
            values.put("last_update", currentTS);
            db.insert("geofixes", null, values);
        } finally {
            if (values != null) values.clear();
        }
    }

    /**
     * Appends an activelocs row at position order and returns its id, or -1 if the insert fails.
     * For an address, the locations row matched by rounded coordinates has its names and timezone
     * refreshed, or a new one is inserted, and the activelocs row links to it with type 0. A null
     * address gives a type -1 row with no location_id.
     */
    private static long insertActiveLocation(SQLiteDatabase db, Address address, short order) {
        long locationId = Long.MIN_VALUE;
        long resultTS = Long.MIN_VALUE;
        ContentValues values = null;
        double lat = 0.0;
        double lon = 0.0;

        try {
            values = new ContentValues();
            if (address != null) {
                lat = NumberUtils.round(address.getLatitude(), 3.0);
                lon = NumberUtils.round(address.getLongitude(), 3.0);
                locationId = findLocationIdByCoords(db, lat, lon);
                values.put("feature", address.getFeatureName());
                values.put("locality", address.getLocality());
                values.put("sub_area", address.getSubAdminArea());
                values.put("area", address.getAdminArea());
                values.put("country", address.getCountryName());
                values.put("country_code", address.getCountryCode());
                // The timezone column is filled from the address's URL field; readers pass it on
                // through setTitle or setCountry.
                values.put("timezone", address.getUrl());
                if (locationId < 0) {
                    values.put("latitude", lat);
                    values.put("longitude", lon);

                    // resultTS briefly holds the new locations id; the activelocs insert below
                    // overwrites it, so the caller only gets the activelocs id.
                    resultTS = db.insert("locations", null, values);

                    // Clearing drops the address fields so the same ContentValues carries only
                    // location_id, type and order_id into activelocs.
                    values.clear();
                    values.put("location_id", resultTS);
                } else {
                    db.update("locations", values, "_id=?", new String[]{Long.toString(locationId)});

                    values.clear();
                    values.put("location_id", locationId);
                }
            }
            // With a short and the constant 0 the conditional is typed short, so type is stored as
            // -1 or 0.
            values.put("type", address == null ? (short)-1 : 0);
            values.put("order_id", order);

            resultTS = db.insert("activelocs", null, values);
        } finally {
            if (values != null) values.clear();
        }

        return resultTS;
    }

    /**
     * Does the same writes as insertActiveLocation but returns a LocationEntry describing the new
     * row. A null address gives code -1 with the localized current-location name. Otherwise the
     * entry has code 0, a picked name, the URL field as country and the locations id as timestamp.
     * Returns null, writing nothing, when Resources is missing.
     */
    private static LocationEntry insertActiveEntry(SQLiteDatabase db, Resources res, Address address, short order) {
        LocationEntry result = null;
        long locationId = Long.MIN_VALUE;
        ContentValues values = null;
        double lat = 0.0;
        double lon = 0.0;

        if (res == null) return result;

        try {
            values = new ContentValues();

            if (address == null) {
                result = new LocationEntry()
                        .setCode((short) -1)
                        .setName(res.getString(R.string.text_weaz_current_loc));
            } else {
                result = new LocationEntry()
                        .setCode((short)0)
                        .setName(AddressFormatter.pickName(res, address.getFeatureName(),
                                address.getLocality(), address.getSubAdminArea(),
                                address.getAdminArea(), address.getCountryName()));
            }

            if (address != null) {
                lat = NumberUtils.round(address.getLatitude(), 3.0);
                lon = NumberUtils.round(address.getLongitude(), 3.0);
                locationId = findLocationIdByCoords(db, lat, lon);
                values.put("feature", address.getFeatureName());
                values.put("locality", address.getLocality());
                values.put("sub_area", address.getSubAdminArea());
                values.put("area", address.getAdminArea());
                values.put("country", address.getCountryName());
                values.put("country_code", address.getCountryCode());
                values.put("timezone", address.getUrl());
                result.setCountry(address.getUrl());

                if (locationId < 0) {
                    values.put("latitude", lat);
                    values.put("longitude", lon);

                    locationId = db.insert("locations", null, values);

                    values.clear();
                    values.put("location_id", locationId);
                    result.setTimestamp(locationId);
                } else {
                    db.update("locations", values, "_id=?", new String[]{Long.toString(locationId)});

                    values.clear();
                    values.put("location_id", locationId);
                    result.setTimestamp(locationId);
                }
            }
            values.put("type", address == null ? (short)-1 : 0);
            values.put("order_id", order);

            db.insert("activelocs", null, values);
        } finally {
            if (values != null) values.clear();
        }

        return result;
    }

    /**
     * Inserts the address into locations at rounded coordinates; on a constraint conflict the
     * existing row is replaced instead of the insert failing. Returns the row id, -1 on failure,
     * or Long.MIN_VALUE for a null address. Unlike insertActiveLocation it does not look up an
     * existing row by coordinates first.
     */
    private static long insertLocation(SQLiteDatabase db, Address address) {
        if (address == null) return Long.MIN_VALUE;

        long result = Long.MIN_VALUE;
        double lat = 0.0;
        double lon = 0.0;

        ContentValues values = null;

        try {
            lat = NumberUtils.round(address.getLatitude(), 3.0);
            lon = NumberUtils.round(address.getLongitude(), 3.0);
            values = new ContentValues();
            values.put("latitude", lat);
            values.put("longitude", lon);
            values.put("feature", address.getFeatureName());
            values.put("locality", address.getLocality());
            values.put("sub_area", address.getSubAdminArea());
            values.put("area", address.getAdminArea());
            values.put("country", address.getCountryName());
            values.put("country_code", address.getCountryCode());
            values.put("timezone", address.getUrl());
            result = db.insertWithOnConflict("locations", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            if (values != null) values.clear();
        }

        return result;
    }

    /**
     * Overwrites label, type and order_id of the activelocs row whose _id is locationId; the
     * AdapterEntry flags are what gets written as type.
     */
    private static void updateActiveEntry(SQLiteDatabase db, long locationId, String label, short flags, short order) {
        ContentValues values = null;
        try {
            values = new ContentValues();
            values.put("label", label);
            values.put("type", flags);
            values.put("order_id", order);

            db.update("activelocs", values, "_id=?", new String[]{Long.toString(locationId)});
        } finally {
            if (values != null) values.clear();
        }
    }

    /**
     * Appends one AdapterEntry per weatherlocs row in order_id order, keyed by the row's _id so
     * updateActiveEntries and deleteActiveLocation can address it later.
     */
    private static void loadActiveEntriesInto(SQLiteDatabase db, Resources res, List inList) {
        if (db == null || res == null || inList == null) return;

        Cursor activeLocationsCursor = null;
        short tmpShort = 0;
        AdapterEntry previous = null;
        try {
            activeLocationsCursor = db.query("weatherlocs",
                    new String[] {"type", "location_id", "_id", "label", "feature", "locality", "sub_area", "area", "country", "country_code", "latitude", "longitude"},
                    null, null, null, null, "order_id ASC");

            if (activeLocationsCursor == null) return;

            if (activeLocationsCursor.moveToFirst()) {
                do {
                    tmpShort = activeLocationsCursor.getShort(0); // type (code)
                    // Types at or past the icon table's length fall back to 0 so the icon lookup
                    // below stays in range.
                    if (tmpShort >= ActiveLocationsTable.locationIcons.length) {
                        tmpShort = 0;
                    }
                    // A saved place whose location_id is null is skipped; the current-location row
                    // is kept even without one.
                    if (activeLocationsCursor.isNull(1) && tmpShort != -1) continue; // location_id
                    previous = new AdapterEntry()                                   // todo: reuse AdapterEntry?...
                            .setFlags(tmpShort)                                     // type
                            .setId(activeLocationsCursor.getLong(2));               // _id (pk)
                    // The current-location row gets the GPS icon and a fixed localized title; its
                    // stored fields are ignored.
                    if (tmpShort == -1) {
                        previous.setIconRes(R.drawable.ic_menu_gps)
                                .setTitle(res.getString(R.string.text_weaz_current_loc));
                    } else {
                        // A null latitude or longitude is passed on as Long.MIN_VALUE widened to
                        // double.
                        previous.setIconRes(ActiveLocationsTable.locationIcons[tmpShort])
                                .fillFrom(AddressFormatter.buildLocationLabels(res,
                                        activeLocationsCursor.isNull(3) ? null : activeLocationsCursor.getString(3),    // label
                                        activeLocationsCursor.isNull(4) ? null : activeLocationsCursor.getString(4),    // feature
                                        activeLocationsCursor.isNull(5) ? null : activeLocationsCursor.getString(5),    // locality  (city)
                                        activeLocationsCursor.isNull(6) ? null : activeLocationsCursor.getString(6),    // sub_area
                                        activeLocationsCursor.isNull(7) ? null : activeLocationsCursor.getString(7),    // area
                                        activeLocationsCursor.isNull(8) ? null : activeLocationsCursor.getString(8),    // country
                                        activeLocationsCursor.isNull(9) ? null : activeLocationsCursor.getString(9),    // country_code
                                        activeLocationsCursor.isNull(10) ? Long.MIN_VALUE : activeLocationsCursor.getDouble(10),    // latitude
                                        activeLocationsCursor.isNull(11) ? Long.MIN_VALUE : activeLocationsCursor.getDouble(11)));    // longitude
                    }
                    inList.add(previous);
                } while (activeLocationsCursor.moveToNext());
            }
        } finally {
            if (activeLocationsCursor != null && !activeLocationsCursor.isClosed()) {
                activeLocationsCursor.close();
            }
        }

    }

    /**
     * Appends LocationEntry objects for the active list and returns whether a type -1 row was
     * among them. foundLocation tracks whether preferredLocationId is already covered.
     * Long.MIN_VALUE means the current location is preferred, so a type -1 row covers it; any
     * other value must equal some row's location_id.
     */
    private static boolean loadEntriesInto(SQLiteDatabase db, Resources res, List inList, long preferredLocationId) {
        boolean result = false;
        if (db == null || res == null || inList == null) return result;

        Cursor activeLocationsCursor = null;
        short tmpShort = 0;
        boolean addedCurrent = false;
        long tmpLong = -1;
        boolean foundLocation = false;
        try {
            activeLocationsCursor = db.query("weatherlocs",
                    new String[] {"type", "location_id", "feature", "locality", "sub_area", "area", "country", "timezone"},
                    null, null, null, null, "order_id ASC");

            if (activeLocationsCursor == null) return result;

            if (activeLocationsCursor.moveToFirst()) {
                do {
                    tmpShort = activeLocationsCursor.getShort(0); // type (code)
                    if (tmpShort >= ActiveLocationsTable.locationIcons.length) {
                        tmpShort = 0;
                    }
                    if (activeLocationsCursor.isNull(1) && tmpShort != -1) continue; // location_id
                    // The timestamp here is the location_id, not the activelocs _id that
                    // loadActiveEntriesInto uses.
                    tmpLong = activeLocationsCursor.getLong(1);
                    inList.add(new LocationEntry()
                        .setCode(tmpShort)
                        .setTimestamp(tmpLong) // locationId
                        .setCountry(activeLocationsCursor.isNull(7) ? null : activeLocationsCursor.getString(7)) // timezone
                        .setName(AddressFormatter.pickName(res,
                                activeLocationsCursor.isNull(2) ? null : activeLocationsCursor.getString(2),    // feature
                                activeLocationsCursor.isNull(3) ? null : activeLocationsCursor.getString(3),    // locality  (city)
                                activeLocationsCursor.isNull(4) ? null : activeLocationsCursor.getString(4),    // sub_area
                                activeLocationsCursor.isNull(5) ? null : activeLocationsCursor.getString(5),    // area
                                activeLocationsCursor.isNull(6) ? null : activeLocationsCursor.getString(6)))    // country
                        );
                    if (tmpShort == -1) {
                        addedCurrent = true;
                        if (preferredLocationId == Long.MIN_VALUE) {
                            foundLocation = true;
                        }
                    } else if (preferredLocationId != Long.MIN_VALUE && tmpLong == preferredLocationId) {
                        foundLocation = true;
                    }
                } while (activeLocationsCursor.moveToNext());
                activeLocationsCursor.close();
                // This runs only after a non-empty scan, so with no active rows at all the
                // preferred place is not appended.
                if (!foundLocation) {
                    LocationEntry tmpEntry = loadLocationEntryById(db, res, preferredLocationId);
                    if (tmpEntry != null) {
                        inList.add(tmpEntry);
                    }
                }
            }
        } finally {
            if (activeLocationsCursor != null && !activeLocationsCursor.isClosed()) {
                activeLocationsCursor.close();
            }
        }

        // Reports only whether a current-location row was present; finding or appending the
        // preferred place does not affect it.
        result = addedCurrent;
        return result;
    }

    /**
     * Builds a code 0 LocationEntry straight from the locations row with that _id, or returns null
     * if there is none; the timezone column becomes the country, as in loadEntriesInto.
     */
    private static LocationEntry loadLocationEntryById(SQLiteDatabase db, Resources res, long preferredLocationId) {
        LocationEntry result = null;
        if (db == null || res == null) return result;

        Cursor locationsCursor = null;

        try {
            locationsCursor = db.query("locations",
                    new String[] {"_id", "timezone", "feature", "locality", "sub_area", "area", "country"},
                    "_id=?",
                    new String[] {Long.toString(preferredLocationId)},
                    null, null, null);

            if (locationsCursor == null) return result;

            if (locationsCursor.moveToFirst()) {
                result = new LocationEntry()
                        .setTimestamp(locationsCursor.getLong(0))
                        .setCode((short)0)
                        .setCountry(locationsCursor.isNull(1) ? null : locationsCursor.getString(1))
                        .setName(AddressFormatter.pickName(res,
                                locationsCursor.isNull(2) ? null : locationsCursor.getString(2),    // feature
                                locationsCursor.isNull(3) ? null : locationsCursor.getString(3),    // locality  (city)
                                locationsCursor.isNull(4) ? null : locationsCursor.getString(4),    // sub_area
                                locationsCursor.isNull(5) ? null : locationsCursor.getString(5),    // area
                                locationsCursor.isNull(6) ? null : locationsCursor.getString(6)));    // country
            }
        } finally {
            if (locationsCursor != null && !locationsCursor.isClosed()) {
                locationsCursor.close();
            }
        }

        return result;
    }

    /**
     * Deletes only the activelocs row; the locations row it pointed to stays and can be reused by
     * coordinate lookups.
     */
    private static void deleteActiveLocation(SQLiteDatabase db, long locationId) {
        if (db == null) return;
        db.delete("activelocs", "_id=?", new String[]{Long.toString(locationId)});
    }

    /**
     * Builds the list-row model for a newly inserted activelocs row. An address gives flags 0, the
     * first type icon and a description from the address. A null address gives flags -1 with the
     * GPS icon and the current-location title. Returns null without Resources.
     */
    private static AdapterEntry createAdapterEntry(Resources res, long locationId, Address address) {
        return res == null ? null : (address != null ?
                new AdapterEntry()
                        .setFlags((short) 0)
                        .setId(locationId)
                        .setIconRes(ActiveLocationsTable.locationIcons[0])
                        .fillFrom(AddressFormatter.describeAddress(res, null, address))
                : new AdapterEntry()
                .setFlags((short) -1)
                .setId(locationId)
                .setIconRes(R.drawable.ic_menu_gps)
                .setTitle(res.getString(R.string.text_weaz_current_loc))
        );
    }

    /**
     * Current-location entry with code -1 and no timestamp, like what loadEntriesInto builds from
     * a type -1 row except for the timestamp.
     */
    private static LocationEntry createCurrentLocationEntry(Resources res) {
        return res == null ? null : new LocationEntry()
                .setCode((short) -1)
                .setName(res.getString(R.string.text_weaz_current_loc))
                ;
    }

    /**
     * Counts activelocs rows for use as the next order_id; the count is narrowed to short, so
     * above 32767 it wraps to a negative value.
     */
    private static short countActiveLocations(SQLiteDatabase db) {
        short result = 0;
        Cursor c = null;
        try {
            c = db.query("activelocs", new String[] {"COUNT(*)"}, null, null, null, null, null);
            if (c.moveToFirst()) { result = (short) c.getInt(0); }
        } finally {
            if (c != null && !c.isClosed()) { c.close(); }
        }

        return result;
    }

    /**
     * Finds a locations row by exact match on coordinates formatted to three decimals in
     * Locale.US, the same text form the box queries use. Returns Long.MIN_VALUE when none matches,
     * which callers test with < 0.
     */
    private static long findLocationIdByCoords(SQLiteDatabase db, double latitude, double longitude) {
        long locationId = Long.MIN_VALUE;
        Cursor c = null;

        try {
            double lat = NumberUtils.round(latitude, 3.0);
            double lon = NumberUtils.round(longitude, 3.0);
            Locale locale = Locale.US;

            c = db.query("locations", new String[] {"_id"}, "latitude=? AND longitude=?",
                    new String[]{
                            String.format(locale, "%." + Integer.toString(3) + "f", lat),
                            String.format(locale, "%." + Integer.toString(3) + "f", lon)
                    }, null, null, null, "1");
            if (!c.moveToFirst()) return locationId;

            locationId = c.getLong(0);
        } finally {
            if (c != null && !c.isClosed()) { c.close(); }
        }

        return locationId;
    }

}
