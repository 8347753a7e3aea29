package com.garronex.aiowidgets.weather.format;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.location.weather.MoonPhase;
import com.garronex.aiowidgets.time.DateLongConverter;

import java.util.TimeZone;

/**
 * Picks the moon phase in effect at a given time from a list of timed phase entries, and maps
 * phase codes 1 to 8 to string and drawable resource ids. Code 0 and any unlisted code map to
 * resource id 0.
 */
public final class MoonPhaseHelper {
    /**
     * Returns the phase of the last entry that started no later than the given time, or 0 if there is none.
     */
    public static short getMoonPhaseAt(final MoonPhase[] moonPhases, final long timePeriod, final TimeZone timeZone) {
        // 0 is the "no phase" result, and both resource lookups below also turn it into 0.
        short moonPhase = 0;

        if (moonPhases != null && moonPhases.length > 0) {
            // The loop stops at the first entry later than timePeriod, so the result is the latest
            // started phase only when the array is in ascending time order. Null entries are
            // skipped.
            for (final MoonPhase phase : moonPhases) {
                if (phase != null) {
                    // Each phase time is converted through DateLongConverter with the given time
                    // zone and then compared in milliseconds.
                    final long phaseTime = DateLongConverter.toCalendarDate(phase.getTime(), timeZone).getTimeInMillis();

                    if (phaseTime > timePeriod) {
                        break;
                    }

                    moonPhase = phase.getPhase();
                }
            }
        }

        return moonPhase;
    }

    /**
     * Codes run from 1 (full) through 2–4 (waxing gibbous, first quarter, waxing crescent) to 5
     * (new), then 6–8 (waning crescent, third quarter, waning gibbous).
     */
    public static int getMoonPhaseNameRes(final short moonPhase) {
        int resId = 0;

        switch (moonPhase) {
            case 5: {
                resId = R.string.info_weaz_fcast_moonphase_new;
            }
            break;

            case 4: {
                resId = R.string.info_weaz_fcast_moonphase_waxing_crescent;
            }
            break;

            case 3: {
                resId = R.string.info_weaz_fcast_moonphase_first_quarter;
            }
            break;

            case 2: {
                resId = R.string.info_weaz_fcast_moonphase_waxing_gibbous;
            }
            break;

            case 1: {
                resId = R.string.info_weaz_fcast_moonphase_full;
            }
            break;

            case 8: {
                resId = R.string.info_weaz_fcast_moonphase_waning_gibbous;
            }
            break;

            case 7: {
                resId = R.string.info_weaz_fcast_moonphase_third_quarter;
            }
            break;

            case 6: {
                resId = R.string.info_weaz_fcast_moonphase_waning_crescent;
            }
            break;

            default:
                break;
        }

        return resId;
    }

    /**
     * black selects the "reduced" drawable set. Both sets use the same code-to-phase mapping as
     * getMoonPhaseNameRes.
     */
    public static int getMoonPhaseIconRes(final short moonPhase, final boolean black) {
        int resId = 0;

        switch (moonPhase) {
            case 5: {
                resId = (black ? R.drawable.weather_reduced_big_moon_new : R.drawable.weather_big_moon_new);
            }
            break;

            case 4: {
                resId = (black ? R.drawable.weather_reduced_big_moon_xc : R.drawable.weather_big_moon_xc);
            }
            break;

            case 3: {
                resId = (black ? R.drawable.weather_reduced_big_moon_fq : R.drawable.weather_big_moon_fq);
            }
            break;

            case 2: {
                resId = (black ? R.drawable.weather_reduced_big_moon_xg : R.drawable.weather_big_moon_xg);
            }
            break;

            case 1: {
                resId = (black ? R.drawable.weather_reduced_big_moon_full : R.drawable.weather_big_moon_full);
            }
            break;

            case 8: {
                resId = (black ? R.drawable.weather_reduced_big_moon_ng : R.drawable.weather_big_moon_ng);
            }
            break;

            case 7: {
                resId = (black ? R.drawable.weather_reduced_big_moon_tq : R.drawable.weather_big_moon_tq);
            }
            break;

            case 6: {
                resId = (black ? R.drawable.weather_reduced_big_moon_nc : R.drawable.weather_big_moon_nc);
            }
            break;

            default:
                break;
        }

        return resId;
    }
}
