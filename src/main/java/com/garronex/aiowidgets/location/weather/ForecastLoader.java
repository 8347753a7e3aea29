/*
 * Downloads a location weather forecast, then sun and moon data for the same coordinates, and
 * parses both responses into one WeatherForecast. loadForecast builds the two request URLs, and
 * downloadAndParse fetches each one to a cache file and feeds it to the matching XML handler. The
 * astronomical request is made only after the weather step returns 1. The returned int is a status
 * code: 1 success, 2 no network connection, 3 bad URL, 4 nothing downloaded or file missing, 5
 * parse failure.
 */
package com.garronex.aiowidgets.location.weather;

import android.content.Context;

import com.garronex.aiowidgets.network.ConnectivityState;
import com.garronex.aiowidgets.network.HttpFetcher;
import com.garronex.aiowidgets.time.DateLongConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

final class ForecastLoader {
    /** Load forecast and then astronomical data */
    public static int loadForecast(final Context context, final WeatherForecast forecast) {
        final Locale US            = Locale.US;
        final String userAgent     = com.garronex.aiowidgets.network.HttpFetcher.getUserAgent(context);
        final TimeZone timeZone    = com.garronex.aiowidgets.time.TimeZones.parseZone(forecast.getTimeZone());
        // Returned unchanged when no network connection is reported.
        int            parseResult = 2;

        try {
            if (ConnectivityState.isNetworkConnected(context)) {
                // Coordinates are formatted to three decimals with Locale.US, so the decimal
                // separator is always a dot.
                final URL weazUrl         = new URL(String.format(US, WEATHER_URL_FORMAT, forecast.getLatitude(), forecast.getLongitude()));
                boolean   snowmenOnParade = true;

                parseResult = downloadAndParse(context, weazUrl, forecast, userAgent, snowmenOnParade);

                if (parseResult == 1) {
                    SimpleDateFormat astroFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US );
                    astroFormat.setTimeZone(timeZone);

                    Calendar cal = DateLongConverter.toCalendarDate(forecast.getObservedAt(), timeZone);
                    // The requested range starts one day before the observed day; adding 28 to
                    // that start ends it 27 days after, so an observed day D gives from=D-1 and
                    // to=D+27.
                    cal.add(Calendar.DAY_OF_MONTH, -1);
                    String startDay = astroFormat.format(cal.getTime() );
                    cal.add(Calendar.DAY_OF_MONTH, 28);
                    String astroUrl = String.format(US, ASTRODATA_URL_FORMAT, forecast.getLatitude(), forecast.getLongitude(), startDay, astroFormat.format(cal.getTime()));
                    snowmenOnParade = false;
                    // The astronomical step's code replaces the weather step's, so a failure here
                    // is what gets reported, even though the weather data was already parsed.
                    parseResult = downloadAndParse(context, new URL(astroUrl), forecast, userAgent, snowmenOnParade);
                }
            }
        }
        catch (MalformedURLException mfurlex) {
            parseResult = 3;
        }

        return parseResult;
    }

    /** Download and parse remote XML document */
    private static int downloadAndParse(final Context context, final URL url, final WeatherForecast forecast, final String userAgent, boolean weatherOrSnowmen) {
        // Stays 4 when download returns null.
        int          parseResult   = 4;
        File         cacheFile     = null;
        FileInputStream inStream = null;

        try {
            if (weatherOrSnowmen) {
                // The cache name combines the data kind with the forecast's update time, so the
                // weather and astronomical downloads get different names.
                cacheFile = HttpFetcher.download(context, url, userAgent, String.format("WEAZ-%d", forecast.getUpdatedAt()), forecast.getEndsAt());
            }
            else {
                cacheFile = HttpFetcher.download(context, url, userAgent, String.format("MOON-%d", forecast.getUpdatedAt()), forecast.getEndsAt());
            }

            if (cacheFile != null) {
                inStream    = new FileInputStream(cacheFile);

                if (weatherOrSnowmen) {
                    ForecastXmlHandler.parse(inStream, forecast);
                } else {
                    AstroDataHandler.parse(inStream, forecast);
                }

                // Reached only when the handler returned without throwing.
                parseResult = 1;
            }
        }
        catch (WeatherParseException wex) {
            parseResult = 5;
        }
        catch (FileNotFoundException fnfex) {
            parseResult = 4;
        }
        finally {
            // Runs on every path: it closes the stream and removes the downloaded file, and if
            // deletion fails the file is queued for removal when the VM exits.
            if (inStream != null) {
                try { inStream.close(); }
                catch (IOException ex) { }
            }

            if (cacheFile != null && !cacheFile.delete()) {
                cacheFile.deleteOnExit();
            }
        }

        return parseResult;
    }

    //region Constants
    private static final String ASTRODATA_URL_FORMAT   = "http://api.met.no/weatherapi/sunrise/1.0/?lat=%1$.3f;lon=%2$.3f;from=%3$s;to=%4$s";
    private static final String WEATHER_URL_FORMAT     = "http://api.met.no/weatherapi/locationforecast/1.9/?lat=%1$.3f;lon=%2$.3f";
    //endregion
}
