/*
 * Turns stored weather values into display strings with unit suffixes from resources. Values are
 * shorts in tenths: tenths of °C, m/s, percent and millimetres. Conversions such as °F, km/h, mph
 * and inches keep that tenths scale. The formatTenths or splitTenths helpers then render one
 * decimal place, while the Whole variants round to an integer. For temperature and precipitation,
 * unit code 1 selects the imperial unit. For speed, 1 means km/h and 2 means mph. Any other code
 * keeps the metric base unit.
 */
package com.garronex.aiowidgets.weather.format;

import android.content.res.Resources;

import com.garronex.aiowidgets.R;

import java.util.Locale;

public final class WeatherValueFormatter {
    /**
     * Example: 456 (45.6 %) rounds to "46" followed by a space and the percent string.
     */
    public static String formatPercentWhole(final Resources resources, final short percentTenths) {
        return formatWhole(percentTenths) + ' ' +
                resources.getString(R.string.percent);
    }

    public static String formatPercent(final Resources resources, final short percentTenths) {
        return formatTenths(percentTenths) + ' ' +
                resources.getString(R.string.percent);
    }

    /**
     * Any temperatureUnits value other than 1 leaves the value in Celsius.
     */
    public static String formatTempWhole(final Resources resources, short temp, final int temperatureUnits) {
        if (temperatureUnits == 1) {
            temp = celsiusToFahrenheit(temp);
            return formatWhole(temp) + resources.getString(R.string.degree);
        }

        return formatWhole(temp) + resources.getString(R.string.degree);
    }

    public static String formatTemp(final Resources resources, short temp, final int temperatureUnits) {
        if (temperatureUnits == 1) {
            temp = celsiusToFahrenheit(temp);

            return formatTenths(temp) + resources.getString(R.string.degree);
        }

        return formatTenths(temp) + resources.getString(R.string.degree);
    }

    /**
     * Returns {whole, tenth digit}, with null as the second element when the tenth is zero.
     */
    public static String[] splitTempParts(short temp, final int temperatureUnits) {
        if (temperatureUnits == 1) {
            temp = celsiusToFahrenheit(temp);

            return splitTenths(temp);
        }

        return splitTenths(temp);
    }

    /**
     * Example: 50 tenths of m/s with unit 1 becomes 180 tenths of km/h, shown as "18 " plus the
     * km/h string.
     */
    public static String formatWindSpeedWhole(final Resources resources, short speedMps, final int speedUnits) {
        switch (speedUnits) {
            case 1: {
                speedMps = msToKmh(speedMps);

                return formatWhole(speedMps) + ' ' +
                        resources.getString(R.string.kilometers_per_hour);
            }
            case 2: {
                speedMps = msToMph(speedMps);

                return formatWhole(speedMps) + ' ' +
                        resources.getString(R.string.miles_per_hour);
            }
            default:
                return formatWhole(speedMps) + ' ' +
                        resources.getString(R.string.meters_per_second);
        }
    }

    public static String formatWindSpeed(final Resources resources, short speedMps, final int speedUnits) {
        switch (speedUnits) {
            case 1: {
                speedMps = msToKmh(speedMps);

                return formatTenths(speedMps) + ' ' +
                        resources.getString(R.string.kilometers_per_hour);
            }
            case 2: {
                speedMps = msToMph(speedMps);

                return formatTenths(speedMps) + ' ' +
                        resources.getString(R.string.miles_per_hour);
            }
            default:
                return formatTenths(speedMps) + ' ' +
                        resources.getString(R.string.meters_per_second);
        }
    }

    /**
     * Apparent temperature (wind chill or heat index).
     *
     * @param tempTenths     temperature in tenths of degrees Celsius (°C×10)
     * @param speedTenths    wind speed in tenths of meters per second (m/s×10)
     * @param humidityTenths relative humidity in tenths of percent (%×10)
     * @return formatted string representing apparent temperature
     */
    public static String formatFeelsLike(final Resources resources,
                                         final short tempTenths,
                                         final short speedTenths,
                                         final short humidityTenths,
                                         final int temperatureUnits) {
        // The apparent temperature is computed in tenths of °C first and converted only
        // afterwards.
        if (temperatureUnits == 1) {
            final short tempFahrenheit = celsiusToFahrenheit(computeApparentTemp(tempTenths, speedTenths, humidityTenths));

            return formatTenths(tempFahrenheit) + resources.getString(R.string.degree);
        }

        return formatTenths(computeApparentTemp(tempTenths, speedTenths, humidityTenths)) + resources.getString(R.string.degree);
    }

    public static String formatPrecipitation(final Resources resources, short precipitation, final int precipUnits) {
        if (precipUnits == 1) {
            precipitation = mmToInches(precipitation);

            return formatTenths(precipitation) + ' ' +
                    resources.getString(R.string.inches);
        }

        return formatTenths(precipitation) + ' ' +
                resources.getString(R.string.millimeters);
    }

