/*
 * Public static wrapper that forwards a context and forecast to ForecastLoader.loadForecast and
 * returns its status code unchanged.
 */
package com.garronex.aiowidgets.location.weather;

import android.content.Context;

/** Test helper: a forecast fetched by the app's ForecastLoader (from the met.no stand-in the proxy points at). */
public final class StandInForecasts {
    public static int load(Context context, WeatherForecast forecast) {
        return ForecastLoader.loadForecast(context, forecast);
    }
}
