package com.garronex.aiowidgets.location.weather;

import android.content.Context;
import android.util.SparseIntArray;

import java.util.ArrayList;

import com.garronex.aiowidgets.time.DateLongConverter;
import com.garronex.aiowidgets.time.DateMath;

/**
 * Utility class to combine newest HourlyWeather forecasts
 * with previously existing datasets.<br /><br />
 * The class can work only with forecasts having <b>exact</b> observation times.<br />
 * It will process DailyWeather and MoonPhase objects as well.
 */
public final class WeatherForecastHelper {

    public static int resolveIcon(Context context, WeatherForecast forecast) {
        return ForecastLoader.loadForecast(context, forecast);
    }

    /**
     * Merges hourly and daily weather instances with existing forecast data.<br />
     * If <i>next.getObservedAt()</i> differs from
     * <i>last.getObservedAt()</i>, the merge will not succeed.
     * @param last newest previous forecast data
     * @param next newest forecast data to be merged into previous
     * @return <i>true</i> if all merge steps succeeded<br />
     * <i>false</i> if the next instance had to be discarded.
     */
    public static boolean mergeForecasts(WeatherForecast last, WeatherForecast next) {
        if (last.getObservedAt() != next.getObservedAt()) {
            return false;
        }
        // Evaluation stops at the first failing step. Gaps in next's hours are filled before the
        // daily summary reads them.
        return mergeMoonPhases(last.getMoonPhases(), next.getMoonPhases())
            && fillHourlyGaps(last, next)
            && aggregateDaily(next);
    }

    private static boolean aggregateDaily(WeatherForecast next) {
        DailyWeather[] daily = next.getDailyForecasts();
        if (daily == null || daily.length <= 0) {
            return false;
        }
        HourlyWeather[] hours = next.getHourlyForecasts();
        if (hours == null || hours.length <= 0) {
            return false;
        }
        // Hour indices count from observedAt, e.g. a day starting 30 hours later covers indices
        // 30..53.
        long baseTime = DateLongConverter.scaleToMinutes(next.getObservedAt());
        for (DailyWeather dayEntry : daily) {
            // hour index of the start of the day
            long hp = DateLongConverter.scaleToMinutes(dayEntry.getDate());
            int startIndex = DateMath.hoursBetween(baseTime, hp);
            summarizeDay(dayEntry, hours, startIndex, startIndex + 23);
        }
        return true;
    }

    /**
     * Short.MIN_VALUE marks a missing value. Null hours and indices past the array are skipped.
     */
    private static void summarizeDay(DailyWeather day, HourlyWeather[] hours, int start, int end) {
        // a cache for average symbol computation
        int len = hours.length;
        // One condition code per hour of day. 0 means no symbol there.
        short[] symbols = new short[24];
        short temp;
        short min = Short.MIN_VALUE;
        short max = Short.MIN_VALUE;
        int wind = 0; // sum of all wind speeds
        int windLen = 0;

        int humid = 0; // sum of all humidity values
        int humidLen = 0;

        int cloud = 0;
        int cloudLen = 0;

        int precip = 0;

        for (int i = start; i <= end; i++) {
            if (i >= len) {
                continue;
            }
            HourlyWeather hour = hours[i];
            if (hour == null) {
                continue;
            }
            temp = hour.getTemp();
            if (temp != Short.MIN_VALUE) {
                if (min == Short.MIN_VALUE || temp < min) {
                    min = temp;
                }
                if (max == Short.MIN_VALUE || temp > max) {
                    max = temp;
                }
            }
            temp = hour.getWindSpeed();
            if (temp != Short.MIN_VALUE) {
                windLen++;
                wind = wind + temp;
            }

            temp = hour.getHumidity();
            if (temp != Short.MIN_VALUE) {
                humidLen++;
                humid = humid + temp;
            }

            temp = hour.getCloudiness();
            if (temp != Short.MIN_VALUE) {
                cloudLen++;
                cloud = cloud + temp;
            }

            temp = hour.getPrecipitation();
            precip = temp != Short.MIN_VALUE
                ? precip + temp
                : precip;

            int hourIndex = DateMath.minuteOf(hour.getTime());
            if (hourIndex >= 0 && hourIndex < 24) {
                symbols[hourIndex] = hour.getConditionCode();
            }
        }
        // update entry
        if (min != Short.MIN_VALUE) {
            day.setMinTemp(min);
        }
        if (max != Short.MIN_VALUE) {
            day.setMaxTemp(max);
        }
        if (windLen > 0) {
            day.setWindSpeed((short)(wind / windLen));
        }
        if (humidLen > 0) {
            day.setHumidity((short)(humid / humidLen));
        }
        if (cloudLen > 0) {
            day.setCloudiness((short)(cloud / cloudLen));
        }
        // Precipitation values are summed, not averaged, and capped at Short.MAX_VALUE so the short
        // cast cannot wrap.
        day.setPrecipitation((short)(precip > Short.MAX_VALUE ? Short.MAX_VALUE : precip));

        temp = dominantSymbol(symbols);
        if (temp != 0) {
            day.setConditionCode(temp);
        }
    }

