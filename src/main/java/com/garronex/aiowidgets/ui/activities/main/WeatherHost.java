package com.garronex.aiowidgets.ui.activities.main;

import com.garronex.aiowidgets.location.weather.WeatherForecast;

/**
 * Defines the contract for fragments showing weather forecasts
 */
public interface WeatherHost {

    /**
     * Called when the service reports a status for the displayed location
     */
    void onStatusReported();

    /**
     * Tells the host fragment it should update its contents with the given forecast
     *
     * @param result        The forecast to show
     * @param cached        The flag delivered along with the forecast
     * @param sameLocation  True if the forecast is loaded for the same location that was
     *                      already displayed in the page
     */
    void showForecast(WeatherForecast result, boolean cached, boolean sameLocation);

    /**
     * Called when a new forecast has been requested for the displayed location
     */
    void onReloadRequested();
}
