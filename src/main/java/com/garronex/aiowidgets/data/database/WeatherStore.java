/*
 * Persists and reloads weather forecasts in three SQLite tables (daily rows, hourly rows and moon
 * phases), keyed by a location id that every public method takes from the getUpdatedAt value of
 * the forecast it is given or has just loaded. Each public entry point gets the shared helper,
 * opens the database, does its work and closes both in a finally block. The two methods that open
 * a writable database wrap their work in a transaction. Every reload into a returned forecast
 * follows the same order: daily rows first, then, only if some exist, hourly rows, a gap fill for
 * the current day, and moon phases. Writing replaces a location's rows by delete-then-insert.
 */
package com.garronex.aiowidgets.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garronex.aiowidgets.location.weather.DailyWeather;
import com.garronex.aiowidgets.location.weather.HourlyWeather;
import com.garronex.aiowidgets.location.weather.MoonPhase;
import com.garronex.aiowidgets.location.weather.WeatherForecast;
import com.garronex.aiowidgets.location.weather.WeatherForecastHelper;
import com.garronex.aiowidgets.time.DateLongConverter;
import com.garronex.aiowidgets.time.DateMath;
import com.garronex.aiowidgets.time.DateStamp;
import com.garronex.aiowidgets.time.TimeZones;

import java.util.ArrayList;

abstract class WeatherStore extends LocationDatabase {

    /**
     * Finds a stored location near the coordinates, trying the geofix lookup first and then the
     * location lookup, marks it active and fills forecast with its stored weather. Returns true
     * when a location was found, even if no weather rows exist for it. The getUpdatedAt value of
     * forecast, read after the lookup runs, keys the active-location update and every later query.
     */
    public static boolean loadForecastNear(Context context, WeatherForecast forecast, double latitude, double longitude) {
        boolean result = false;
        SQLiteOpenHelper openHelper = null;
        SQLiteDatabase db = null;

        // A null context or forecast returns false before any database work.
        if (context == null || forecast == null) {
            return result;
        }

        try {
            openHelper = DatabaseHelperProvider.getHelper(context);
            if (openHelper == null) {
                return result;
            }

            db = openHelper.getWritableDatabase();
            if (db == null) {
                return result;
            }

            Resources res = context.getResources();
            // The transaction covers setActiveLocation and the reads; if anything throws,
            // setTransactionSuccessful is skipped and endTransaction in finally rolls the change
            // back.
            db.beginTransaction();
            if (res != null) {
                // Short-circuit order: findLocationNear runs only when findGeofixNear reports no
                // match.
                if (findGeofixNear(db, res, forecast, latitude, longitude) ||
                        findLocationNear(db, res, forecast, latitude, longitude)) {
                    setActiveLocation(db, forecast.getUpdatedAt());

                    long now = System.currentTimeMillis();
                    // Both window starts come from the current time in the forecast's own zone:
                    // stamp goes as is to the hourly read, while its hour-truncated form bounds
                    // the daily and moon phase reads.
                    long stamp = DateStamp.hourStampOf(now, TimeZones.parseZone(forecast.getTimeZone()));
                    long hourStart = DateLongConverter.truncateToHour(stamp);

                    //reloading forecast
                    if (readDailyWeathers(db, forecast, forecast.getUpdatedAt(), hourStart)) {
                        readHourlyWeathers(db, forecast, forecast.getUpdatedAt(), stamp);
                        // This runs only after daily rows were found, so the daily array that the
                        // gap fill inspects has just been set.
                        fillMissingHours(forecast);
                        readMoonPhases(db, forecast, forecast.getUpdatedAt(), hourStart);
                    }

                    result = true;
                }
            }

            // Reached on both the found and the not-found paths; only an exception leaves the
            // transaction unmarked.
            db.setTransactionSuccessful();

        } finally {
            // Ends any open transaction before closing, then closes the database and the shared
            // helper, including after the early returns inside try.
            if (db != null && db.isOpen()) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }

                db.close();
            }

