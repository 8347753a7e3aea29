/*
 * Checked exception that ForecastXmlHandler.parse throws, wrapping any failure while reading a
 * forecast stream together with its message.
 */
package com.garronex.aiowidgets.location.weather;

/**
 * Parsing exception for weather services downloads.
 */
final class WeatherParseException extends Exception {
    protected WeatherParseException() {
    }

    WeatherParseException(String message,
                                 Throwable cause) {
        super(message, cause);
    }
}