    /**
     * The gap is the run of leading slots that are null or lack a positive condition code. Returns
     * false when next has no hours or none with a condition.
     */
    private static boolean fillHourlyGaps(WeatherForecast last, WeatherForecast next) {
        // leading hours of the new forecast without a condition
        // are filled with previous info
        HourlyWeather[] current = next.getHourlyForecasts();
        if (current == null) {
            return false;
        }
        int length = current.length;
        if (length == 0) {
            return false;
        }
        ArrayList<Integer> noInfoPositions = new ArrayList<>();
        try {
            int i = 0;
            while (i < length) {
                HourlyWeather instance = current[i];
                if (instance != null && instance.getConditionCode() > 0) {
                    // first hour with data ends the gap
                    break;
                }
                noInfoPositions.add(i++);
            }
            if (noInfoPositions.size() <= 0) {
                // no gap to fill
                return true;
            }
            // without any hour holding data there is nothing to copy from
            if (noInfoPositions.size() >= length) {
                return false;
            }
            HourlyWeather[] last_forecast = last.getHourlyForecasts();
            if (last_forecast == null || last_forecast.length <= 0) {
                // as no previous data is given, the first valid hour
                // is copied over the gap before it
                i = noInfoPositions.size();
                HourlyWeather first = current[i];
                if (first == null) {
                    return false;
                }
                for (int y = 0; y < i; y++) {
                    HourlyWeather item = new HourlyWeather();
                    item.setCloudiness(first.getCloudiness());
                    item.setHumidity(first.getHumidity());
                    item.setPrecipitation(first.getPrecipitation());
                    item.setConditionCode(first.getConditionCode());
                    item.setTemp(first.getTemp());
                    item.setWindSpeed(first.getWindSpeed());
                    // Copies are dated backwards, e.g. with the first valid hour at index 3, slots
                    // 0..2 get its time minus 3, 2 and 1 hours.
                    item.setTime(DateMath.addHours(first.getTime(), y - i));
                    current[y] = item;
                }
                return true;
            }
            // fill the gaps from the previous forecast
            int index = last_forecast.length - 1;
            for (int missing_index: noInfoPositions) {
                if (missing_index <= index) {
                    // Same index means the same hour because mergeForecasts requires equal
                    // observation times. The previous instances are shared, not copied.
                    current[missing_index] = last_forecast[missing_index];
                }
            }
        } finally {
            noInfoPositions.clear();
        }
        return true;
    }

    /**
     * Only next[0] is merged. Returns false only when next has no first entry.
     */
    private static boolean mergeMoonPhases(MoonPhase[] previous, MoonPhase[] next) {
        if (next == null || next.length <= 0) {
            return false;
        }
        MoonPhase update = next[0];
        if (update == null) {
            return false;
        }
        if (previous == null) {
            // there is no previous data to merge into
            return true;
        }
        long stamp = update.getTime();
        // Scans from the last entry and stops at the first one at least 14 days older than the
        // update.
        for (int i = previous.length - 1; i >= 0; i--) {
            MoonPhase current = previous[i];
            if (current == null) {
                continue;
            }
            long entryStamp = current.getTime();
            // previous entries older than 14 days are not merged
            if (DateMath.addDays(entryStamp, 14L) <= stamp) {
                return true;
            }
            // the same phase started earlier keeps its start time
            if (stamp >= entryStamp && update.getPhase() == current.getPhase()) {
                update.setTime(entryStamp);
                return true;
            }
        }
        return true;
    }

    /**
     * Hours 12..18 count 5 and the other hours 3, e.g. symbol 3 at 8..11 (12) beats symbol 9 at
     * 12..13 (10). Returns 0 when no hour has a positive symbol.
     */
    private static short dominantSymbol(short[] symbols) {
        int end = 23;
        int start = 0;
        // daytime hours are preferred, the whole day is used
        // only if there is no symbol between 8 and 20
        SparseIntArray counter = new SparseIntArray();
        try {
            for (int cursor = 8; cursor <= 20; cursor++) {
                if (symbols[cursor] > 0) {
                    start = 8;
                    end = 20;
                    break;
                }
            }

            for (int i = start; i <= end; i++) {
                int impact;
                if (i >= 12 && i <= 18) {
                    // afternoon hours weigh more
                    impact = 5;
                } else {
                    impact = 3;
                }
                short symbol = symbols[i];
                if (symbol <= 0) {
                    // empty or negative values are dropped
                    continue;
                }
                int hits = counter.get(symbol, 0);
                if (symbol == 15) {
                    // symbol 15 only counts once per hour
                    counter.put(symbol, hits + 1);
                } else {
                    // regular sequence
                    counter.put(symbol, hits + impact);
                }
            }
            int l = counter.size();
            if (l > 0) {
                int majorCounter = 0;
                short majorId = 0;
                for (int i = 0; i < l; i++) {
                    int value = counter.valueAt(i);
                    if (value <= 0) {
                        continue;
                    }
                    // on equal counts the later symbol wins
                    if (value >= majorCounter) {
                        majorId = (short)counter.keyAt(i);
                        majorCounter = value;
                    }
                }
                return majorId;
            }
        } finally {
            counter.clear();
        }
        return 0;
    }
}