    /**
     * The cast truncates toward zero instead of rounding. Example: 127 (12.7 mm) / 25.4 = 5.0,
     * i.e. 0.5 in, and 126 gives 4.96, which becomes 4 (0.4 in).
     */
    private static short mmToInches(final short millimetersTenths) {
        double value = millimetersTenths / 25.4d;

        return (short) value;
    }

    /**
     * Applies wind chill from −50 °C up to but not including 10 °C, and a Fahrenheit heat-index
     * formula from 26.67 °C. Outside those ranges, and for negative wind speed in the cold range,
     * the input tenths are returned unchanged. Example: 0 °C with 50 tenths of m/s means 18 km/h;
     * 18^0.16 ≈ 1.588, giving (−11.37·1.588 + 13.12)·10 ≈ −49, so −4.9 °C.
     */
    private static short computeApparentTemp(final short tempTenths, final short speedTenths, final short humidityTenths) {
        double currentTemp = tempTenths / 10.0d;
        final double windSpeed = (speedTenths * 3.6d) / 10.0d;
        final double humidity = humidityTenths / 10.0d;

        double result = tempTenths;

        if (currentTemp >= -50.0d && currentTemp < 10.0d) {
            if (windSpeed > 4.8d && windSpeed <= 177.0d) {
                // wind chill index, wind speed in km/h
                result = ((currentTemp * 0.3965d - 11.37d) * Math.pow(windSpeed, 0.16d) + (13.12d + 0.6215d * currentTemp)) * 10.0d;
            } else if (windSpeed >= 0.0d && windSpeed <= 4.8d) {
                // chill index for light wind
                result = (currentTemp + windSpeed * (0.2d * (0.1345d * currentTemp - 1.59d))) * 10.0d;
            }
        } else if (currentTemp >= 26.67d && humidityTenths > 40.0d) {
            // heat index, computed in degrees Fahrenheit
            currentTemp = currentTemp * 9.0d / 5.0d + 32.0d;
            final double heatIndex =
                    currentTemp * currentTemp * (humidity * humidity) * -0.00000199d +
                            (-42.379d + 2.04901523d * currentTemp + 10.14333127d * humidity -
                                    0.22475541d * (currentTemp * humidity) -
                                    0.00683783d * (currentTemp * currentTemp) -
                                    0.05481717d * (humidity * humidity) +
                                    0.00122874d * (currentTemp * currentTemp * humidity) +
                                    0.00085282d * (humidity * humidity * currentTemp));

            // back to tenths of degrees Celsius
            result = (heatIndex - 32.0d) * 50.0d / 9.0d;
        }

        // Rounding to the nearest tenth happens here, once, after the whole formula.
        return (short) Math.round(result);
    }

    private static short msToKmh(final short speedTenths) {
        // Kilometers per hour = Meters per second * 3.6
        final double value = (speedTenths * 3.6d);

        return (short) Math.round(value);
    }

    /**
     * Example: 100 tenths (10 m/s) × 3600 / 1609.344 ≈ 223.7, rounded to 224, shown as 22.4 mph.
     */
    private static short msToMph(final short speedTenths) {
        final double value = (speedTenths * 3600d / 1609.344d);

        return (short) Math.round(value);
    }

    /**
     * Example: 250 (25.0 °C) gives 250·9/5 + 320 = 770, i.e. 77.0 °F. The 320 is 32 °F expressed
     * in tenths.
     */
    private static short celsiusToFahrenheit(final short tempTenths) {
        // tenths of degrees Celsius to tenths of degrees Fahrenheit
        return (short) Math.round(tempTenths * 9d / 5d + 320d);
    }

    /**
     * The remainder takes the sign of the input. Example: 123 gives {"12","3"}, 120 gives {"12",
     * null}, and −5 gives {"-0","5"}, because a whole part of 0 would otherwise lose the minus
     * sign.
     */
    private static String[] splitTenths(final short tenths) {
        final short tenth = (short) (tenths % 10F);
        final short whole = (short) ((tenths - tenth) / 10F);

        if (tenth != 0) {
            return new String[]{(tenths < 0 && whole == 0 ? "-0" : Short.toString(whole)), Integer.toString(Math.abs(tenth))};
        }

        return new String[]{Short.toString(whole), null};
    }

    /**
     * Example: 120 becomes "12", 123 becomes "12.3", and 1005 (100.5) falls outside ±100 and is
     * rounded with %d to "101". Locale.US keeps the decimal point independent of the device
     * locale.
     */
    private static String formatTenths(final short tenths) {
        final float whole = tenths / 10F;
        final short tenth = (short) (tenths % 10F);
        String format;

        if (tenth == 0) {
            format = "%.0f";
        } else if (whole > -100F && whole < 100F) {
            format = "%.1f";
        } else {
            format = "%d";
        }

        return String.format(Locale.US, format, (format.equals("%d") ? (Object) Math.round(whole) : (Object) whole));
    }

    /**
     * Math.round rounds halves upward, so 25 becomes "3" but −25 becomes "-2".
     */
    private static String formatWhole(final short tenths) {
        return String.format(Locale.US, "%d", Math.round(tenths / 10F));
    }
}