            if (openHelper != null) {
                openHelper.close();
            }
        }

        return result;
    }

    /**
     * Merges the fetched data in forecast with the hourly rows and moon phases already stored for
     * its location, and writes forecast's daily, hourly and moon phase arrays back. It then stamps
     * and saves the forecast and reloads the stored rows into it, so the caller sees what the
     * window-limited reads return. Nothing is written when mergeForecasts returns false.
     */
    public static void updateForecast(Context context, WeatherForecast forecast) {
        SQLiteOpenHelper openHelper = null;
        SQLiteDatabase db = null;
        WeatherForecast src;

        if (context == null || forecast == null) {
            return;
        }

        try {
            openHelper = DatabaseHelperProvider.getHelper(context);
            if (openHelper == null) {
                return;
            }

            db = openHelper.getWritableDatabase();
            if (db == null) {
                return;
            }

            db.beginTransaction();

            long locationId;

            long observedAt;
            long observedMinutesAt;

            observedAt = forecast.getObservedAt();
            // Reading the stored rows uses the raw observedAt as the moon phase window start and
            // its scaleToMinutes form as the hourly window start.
            observedMinutesAt = DateLongConverter.scaleToMinutes(observedAt);
            locationId = forecast.getUpdatedAt();

            //reloading existing forecast
            src = new WeatherForecast().setObservedAt(observedAt);
            // src starts as a new WeatherForecast that carries only the observed time, then
            // receives this location's stored moon phases and hourly rows; no daily rows are read
            // into it.
            readMoonPhases(db, src, locationId, observedAt);
            readHourlyWeathers(db, src, locationId, observedMinutesAt);

            // Each replace step deletes the location's rows, inserts the new ones and returns
            // false only for a null or empty array, which stops the chain. Steps already run stay
            // in the transaction, which is still marked successful below. For example, an empty
            // moon phase array leaves the new daily and hourly rows written but skips
            // saveForecast.
            if (WeatherForecastHelper.mergeForecasts(src, forecast) &&
                    replaceDailyWeathers(db, locationId, forecast.getDailyForecasts()) &&
                    replaceHourlyWeathers(db, locationId, forecast.getHourlyForecasts()) &&
                    replaceMoonPhases(db, locationId, forecast.getMoonPhases())) {
                //updating timestamp
                forecast.setEndsAt(System.currentTimeMillis());
                // saveForecast receives the forecast after setEndsAt has stamped the current time
                // on it.
                saveForecast(db, forecast);

                // The window is recomputed after saving. The three arrays are then cleared, so a
                // table with no rows in the window leaves its array null instead of keeping the
                // pre-save values.
                long now = System.currentTimeMillis();
                long stamp = DateStamp.hourStampOf(now, TimeZones.parseZone(forecast.getTimeZone()));
                long hourStart = DateLongConverter.truncateToHour(stamp);

                //reloading forecast
                forecast.setDailyForecasts(null);
                forecast.setHourlyForecasts(null);
                forecast.setMoonPhases(null);

                if (readDailyWeathers(db, forecast, forecast.getUpdatedAt(), hourStart)) {
                    readHourlyWeathers(db, forecast, forecast.getUpdatedAt(), stamp);
                    fillMissingHours(forecast);
                    readMoonPhases(db, forecast, forecast.getUpdatedAt(), hourStart);
                }
            }

            // Commits whether or not the merge chain ran; only an exception skips this and rolls
            // back.
            db.setTransactionSuccessful();

        } finally {
            if (db != null && db.isOpen()) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }

                db.close();
            }

            if (openHelper != null) {
                openHelper.close();
            }
        }
    }

    /**
     * Loads the forecast with the given id through a readable database, without a transaction.
     * Returns null when there is no helper or database, when resources are missing, or when
     * loadForecastById reports no match. A loaded forecast whose getUpdatedAt is Long.MIN_VALUE is
     * returned without reading any weather rows.
     */
    public static WeatherForecast loadForecast(Context context, long id) {
        WeatherForecast result = null;
        SQLiteOpenHelper openHelper = null;
        SQLiteDatabase db = null;

        try {
            // A null context makes getHelper return null, so this method then returns null.
            openHelper = DatabaseHelperProvider.getHelper(context);
            if (openHelper == null) {
                return result;
            }

            db = openHelper.getReadableDatabase();
            if (db == null) {
                return result;
            }

            result = new WeatherForecast();

            Resources res = context.getResources();
            if (res != null && loadForecastById(db, res, result, id)) {
                long locationId = result.getUpdatedAt();
                if (locationId != Long.MIN_VALUE) {
                    long now = System.currentTimeMillis();
                    long stamp = DateStamp.hourStampOf(now, TimeZones.parseZone(result.getTimeZone()));
                    long hourStart = DateLongConverter.truncateToHour(stamp);

                    if (readDailyWeathers(db, result, locationId, hourStart)) {
                        readHourlyWeathers(db, result, locationId, stamp);
                        fillMissingHours(result);
                        readMoonPhases(db, result, locationId, hourStart);
                    }
                }

            } else {
                // Discards the partly filled object, so callers get null whenever the record
                // lookup failed or resources were unavailable.
                result = null;
            }

        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }

            if (openHelper != null) {
                openHelper.close();
            }
        }

        return result;
    }

    /**
     * Same flow as loadForecast, except that the record comes from loadCurrentForecast instead of
     * loadForecastById; the null and Long.MIN_VALUE rules are the same.
     */
    public static WeatherForecast loadCachedForecast(Context context, long id) {
        WeatherForecast result = null;
        SQLiteOpenHelper openHelper = null;
        SQLiteDatabase db = null;

        try {
            openHelper = DatabaseHelperProvider.getHelper(context);
            if (openHelper == null) {
                return result;
            }

            db = openHelper.getReadableDatabase();
            if (db == null) {
                return result;
            }

            result = new WeatherForecast();

            Resources res = context.getResources();
            if (res != null && loadCurrentForecast(db, res, result, id)) {
                long locationId = result.getUpdatedAt();
                if (locationId != Long.MIN_VALUE) {
                    long now = System.currentTimeMillis();
                    long stamp = DateStamp.hourStampOf(now, TimeZones.parseZone(result.getTimeZone()));
                    long hourStart = DateLongConverter.truncateToHour(stamp);

                    if (readDailyWeathers(db, result, locationId, hourStart)) {
                        readHourlyWeathers(db, result, locationId, stamp);
                        fillMissingHours(result);
                        readMoonPhases(db, result, locationId, hourStart);
                    }
                }

            } else {
                result = null;
            }

        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }

            if (openHelper != null) {
                openHelper.close();
            }
        }

        return result;
    }

    /**
     * Replaces all daily rows of the location: deletes them, then inserts one row per non-null
     * element and skips null slots. Returns false without touching the table for a null or empty
     * array; otherwise it returns true, because the return value of insert is not checked.
     */
    private static boolean replaceDailyWeathers(SQLiteDatabase db, long locationId, DailyWeather[] dailyWeathers) {
        boolean result = true;

        if (dailyWeathers == null || dailyWeathers.length <= 0) {
            return false;
        }

        ContentValues values = new ContentValues();

        try {
            db.delete("dailyforecasts",
                    "location_id=?",
                    new String[]{Long.toString(locationId)});

            for (DailyWeather w : dailyWeathers) {
                if (w != null) {
                    // readDailyWeathers reads each column back into the field it was written
                    // from, so change both methods together.
                    values.put("location_id", locationId);

                    values.put("date", w.getDate());
                    values.put("status", w.getConditionCode());

                    values.put("temperature_min", w.getMinTemp());
                    values.put("temperature_max", w.getMaxTemp());

                    values.put("wind_speed_avg", w.getWindSpeed());
                    values.put("humidity_avg", w.getHumidity());
                    values.put("cloudiness_avg", w.getCloudiness());
                    values.put("precipitation_total", w.getPrecipitation());

                    values.put("sunrise_date", w.getSunrise());
                    values.put("sunset_date", w.getSunset());
                    values.put("moonrise_date", w.getMoonrise());
                    values.put("moonset_date", w.getMoonset());

                    db.insert("dailyforecasts", null, values);

                    // Clearing after each insert means each row is built only from its own
                    // element's puts.
                    values.clear();
                }
            }

        } finally {
            values.clear();
        }

        return result;
    }

    /**
     * Same delete-then-insert pattern for hourly elements. readHourlyWeathers reads these columns
     * back by position, so the column set and the query there must change together.
     */
    private static boolean replaceHourlyWeathers(SQLiteDatabase db, long locationId, HourlyWeather[] hourlyWeathers) {
        boolean result = true;

        if (hourlyWeathers == null || hourlyWeathers.length <= 0) {
            return false;
        }

        ContentValues values = new ContentValues();

        try {
            db.delete("hourlyforecasts",
                    "location_id=?",
                    new String[]{Long.toString(locationId)});

            for (HourlyWeather w : hourlyWeathers) {
                if (w != null) {
                    values.put("location_id", locationId);

                    values.put("date", w.getTime());
                    values.put("status", w.getConditionCode());

                    values.put("temperature", w.getTemp());

                    values.put("wind_speed", w.getWindSpeed());
                    values.put("humidity", w.getHumidity());
                    values.put("cloudiness", w.getCloudiness());
                    values.put("precipitation", w.getPrecipitation());

                    db.insert("hourlyforecasts", null, values);

                    values.clear();
                }
            }

        } finally {
            values.clear();
        }

        return result;
    }

    /**
     * Same pattern for moon phases, storing only time and phase per non-null element.
     */
    private static boolean replaceMoonPhases(SQLiteDatabase db, long locationId, MoonPhase[] moonPhases) {
        boolean result = true;

        if (moonPhases == null || moonPhases.length <= 0) {
            return false;
        }

        ContentValues values = new ContentValues();

        try {
            db.delete("moonphases",
                    "location_id=?",
                    new String[]{Long.toString(locationId)});

            for (MoonPhase p : moonPhases) {
                if (p != null) {
                    values.put("location_id", locationId);

                    values.put("date", p.getTime());
                    values.put("phase", p.getPhase());

                    db.insert("moonphases", null, values);

                    values.clear();
                }
            }

        } finally {
            values.clear();
        }

        return result;
    }

    /**
     * Reads up to ten daily rows dated at or after rangeStart into a ten-slot array indexed by
     * DateMath.daysBetween(rangeStart, date), so a missing day stays a null slot instead of
     * shifting later days down. Returns true and sets the forecast's daily array only if at least
     * one row landed in a slot; otherwise the forecast is left unchanged.
     */
    private static boolean readDailyWeathers(SQLiteDatabase db, WeatherForecast forecast, long locationId, long rangeStart) {
        boolean result = false;
        Cursor cursor = null;

        long date;
        int daysBetween;
        DailyWeather[] dailyWeathers;
        DailyWeather w;

        try {
            // Ascending order with a limit of 10 keeps the earliest ten rows, matching the array
            // length.
            cursor = db.query(
                    "dailyforecasts",
                    new String[]{"date",
                            "status",
                            "temperature_min",
                            "temperature_max",
                            "wind_speed_avg",
                            "humidity_avg",
                            "cloudiness_avg",
                            "precipitation_total",
                            "sunrise_date",
                            "sunset_date",
                            "moonrise_date",
                            "moonset_date"},
                    "location_id=? AND date>=?",
                    new String[]{Long.toString(locationId), Long.toString(rangeStart)},
                    null,
                    null,
                    "date ASC",
                    Integer.toString(10));

            if (cursor == null) {
                result = false;

            } else if (cursor.moveToFirst()) {
                dailyWeathers = new DailyWeather[10];

                do {
                    date = cursor.getLong(0);
                    // Offsets outside 0..9 are skipped by continue, which in this do-while still
                    // advances with moveToNext. Example: a row for which daysBetween gives 3 lands
                    // in slot 3. If two rows map to the same slot, the later-dated one wins,
                    // because rows arrive in ascending order.
                    daysBetween = DateMath.daysBetween(rangeStart, date);
                    if (daysBetween < 0 || daysBetween >= 10) {
                        continue;
                    }

                    w = new DailyWeather()
                            .setDate(date)
                            .setConditionCode(cursor.getShort(1))
                            .setMinTemp(cursor.getShort(2))
                            .setMaxTemp(cursor.getShort(3))
                            .setWindSpeed(cursor.getShort(4))
                            .setHumidity(cursor.getShort(5))
                            .setCloudiness(cursor.getShort(6))
                            .setPrecipitation(cursor.getShort(7));

                    // NULL time columns are read as Long.MIN_VALUE instead of 0.
                    if (!cursor.isNull(8)) {
                        w.setSunrise(cursor.getLong(8));
                    } else {
                        w.setSunrise(Long.MIN_VALUE);
                    }

                    if (!cursor.isNull(9)) {
                        w.setSunset(cursor.getLong(9));
                    } else {
                        w.setSunset(Long.MIN_VALUE);
                    }

                    if (!cursor.isNull(10)) {
                        w.setMoonrise(cursor.getLong(10));
                    } else {
                        w.setMoonrise(Long.MIN_VALUE);
                    }

                    if (!cursor.isNull(11)) {
                        w.setMoonset(cursor.getLong(11));
                    } else {
                        w.setMoonset(Long.MIN_VALUE);
                    }

                    dailyWeathers[daysBetween] = w;

                    result = true;

                } while (cursor.moveToNext());

                if (result) {
                    forecast.setDailyForecasts(dailyWeathers);
                }
            }

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Reads every moon phase row for the location dated from 30 days before rangeStart onward, in
     * date order, with no row limit and no slot indexing, into a compact array. If no rows match,
     * the forecast's moon phase array is left as it was.
     */
    private static void readMoonPhases(SQLiteDatabase db, WeatherForecast forecast, long locationId, long rangeStart) {
        Cursor cursor = null;
        ArrayList<MoonPhase> list = new ArrayList<>();

        int size;

        try {
            cursor = db.query(
                    "moonphases",
                    new String[]{"date",
                            "phase"},
                    "location_id=? AND date>=?",
                    new String[]{Long.toString(locationId), Long.toString(DateMath.addDays(rangeStart, -30L))},
                    null,
                    null,
                    "date ASC");

            if (cursor == null) {
                return;
            }

            if (cursor.moveToFirst()) {
                do {
                    list.add(new MoonPhase()
                            .setTime(cursor.getLong(0))
                            .setPhase(cursor.getShort(1)));

                } while (cursor.moveToNext());

                size = list.size();
                if (size > 0) {
                    forecast.setMoonPhases(list.toArray(new MoonPhase[size]));
                }
            }

        } finally {
            // The list is emptied here, but the array already handed to the forecast is the
            // separate one that toArray filled.
            list.clear();

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Reads up to 240 hourly rows dated at or after rangeStart into a 240-slot array indexed by
     * DateMath.hoursBetween(rangeStart, date), with gaps left as null slots. The forecast's hourly
     * array is replaced only when at least one row lands in range; otherwise it keeps its previous
     * value.
     */
    private static void readHourlyWeathers(SQLiteDatabase db, WeatherForecast forecast, long locationId, long rangeStart) {
        boolean result = false;
        Cursor cursor = null;

        long date;
        int hoursBetween;
        HourlyWeather[] hourlyWeathers;
        HourlyWeather w;

        try {
            cursor = db.query(
                    "hourlyforecasts",
                    new String[]{"date",
                            "status",
                            "temperature",
                            "wind_speed",
                            "humidity",
                            "cloudiness",
                            "precipitation"},
                    "location_id=? AND date>=?",
                    new String[]{Long.toString(locationId), Long.toString(rangeStart)},
                    null,
                    null,
                    "date ASC",
                    Integer.toString(240));

            if (cursor == null) {
                result = false;

            } else if (cursor.moveToFirst()) {
                hourlyWeathers = new HourlyWeather[240];

                do {
                    date = cursor.getLong(0);
                    // Example: a row for which hoursBetween gives 5 goes to slot 5. A negative
                    // offset, or one of 240 or more, is skipped, and continue still advances the
                    // cursor.
                    hoursBetween = DateMath.hoursBetween(rangeStart, date);
                    if (hoursBetween < 0 || hoursBetween >= 240) {
                        continue;
                    }

                    w = new HourlyWeather()
                            .setTime(date)
                            .setConditionCode(cursor.getShort(1))
                            .setTemp(cursor.getShort(2))
                            .setWindSpeed(cursor.getShort(3))
                            .setHumidity(cursor.getShort(4))
                            .setCloudiness(cursor.getShort(5))
                            .setPrecipitation(cursor.getShort(6));

                    hourlyWeathers[hoursBetween] = w;

                    result = true;

                } while (cursor.moveToNext());

                if (result) {
                    forecast.setHourlyForecasts(hourlyWeathers);
                }
            }

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Fills the start of the current day when daily slot 0 is empty but slot 1 is not. The first
     * known hour among hourly slots 0 to 12 is copied backwards down to slot 0, and a daily entry
     * for slot 0 is built from that hour and from slot 1 moved back one day. Callers run this only
     * after readDailyWeathers returned true, so the daily array is set.
     */
    private static void fillMissingHours(WeatherForecast forecast) {
        DailyWeather[] dailyForecasts = forecast.getDailyForecasts();
        if (dailyForecasts.length < 2) {
            return;
        }

        // Slot 0 must be empty and slot 1 filled; slot 1 supplies the derived day's date and its
        // sun and moon times.
        DailyWeather dailyForecast = dailyForecasts[0];
        if (dailyForecast != null) {
            return;
        }

        dailyForecast = dailyForecasts[1];
        if (dailyForecast == null) {
            return;
        }

        HourlyWeather[] hourlyForecasts = forecast.getHourlyForecasts();
        if (hourlyForecasts == null) {
            return;
        }
        int i;
        int j;
        int len = hourlyForecasts.length;
        HourlyWeather h0;
        int h0pos;
        int pos;
        HourlyWeather hourlyForecast;

        //searching first hourly forecast
        h0pos = -1;
        h0 = null;
        i = 0;
        while (i < len) {
            // Only slots 0 through 12 are searched, so a first known hour after slot 12, or one
            // already in slot 0, leaves everything unchanged.
            if (i > 12) {
                break;
            }

            hourlyForecast = hourlyForecasts[i];
            if (hourlyForecast != null) {
                h0pos = i;
                h0 = hourlyForecast;
                break;
            }

            i++;
        }

        // copies the first known hour backwards and derives the missing first day from it
        if (h0 != null && h0pos > 0) {
            pos = h0pos - 1;
            j = 0;
            // j counts down with i, so each copy is one hour earlier than the slot after it.
            // Example: a first known hour in slot 3 at time T gives pos 2, and slots 2, 1 and 0
            // get T-1h, T-2h and T-3h.
            for (i = pos; i >= 0; i--) {
                j--;
                hourlyForecasts[i] = new HourlyWeather()
                        .setCloudiness(h0.getCloudiness())
                        .setHumidity(h0.getHumidity())
                        .setPrecipitation(h0.getPrecipitation())
                        .setConditionCode(h0.getConditionCode())
                        .setTemp(h0.getTemp())
                        .setWindSpeed(h0.getWindSpeed())
                        .setTime(DateMath.addHours(h0.getTime(), j));
            }

            // The derived day takes both its min and max temperature from the single hour h0. Its
            // precipitation is h0's value times the number of filled slots, cast to short (three
            // times in the example above). Its date and its sun and moon times are slot 1's values
            // moved back one day, or 1440 minutes.
            dailyForecasts[0] = new DailyWeather()
                    .setCloudiness(h0.getCloudiness())
                    .setHumidity(h0.getHumidity())
                    .setPrecipitation((short) ((pos + 1) * h0.getPrecipitation()))
                    .setConditionCode(h0.getConditionCode())
                    .setMaxTemp(h0.getTemp())
                    .setMinTemp(h0.getTemp())
                    .setWindSpeed(h0.getWindSpeed())
                    .setSunrise(DateMath.addMinutes(dailyForecast.getSunrise(), -1440))
                    .setSunset(DateMath.addMinutes(dailyForecast.getSunset(), -1440))
                    .setMoonrise(DateMath.addMinutes(dailyForecast.getMoonrise(), -1440))
                    .setMoonset(DateMath.addMinutes(dailyForecast.getMoonset(), -1440))
                    .setDate(DateMath.addDays(dailyForecast.getDate(), -1L));
        }
    }

}//end of WeatherStore
