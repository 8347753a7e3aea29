/*
 * Picks a SimpleDateFormat pattern from the trimmed text's length, parses strictly and wraps the
 * result in a Calendar.
 */
package com.garronex.aiowidgets.util.xml;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the ISO-8601 dates of the met.no documents: "2014-03-10T12:00:00Z" (a "+01:00" offset or
 * no zone also pass) and plain days such as "2014-03-10". Text without a zone is read in the given
 * zone. The Calendar is returned in that zone, so its fields give the local date and hour.
 */
public final class DateParser {

    public static Calendar parse(String text) {
        // Text without a zone is read as GMT.
        return parse(text, TimeZone.getTimeZone("GMT"));
    }

    public static Calendar parse(String text, TimeZone timeZone) {
        String value = text.trim();
        String pattern = "yyyy-MM-dd";
        // Ten characters or fewer, such as "2014-03-10", take the date pattern and give midnight
        // in the zone.
        if (value.length() > 10) {
            // "Z" becomes an explicit offset so one pattern reads every form.
            if (value.endsWith("Z") || value.endsWith("z")) {
                value = value.substring(0, value.length() - 1) + "+00:00";
            }
            // "2014-03-10T12:00:00+00:00" has 25 characters and takes the offset pattern;
            // "2014-03-10T12:00:00" has 19 and is read in timeZone.
            pattern = value.length() > 19 ? "yyyy-MM-dd'T'HH:mm:ssXXX" : "yyyy-MM-dd'T'HH:mm:ss";
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(timeZone);
        // Strict parsing rejects out-of-range fields such as month 13. A failure leaves date null
        // and raises IllegalArgumentException.
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        java.util.Date date = format.parse(value, position);
        if (date == null) {
            throw new IllegalArgumentException("Invalid date: " + text);
        }
        Calendar result = Calendar.getInstance(timeZone, Locale.US);
        result.setTime(date);
        return result;
    }
}
