/*
 * Turns a numeric weather code into Android resource ids: a status string through
 * getStatusStringRes and a drawable through getIconRes. Both are switch lookups over the same set
 * of codes: 1–34, 40–50, 101–103, 105–108, 120, 121, 124–129 and 140–145. A code outside that set
 * gives R.string.empty or the plain fog drawable. getIconRes passes each code that has both a sun
 * and a moon picture to a private select*Icon helper, along with a reduced and a full sun
 * fallback; the helper returns a moon drawable instead when moonPhase is 1 to 8. No fields exist,
 * so calls share no state and need no particular order.
 */
package com.garronex.aiowidgets.weather.format;

import com.garronex.aiowidgets.R;

/**
 * Final class with only static methods and no fields. Every method is a stateless lookup from
 * small numbers to generated resource ids, so adding a code means adding a case to both public
 * methods to keep their key sets equal.
 */
public final class WeatherIconMapper {

    /**
     * Returns the R.string id for weather code key. isNight is read only for key 1. A key matched
     * by no case keeps the initial R.string.empty, for example 0, 35, 104, 115 or 122. Most 1xx
     * keys return the same string as the key 100 lower; 101 differs from 1 because it ignores
     * isNight. The text therefore never tells a 1xx code from its base code, unlike getIconRes,
     * which gives 1xx codes their winter drawables.
     */
    public static int getStatusStringRes(final short key, final boolean isNight) {
        // The switch has no default branch, so this initial value is what any unmatched key
        // returns; callers cannot tell an unknown key from a deliberate empty mapping.
        int resId = R.string.empty;
        switch (key) {
            // Key 1 is the only case that depends on isNight: getStatusStringRes(1, true) yields
            // sun_night and getStatusStringRes(1, false) yields sun_day.
            case 1:
                resId = isNight ? R.string.info_weaz_fcast_status_sun_night : R.string.info_weaz_fcast_status_sun_day;
                break;
            // Keys 16 and 101 always yield the night wording, whatever isNight says; in getIconRes
            // the same keys always give the winter sun drawable.
            case 16:
            case 101:
                resId = R.string.info_weaz_fcast_status_sun_night;
                break;
            // Three keys share the light-cloud text. getIconRes still splits them: 2 gets the
            // plain light-cloud fallback, while 17 and 102 get the winter one.
            case 2:
            case 102:
            case 17:
                resId = R.string.info_weaz_fcast_status_cloud_light;
                break;
            case 3:
            case 103:
                resId = R.string.info_weaz_fcast_status_cloud_partly;
                break;
            case 4:
                resId = R.string.info_weaz_fcast_status_cloud;
                break;
            // 18 joins 5 and 105 here, just as 17 joins 2 and 102 above and 19 joins 8 and 108
            // below. In getIconRes all three of these low codes take the winter drawables, like
            // the 1xx codes they share text with.
            case 5:
            case 105:
            case 18:
                resId = R.string.info_weaz_fcast_status_rain_light_sun;
                break;
            case 6:
            case 106:
                resId = R.string.info_weaz_fcast_status_rain_light_thunder_sun;
                break;
            case 7:
            case 107:
                resId = R.string.info_weaz_fcast_status_sleet_sun;
                break;
            case 8:
            case 108:
            case 19:
                resId = R.string.info_weaz_fcast_status_snow_sun;
                break;
            case 9:
                resId = R.string.info_weaz_fcast_status_rain_light;
                break;
            case 10:
                resId = R.string.info_weaz_fcast_status_rain;
                break;
            case 11:
                resId = R.string.info_weaz_fcast_status_rain_thunder;
                break;
            case 12:
                resId = R.string.info_weaz_fcast_status_sleet;
                break;
            case 13:
                resId = R.string.info_weaz_fcast_status_snow;
                break;
            case 14:
                resId = R.string.info_weaz_fcast_status_snow_thunder;
                break;
            // Fog has one key and no 1xx partner, so 115 falls through to R.string.empty here and
            // to the plain fog drawable in getIconRes.
            case 15:
                resId = R.string.info_weaz_fcast_status_fog;
                break;
            // Among 20–34, only 20, 21 and 24–29 have 1xx partners. 122, 123 and 130–134 match
            // nothing and return R.string.empty. The order of labels inside a case group does not
            // matter.
            case 120:
            case 20:
                resId = R.string.info_weaz_fcast_status_sleet_thunder_sun;
                break;
            case 21:
            case 121:
                resId = R.string.info_weaz_fcast_status_snow_thunder_sun;
                break;
            case 22:
                resId = R.string.info_weaz_fcast_status_rain_light_thunder;
                break;
            case 23:
                resId = R.string.info_weaz_fcast_status_sleet_thunder;
                break;
            case 24:
            case 124:
                resId = R.string.info_weaz_fcast_status_drizzle_thunder_sun;
                break;
            case 25:
            case 125:
                resId = R.string.info_weaz_fcast_status_rain_thunder_sun;
                break;
            case 26:
            case 126:
                resId = R.string.info_weaz_fcast_status_sleet_light_thunder_sun;
                break;
            // 27 and 127 get the sleet_heavy_thunder_sun string here, while getIconRes sends them
            // through selectSleetThunderIcon together with 20 and 120. Text and picture are
            // therefore grouped differently for these codes, and the same holds for 29/129 and
            // selectSnowThunderIcon.
            case 27:
            case 127:
                resId = R.string.info_weaz_fcast_status_sleet_heavy_thunder_sun;
                break;
            case 28:
            case 128:
                resId = R.string.info_weaz_fcast_status_snow_light_thunder_sun;
                break;
            case 29:
            case 129:
                resId = R.string.info_weaz_fcast_status_snow_heavy_thunder_sun;
                break;
            case 30:
                resId = R.string.info_weaz_fcast_status_drizzle_thunder;
                break;
            case 31:
                resId = R.string.info_weaz_fcast_status_sleet_light_thunder;
                break;
            case 32:
                resId = R.string.info_weaz_fcast_status_sleet_heavy_thunder;
                break;
            case 33:
                resId = R.string.info_weaz_fcast_status_snow_light_thunder;
                break;
            case 34:
                resId = R.string.info_weaz_fcast_status_snow_heavy_thunder;
                break;
            // 40–45 pair with 140–145 under one string each. 46–50 have no 1xx partner, so 146–150
            // return R.string.empty.
            case 40:
            case 140:
                resId = R.string.info_weaz_fcast_status_drizzle_sun;
                break;
            case 41:
            case 141:
                resId = R.string.info_weaz_fcast_status_rain_sun;
                break;
            case 42:
            case 142:
                resId = R.string.info_weaz_fcast_status_sleet_light_sun;
                break;
            case 43:
            case 143:
                resId = R.string.info_weaz_fcast_status_sleet_heavy_sun;
                break;
            case 44:
            case 144:
                resId = R.string.info_weaz_fcast_status_snow_light_sun;
                break;
            case 45:
            case 145:
                resId = R.string.info_weaz_fcast_status_snow_heavy_sun;
                break;
            case 46:
                resId = R.string.info_weaz_fcast_status_drizzle;
                break;
            case 47:
                resId = R.string.info_weaz_fcast_status_sleet_light;
                break;
            case 48:
                resId = R.string.info_weaz_fcast_status_sleet_heavy;
                break;
            case 49:
                resId = R.string.info_weaz_fcast_status_snow_light;
                break;
            case 50:
                resId = R.string.info_weaz_fcast_status_snow_heavy;
                break;
        }

        // A key is always answered with some id, never an exception; the fallback is the only sign
        // that a key was unknown.
        return resId;
    }

    /**
     * Returns an R.drawable id for weatherCode. In every branch, reduced chooses the wea_reduced_*
     * form of the drawable over the full one. There is no day/night flag: for codes routed to a
     * helper, a moonPhase of 1–8 produces a moon drawable and any other value produces the sun
     * fallback, so a caller wanting the daytime picture must pass a phase outside 1–8, such as 0.
     * Codes answered directly with a ternary ignore moonPhase.
     */
    public static int getIconRes(final short weatherCode, final short moonPhase, final boolean reduced) {
        switch (weatherCode) {
            // Code 1 passes no fallback pair because selectMoonIcon holds its own sun drawable:
            // getIconRes(1, 1, false) gives wea_moon_full and getIconRes(1, 0, true) gives
            // wea_reduced_sun.
            case 1:
                return selectMoonIcon(moonPhase, reduced);
            // Codes 2, 17 and 102 reach the same helper and differ only in the fallback arguments.
            // At phases 1–8 all three return the same moon drawable; only the daytime result shows
            // the winter variant for 17 and 102.
            case 2:
                return selectLightCloudsIcon(moonPhase, reduced, R.drawable.wea_reduced_light_clouds, R.drawable.wea_light_clouds);
            case 17:
            case 102:
                return selectLightCloudsIcon(moonPhase, reduced, R.drawable.wea_reduced_light_clouds_winter, R.drawable.wea_light_clouds_winter);
            case 3:
                return selectPartlyCloudsIcon(moonPhase, reduced, R.drawable.wea_reduced_partly_clouds, R.drawable.wea_partly_clouds);
            case 103:
                return selectPartlyCloudsIcon(moonPhase, reduced, R.drawable.wea_reduced_partly_clouds_winter, R.drawable.wea_partly_clouds_winter);
            // Code 4 has no sun or moon form and ignores moonPhase. The same is true of 9–14, 16,
            // 22, 23, 30–34, 46–50 and 101, which all return a fixed pair chosen only by reduced.
            case 4:
                return reduced ? R.drawable.wea_reduced_clouds : R.drawable.wea_clouds;
            case 5:
                return selectLightRainIcon(moonPhase, reduced, R.drawable.wea_reduced_light_rain_sun, R.drawable.wea_light_rain_sun);
            case 105:
                return selectLightRainIcon(moonPhase, reduced, R.drawable.wea_reduced_light_rain_sun_winter, R.drawable.wea_light_rain_sun_winter);
            // 18 has its own label but the same arguments as 105, so the two always return the
            // same drawable; 19 and 108 likewise match. Merging these labels would not change any
            // result.
            case 18:
                return selectLightRainIcon(moonPhase, reduced, R.drawable.wea_reduced_light_rain_sun_winter, R.drawable.wea_light_rain_sun_winter);
            case 6:
                return selectLightRainThunderIcon(moonPhase, reduced, R.drawable.wea_reduced_light_rain_thunder_sun, R.drawable.wea_light_rain_thunder_sun);
            case 106:
                return selectLightRainThunderIcon(moonPhase, reduced, R.drawable.wea_reduced_light_rain_thunder_sun_winter, R.drawable.wea_light_rain_thunder_sun_winter);
            case 7:
                return selectSleetIcon(moonPhase, reduced, R.drawable.wea_reduced_sleet_sun, R.drawable.wea_sleet_sun);
            case 107:
                return selectSleetIcon(moonPhase, reduced, R.drawable.wea_reduced_sleet_sun_winter, R.drawable.wea_sleet_sun_winter);
            case 8:
                return selectSnowIcon(moonPhase, reduced, R.drawable.wea_reduced_snow_sun, R.drawable.wea_snow_sun);
            case 108:
                return selectSnowIcon(moonPhase, reduced, R.drawable.wea_reduced_snow_sun_winter, R.drawable.wea_snow_sun_winter);
            case 19:
                return selectSnowIcon(moonPhase, reduced, R.drawable.wea_reduced_snow_sun_winter, R.drawable.wea_snow_sun_winter);
            // These direct returns give no moon variant: getIconRes(9, 3, false) and getIconRes(9,
            // 0, false) both return wea_light_rain.
            case 9:
                return reduced ? R.drawable.wea_reduced_light_rain : R.drawable.wea_light_rain;
            case 10:
                return reduced ? R.drawable.wea_reduced_rain : R.drawable.wea_rain;
            case 11:
                return reduced ? R.drawable.wea_reduced_rain_thunder : R.drawable.wea_rain_thunder;
            case 12:
                return reduced ? R.drawable.wea_reduced_sleet : R.drawable.wea_sleet;
            // 47 and 49 reuse the plain sleet and snow drawables of 12 and 13, and 32 and 34 reuse
            // those of 23 and 14. The icon set therefore has fewer distinct pictures than there
            // are status strings for the same codes.
            case 47:
                return reduced ? R.drawable.wea_reduced_sleet : R.drawable.wea_sleet;
            case 13:
                return reduced ? R.drawable.wea_reduced_snow : R.drawable.wea_snow;
            case 49:
                return reduced ? R.drawable.wea_reduced_snow : R.drawable.wea_snow;
            case 14:
                return reduced ? R.drawable.wea_reduced_snow_thunder : R.drawable.wea_snow_thunder;
            case 34:
                return reduced ? R.drawable.wea_reduced_snow_thunder : R.drawable.wea_snow_thunder;
            // Code 15 goes to selectFogIcon, whose daytime fallback is wea_fog_sun. The default
            // branch below returns wea_fog instead, so getIconRes(15, 0, false) and getIconRes(0,
            // 0, false) give different drawables.
            case 15:
                return selectFogIcon(moonPhase, reduced);
            // 16 and 101 return the winter sun drawable even when moonPhase is 1–8, unlike code 1,
            // which switches to a moon picture.
            case 16:
                return reduced ? R.drawable.wea_reduced_sun_winter : R.drawable.wea_sun_winter;
            case 101:
                return reduced ? R.drawable.wea_reduced_sun_winter : R.drawable.wea_sun_winter;
            case 20:
                return selectSleetThunderIcon(moonPhase, reduced, R.drawable.wea_reduced_sleet_thunder_sun, R.drawable.wea_sleet_thunder_sun);
            // 27 and 127 reuse the sleet-thunder helper of 20 and 120, with the same fallback
            // pairs. For any given phase and reduced flag, 20 and 27 return identical drawables.
            case 27:
                return selectSleetThunderIcon(moonPhase, reduced, R.drawable.wea_reduced_sleet_thunder_sun, R.drawable.wea_sleet_thunder_sun);
            case 120:
                return selectSleetThunderIcon(moonPhase, reduced, R.drawable.wea_reduced_sleet_thunder_sun_winter, R.drawable.wea_sleet_thunder_sun_winter);
            case 127:
                return selectSleetThunderIcon(moonPhase, reduced, R.drawable.wea_reduced_sleet_thunder_sun_winter, R.drawable.wea_sleet_thunder_sun_winter);
            case 21:
                return selectSnowThunderIcon(moonPhase, reduced, R.drawable.wea_reduced_snow_thunder_sun, R.drawable.wea_snow_thunder_sun);
            case 29:
                return selectSnowThunderIcon(moonPhase, reduced, R.drawable.wea_reduced_snow_thunder_sun, R.drawable.wea_snow_thunder_sun);
            case 121:
                return selectSnowThunderIcon(moonPhase, reduced, R.drawable.wea_reduced_snow_thunder_sun_winter, R.drawable.wea_snow_thunder_sun_winter);
            case 129:
                return selectSnowThunderIcon(moonPhase, reduced, R.drawable.wea_reduced_snow_thunder_sun_winter, R.drawable.wea_snow_thunder_sun_winter);
            case 22:
                return reduced ? R.drawable.wea_reduced_light_rain_thunder : R.drawable.wea_light_rain_thunder;
            case 23:
                return reduced ? R.drawable.wea_reduced_sleet_thunder : R.drawable.wea_sleet_thunder;
            case 32:
                return reduced ? R.drawable.wea_reduced_sleet_thunder : R.drawable.wea_sleet_thunder;
            case 24:
                return selectDrizzleThunderIcon(moonPhase, reduced, R.drawable.wea_reduced_drizzle_thunder_sun, R.drawable.wea_drizzle_thunder_sun);
            case 124:
                return selectDrizzleThunderIcon(moonPhase, reduced, R.drawable.wea_reduced_drizzle_thunder_sun_winter, R.drawable.wea_drizzle_thunder_sun_winter);
            case 25:
                return selectRainThunderIcon(moonPhase, reduced, R.drawable.wea_reduced_rain_thunder_sun, R.drawable.wea_rain_thunder_sun);
            case 125:
                return selectRainThunderIcon(moonPhase, reduced, R.drawable.wea_reduced_rain_thunder_sun_winter, R.drawable.wea_rain_thunder_sun_winter);
            case 26:
                return selectLightSleetThunderIcon(moonPhase, reduced, R.drawable.wea_reduced_light_sleet_thunder_sun, R.drawable.wea_light_sleet_thunder_sun);
            case 126:
                return selectLightSleetThunderIcon(moonPhase, reduced, R.drawable.wea_reduced_light_sleet_thunder_sun_winter, R.drawable.wea_light_sleet_thunder_sun_winter);
            case 28:
                return selectLightSnowThunderIcon(moonPhase, reduced, R.drawable.wea_reduced_light_snow_thunder_sun, R.drawable.wea_light_snow_thunder_sun);
            case 128:
                return selectLightSnowThunderIcon(moonPhase, reduced, R.drawable.wea_reduced_light_snow_thunder_sun_winter, R.drawable.wea_light_snow_thunder_sun_winter);
            case 30:
                return reduced ? R.drawable.wea_reduced_drizzle_thunder : R.drawable.wea_drizzle_thunder;
            case 31:
                return reduced ? R.drawable.wea_reduced_light_sleet_thunder : R.drawable.wea_light_sleet_thunder;
            case 33:
                return reduced ? R.drawable.wea_reduced_light_snow_thunder : R.drawable.wea_light_snow_thunder;
            case 40:
                return selectDrizzleIcon(moonPhase, reduced, R.drawable.wea_reduced_drizzle_sun, R.drawable.wea_drizzle_sun);
            case 140:
                return selectDrizzleIcon(moonPhase, reduced, R.drawable.wea_reduced_drizzle_sun_winter, R.drawable.wea_drizzle_sun_winter);
            case 41:
                return selectRainIcon(moonPhase, reduced, R.drawable.wea_reduced_rain_sun, R.drawable.wea_rain_sun);
            case 141:
                return selectRainIcon(moonPhase, reduced, R.drawable.wea_reduced_rain_sun_winter, R.drawable.wea_rain_sun_winter);
            case 42:
                return selectLightSleetIcon(moonPhase, reduced, R.drawable.wea_reduced_light_sleet_sun, R.drawable.wea_light_sleet_sun);
            case 142:
                return selectLightSleetIcon(moonPhase, reduced, R.drawable.wea_reduced_light_sleet_sun_winter, R.drawable.wea_light_sleet_sun_winter);
            case 43:
                return selectHeavySleetIcon(moonPhase, reduced, R.drawable.wea_reduced_heavy_sleet_sun, R.drawable.wea_heavy_sleet_sun);
            case 143:
                return selectHeavySleetIcon(moonPhase, reduced, R.drawable.wea_reduced_heavy_sleet_sun_winter, R.drawable.wea_heavy_sleet_sun_winter);
            case 44:
                return selectLightSnowIcon(moonPhase, reduced, R.drawable.wea_reduced_light_snow_sun, R.drawable.wea_light_snow_sun);
            case 144:
                return selectLightSnowIcon(moonPhase, reduced, R.drawable.wea_reduced_light_snow_sun_winter, R.drawable.wea_light_snow_sun_winter);
            case 45:
                return selectHeavySnowIcon(moonPhase, reduced, R.drawable.wea_reduced_heavy_snow_sun, R.drawable.wea_heavy_snow_sun);
            case 145:
                return selectHeavySnowIcon(moonPhase, reduced, R.drawable.wea_reduced_heavy_snow_sun_winter, R.drawable.wea_heavy_snow_sun_winter);
            case 46:
                return reduced ? R.drawable.wea_reduced_drizzle : R.drawable.wea_drizzle;
            case 48:
                return reduced ? R.drawable.wea_reduced_heavy_sleet : R.drawable.wea_heavy_sleet;
            case 50:
                return reduced ? R.drawable.wea_reduced_heavy_snow : R.drawable.wea_heavy_snow;
            // Reached by every unlisted code, including 0, negative values, 104, 115, 122 and 146.
            // wea_fog and wea_reduced_fog are returned only here; no listed code produces them.
            default:
                return reduced ? R.drawable.wea_reduced_fog : R.drawable.wea_fog;
        }
    }

    /**
     * Used by codes 2, 17 and 102. For moonPhase 1–8 it returns a light-cloud moon drawable fixed
     * in this method, whatever the caller passed. For any other phase it returns the caller's
     * fallback, choosing reducedIcon or icon by reduced. Example: phase 3 with reduced false gives
     * wea_light_clouds_moon_fq for all three codes, while phase 0 with reduced true for code 17
     * gives wea_reduced_light_clouds_winter.
     */
    private static int selectLightCloudsIcon(final short moonPhase, final boolean reduced, final int reducedIcon, final int icon) {
        switch (moonPhase) {
            case 1:
                return reduced ? R.drawable.wea_reduced_light_clouds_moon_full : R.drawable.wea_light_clouds_moon_full;
            case 2:
                return reduced ? R.drawable.wea_reduced_light_clouds_moon_xg : R.drawable.wea_light_clouds_moon_xg;
            case 3:
                return reduced ? R.drawable.wea_reduced_light_clouds_moon_fq : R.drawable.wea_light_clouds_moon_fq;
            case 4:
                return reduced ? R.drawable.wea_reduced_light_clouds_moon_xc : R.drawable.wea_light_clouds_moon_xc;
            case 5:
                return reduced ? R.drawable.wea_reduced_light_clouds_moon_new : R.drawable.wea_light_clouds_moon_new;
            case 6:
                return reduced ? R.drawable.wea_reduced_light_clouds_moon_nc : R.drawable.wea_light_clouds_moon_nc;
            case 7:
                return reduced ? R.drawable.wea_reduced_light_clouds_moon_tq : R.drawable.wea_light_clouds_moon_tq;
            case 8:
                return reduced ? R.drawable.wea_reduced_light_clouds_moon_ng : R.drawable.wea_light_clouds_moon_ng;
            // Phases 0, negative and above 8 all land here. Because the fallback pair comes from
            // getIconRes, one helper can serve both the plain and the winter variants of a code.
            default:
                return reduced ? reducedIcon : icon;
        }
    }

    /**
     * Used by 5 with the light_rain_sun pair and by 105 and 18 with the winter pair.
     * getIconRes(18, 6, true) returns wea_reduced_light_rain_moon_nc, the same as code 5 at that
     * phase, because the moon cases ignore the fallback arguments.
     */
    private static int selectLightRainIcon(final short moonPhase, final boolean reduced, final int reducedIcon, final int icon) {
        switch (moonPhase) {
            case 1:
                return reduced ? R.drawable.wea_reduced_light_rain_moon_full : R.drawable.wea_light_rain_moon_full;
            case 2:
                return reduced ? R.drawable.wea_reduced_light_rain_moon_xg : R.drawable.wea_light_rain_moon_xg;
            case 3:
                return reduced ? R.drawable.wea_reduced_light_rain_moon_fq : R.drawable.wea_light_rain_moon_fq;
            case 4:
                return reduced ? R.drawable.wea_reduced_light_rain_moon_xc : R.drawable.wea_light_rain_moon_xc;
            case 5:
                return reduced ? R.drawable.wea_reduced_light_rain_moon_new : R.drawable.wea_light_rain_moon_new;
            case 6:
                return reduced ? R.drawable.wea_reduced_light_rain_moon_nc : R.drawable.wea_light_rain_moon_nc;
            case 7:
                return reduced ? R.drawable.wea_reduced_light_rain_moon_tq : R.drawable.wea_light_rain_moon_tq;
            case 8:
                return reduced ? R.drawable.wea_reduced_light_rain_moon_ng : R.drawable.wea_light_rain_moon_ng;
            default:
                return reduced ? reducedIcon : icon;
        }
    }

    /**
     * Used only by 41 and 141. getIconRes(141, 9, false) passes phase 9, which is outside 1–8, so
     * it returns the fallback wea_rain_sun_winter. With phase 8 the same call would return
     * wea_rain_moon_ng.
     */
    private static int selectRainIcon(final short moonPhase, final boolean reduced, final int reducedIcon, final int icon) {
        switch (moonPhase) {
            case 1:
                return reduced ? R.drawable.wea_reduced_rain_moon_full : R.drawable.wea_rain_moon_full;
            case 2:
                return reduced ? R.drawable.wea_reduced_rain_moon_xg : R.drawable.wea_rain_moon_xg;
            case 3:
                return reduced ? R.drawable.wea_reduced_rain_moon_fq : R.drawable.wea_rain_moon_fq;
            case 4:
                return reduced ? R.drawable.wea_reduced_rain_moon_xc : R.drawable.wea_rain_moon_xc;
            case 5:
                return reduced ? R.drawable.wea_reduced_rain_moon_new : R.drawable.wea_rain_moon_new;
            case 6:
                return reduced ? R.drawable.wea_reduced_rain_moon_nc : R.drawable.wea_rain_moon_nc;
            case 7:
                return reduced ? R.drawable.wea_reduced_rain_moon_tq : R.drawable.wea_rain_moon_tq;
            case 8:
                return reduced ? R.drawable.wea_reduced_rain_moon_ng : R.drawable.wea_rain_moon_ng;
            default:
                return reduced ? reducedIcon : icon;
        }
    }

    /**
     * Used by 40 and 140. Code 46 never reaches this helper and always gets the plain drizzle
     * drawable. Example: getIconRes(40, 5, true) returns wea_reduced_drizzle_moon_new, and
     * getIconRes(140, 0, true) returns wea_reduced_drizzle_sun_winter.
     */
    private static int selectDrizzleIcon(final short moonPhase, final boolean reduced, final int reducedIcon, final int icon) {
        switch (moonPhase) {
            case 1:
                return reduced ? R.drawable.wea_reduced_drizzle_moon_full : R.drawable.wea_drizzle_moon_full;
            case 2:
                return reduced ? R.drawable.wea_reduced_drizzle_moon_xg : R.drawable.wea_drizzle_moon_xg;
            case 3:
                return reduced ? R.drawable.wea_reduced_drizzle_moon_fq : R.drawable.wea_drizzle_moon_fq;
            case 4:
                return reduced ? R.drawable.wea_reduced_drizzle_moon_xc : R.drawable.wea_drizzle_moon_xc;
            case 5:
                return reduced ? R.drawable.wea_reduced_drizzle_moon_new : R.drawable.wea_drizzle_moon_new;
            case 6:
                return reduced ? R.drawable.wea_reduced_drizzle_moon_nc : R.drawable.wea_drizzle_moon_nc;
            case 7:
                return reduced ? R.drawable.wea_reduced_drizzle_moon_tq : R.drawable.wea_drizzle_moon_tq;
            case 8:
                return reduced ? R.drawable.wea_reduced_drizzle_moon_ng : R.drawable.wea_drizzle_moon_ng;
            default:
                return reduced ? reducedIcon : icon;
        }
    }

    /**
     * Used by 44 and 144. Code 49 bypasses it and gets wea_snow directly, so it never shows a
     * moon. Example: getIconRes(144, 2, false) returns wea_light_snow_moon_xg.
     */
    private static int selectLightSnowIcon(final short moonPhase, final boolean reduced, final int reducedIcon, final int icon) {
        switch (moonPhase) {
            case 1:
                return reduced ? R.drawable.wea_reduced_light_snow_moon_full : R.drawable.wea_light_snow_moon_full;
            case 2:
                return reduced ? R.drawable.wea_reduced_light_snow_moon_xg : R.drawable.wea_light_snow_moon_xg;
            case 3:
                return reduced ? R.drawable.wea_reduced_light_snow_moon_fq : R.drawable.wea_light_snow_moon_fq;
            case 4:
                return reduced ? R.drawable.wea_reduced_light_snow_moon_xc : R.drawable.wea_light_snow_moon_xc;
            case 5:
                return reduced ? R.drawable.wea_reduced_light_snow_moon_new : R.drawable.wea_light_snow_moon_new;
            case 6:
                return reduced ? R.drawable.wea_reduced_light_snow_moon_nc : R.drawable.wea_light_snow_moon_nc;
            case 7:
                return reduced ? R.drawable.wea_reduced_light_snow_moon_tq : R.drawable.wea_light_snow_moon_tq;
            case 8:
                return reduced ? R.drawable.wea_reduced_light_snow_moon_ng : R.drawable.wea_light_snow_moon_ng;
            default:
                return reduced ? reducedIcon : icon;
        }
    }

    /**
     * Used by 45 and 145. Negative phases also fall to the default: getIconRes(45, -1, true)
     * returns the reducedIcon argument, wea_reduced_heavy_snow_sun. Code 50 uses a fixed
     * heavy-snow drawable and ignores moonPhase.
     */
    private static int selectHeavySnowIcon(final short moonPhase, final boolean reduced, final int reducedIcon, final int icon) {
        switch (moonPhase) {
            case 1:
                return reduced ? R.drawable.wea_reduced_heavy_snow_moon_full : R.drawable.wea_heavy_snow_moon_full;
            case 2:
                return reduced ? R.drawable.wea_reduced_heavy_snow_moon_xg : R.drawable.wea_heavy_snow_moon_xg;
            case 3:
                return reduced ? R.drawable.wea_reduced_heavy_snow_moon_fq : R.drawable.wea_heavy_snow_moon_fq;
            case 4:
                return reduced ? R.drawable.wea_reduced_heavy_snow_moon_xc : R.drawable.wea_heavy_snow_moon_xc;
            case 5:
                return reduced ? R.drawable.wea_reduced_heavy_snow_moon_new : R.drawable.wea_heavy_snow_moon_new;
            case 6:
                return reduced ? R.drawable.wea_reduced_heavy_snow_moon_nc : R.drawable.wea_heavy_snow_moon_nc;
            case 7:
                return reduced ? R.drawable.wea_reduced_heavy_snow_moon_tq : R.drawable.wea_heavy_snow_moon_tq;
            case 8:
                return reduced ? R.drawable.wea_reduced_heavy_snow_moon_ng : R.drawable.wea_heavy_snow_moon_ng;
            default:
                return reduced ? reducedIcon : icon;
        }
    }

    /**
     * Used by 8 with the snow_sun pair, and by 108 and 19, which pass the same winter pair.
     * Example: getIconRes(19, 7, false) returns wea_snow_moon_tq, and getIconRes(19, 0, false)
     * returns wea_snow_sun_winter.
     */
    private static int selectSnowIcon(final short moonPhase, final boolean reduced, final int reducedIcon, final int icon) {
        switch (moonPhase) {
            case 1:
                return reduced ? R.drawable.wea_reduced_snow_moon_full : R.drawable.wea_snow_moon_full;
            case 2:
                return reduced ? R.drawable.wea_reduced_snow_moon_xg : R.drawable.wea_snow_moon_xg;
            case 3:
                return reduced ? R.drawable.wea_reduced_snow_moon_fq : R.drawable.wea_snow_moon_fq;
            case 4:
                return reduced ? R.drawable.wea_reduced_snow_moon_xc : R.drawable.wea_snow_moon_xc;
            case 5:
                return reduced ? R.drawable.wea_reduced_snow_moon_new : R.drawable.wea_snow_moon_new;
            case 6:
                return reduced ? R.drawable.wea_reduced_snow_moon_nc : R.drawable.wea_snow_moon_nc;
            case 7:
                return reduced ? R.drawable.wea_reduced_snow_moon_tq : R.drawable.wea_snow_moon_tq;
            case 8:
                return reduced ? R.drawable.wea_reduced_snow_moon_ng : R.drawable.wea_snow_moon_ng;
            // Unlike selectFogIcon and selectMoonIcon, this helper has no built-in sun drawable
            // and relies entirely on the fallback pair that getIconRes passes in.
            default:
                return reduced ? reducedIcon : icon;
        }
    }

    /**
     * Used by 24 and 124. Code 30 never reaches here; it gets the fixed drizzle_thunder drawable
     * whatever the phase. Example: getIconRes(124, 1, true) returns
     * wea_reduced_drizzle_thunder_moon_full.
     */
    private static int selectDrizzleThunderIcon(final short moonPhase, final boolean reduced, final int reducedIcon, final int icon) {
        switch (moonPhase) {
            case 1:
                return reduced ? R.drawable.wea_reduced_drizzle_thunder_moon_full : R.drawable.wea_drizzle_thunder_moon_full;
            case 2:
                return reduced ? R.drawable.wea_reduced_drizzle_thunder_moon_xg : R.drawable.wea_drizzle_thunder_moon_xg;
            case 3:
                return reduced ? R.drawable.wea_reduced_drizzle_thunder_moon_fq : R.drawable.wea_drizzle_thunder_moon_fq;
            case 4:
                return reduced ? R.drawable.wea_reduced_drizzle_thunder_moon_xc : R.drawable.wea_drizzle_thunder_moon_xc;
            case 5:
                return reduced ? R.drawable.wea_reduced_drizzle_thunder_moon_new : R.drawable.wea_drizzle_thunder_moon_new;
            case 6:
                return reduced ? R.drawable.wea_reduced_drizzle_thunder_moon_nc : R.drawable.wea_drizzle_thunder_moon_nc;
            case 7:
                return reduced ? R.drawable.wea_reduced_drizzle_thunder_moon_tq : R.drawable.wea_drizzle_thunder_moon_tq;
            case 8:
                return reduced ? R.drawable.wea_reduced_drizzle_thunder_moon_ng : R.drawable.wea_drizzle_thunder_moon_ng;
            default:
                return reduced ? reducedIcon : icon;
        }
    }

    /**
     * Used only by 6 and 106; code 22 gets a fixed light-rain-thunder drawable instead. For phases
     * 1–8 both callers get the same moon drawable, and only the daytime fallback differs between
     * the plain and winter forms.
     */
    private static int selectLightRainThunderIcon(final short moonPhase, final boolean reduced, final int reducedIcon, final int icon) {
        switch (moonPhase) {
            case 1:
                return reduced ? R.drawable.wea_reduced_light_rain_thunder_moon_full : R.drawable.wea_light_rain_thunder_moon_full;
            case 2:
                return reduced ? R.drawable.wea_reduced_light_rain_thunder_moon_xg : R.drawable.wea_light_rain_thunder_moon_xg;
            case 3:
                return reduced ? R.drawable.wea_reduced_light_rain_thunder_moon_fq : R.drawable.wea_light_rain_thunder_moon_fq;
            case 4:
                return reduced ? R.drawable.wea_reduced_light_rain_thunder_moon_xc : R.drawable.wea_light_rain_thunder_moon_xc;
            case 5:
                return reduced ? R.drawable.wea_reduced_light_rain_thunder_moon_new : R.drawable.wea_light_rain_thunder_moon_new;
            case 6:
                return reduced ? R.drawable.wea_reduced_light_rain_thunder_moon_nc : R.drawable.wea_light_rain_thunder_moon_nc;
            case 7:
                return reduced ? R.drawable.wea_reduced_light_rain_thunder_moon_tq : R.drawable.wea_light_rain_thunder_moon_tq;
            case 8:
                return reduced ? R.drawable.wea_reduced_light_rain_thunder_moon_ng : R.drawable.wea_light_rain_thunder_moon_ng;
            default:
                return reduced ? reducedIcon : icon;
        }
    }

    /**
     * Used by 25 and 125. Code 11 gets the fixed rain_thunder drawable and ignores moonPhase.
     * Example: getIconRes(25, 4, false) returns wea_rain_thunder_moon_xc.
     */
    private static int selectRainThunderIcon(final short moonPhase, final boolean reduced, final int reducedIcon, final int icon) {
        switch (moonPhase) {
            case 1:
                return reduced ? R.drawable.wea_reduced_rain_thunder_moon_full : R.drawable.wea_rain_thunder_moon_full;
            case 2:
                return reduced ? R.drawable.wea_reduced_rain_thunder_moon_xg : R.drawable.wea_rain_thunder_moon_xg;
            case 3:
                return reduced ? R.drawable.wea_reduced_rain_thunder_moon_fq : R.drawable.wea_rain_thunder_moon_fq;
            case 4:
                return reduced ? R.drawable.wea_reduced_rain_thunder_moon_xc : R.drawable.wea_rain_thunder_moon_xc;
            case 5:
                return reduced ? R.drawable.wea_reduced_rain_thunder_moon_new : R.drawable.wea_rain_thunder_moon_new;
            case 6:
                return reduced ? R.drawable.wea_reduced_rain_thunder_moon_nc : R.drawable.wea_rain_thunder_moon_nc;
            case 7:
                return reduced ? R.drawable.wea_reduced_rain_thunder_moon_tq : R.drawable.wea_rain_thunder_moon_tq;
            case 8:
                return reduced ? R.drawable.wea_reduced_rain_thunder_moon_ng : R.drawable.wea_rain_thunder_moon_ng;
            default:
                return reduced ? reducedIcon : icon;
        }
    }

    /**
     * Used only by code 15. Unlike most helpers it takes no fallback pair, so fog has a single sun
     * drawable with no winter form, and no 1xx code reaches this method.
     */
    private static int selectFogIcon(final short moonPhase, final boolean reduced) {
        switch (moonPhase) {
            case 1:
                return reduced ? R.drawable.wea_reduced_fog_moon_full : R.drawable.wea_fog_moon_full;
            case 2:
                return reduced ? R.drawable.wea_reduced_fog_moon_xg : R.drawable.wea_fog_moon_xg;
            case 3:
                return reduced ? R.drawable.wea_reduced_fog_moon_fq : R.drawable.wea_fog_moon_fq;
            case 4:
                return reduced ? R.drawable.wea_reduced_fog_moon_xc : R.drawable.wea_fog_moon_xc;
            case 5:
                return reduced ? R.drawable.wea_reduced_fog_moon_new : R.drawable.wea_fog_moon_new;
            case 6:
                return reduced ? R.drawable.wea_reduced_fog_moon_nc : R.drawable.wea_fog_moon_nc;
            case 7:
                return reduced ? R.drawable.wea_reduced_fog_moon_tq : R.drawable.wea_fog_moon_tq;
            case 8:
                return reduced ? R.drawable.wea_reduced_fog_moon_ng : R.drawable.wea_fog_moon_ng;
            // This fog_sun pair is distinct from wea_fog in the default branch of getIconRes, so
            // code 15 and an unknown code differ even by day.
            default:
                return reduced ? R.drawable.wea_reduced_fog_sun : R.drawable.wea_fog_sun;
        }
    }

    /**
     * Used by 3 with the plain partly-cloud pair and by 103 with the winter pair. Example:
     * getIconRes(103, 0, false) returns wea_partly_clouds_winter, and at phase 6 it returns
     * wea_partly_clouds_moon_nc, the same as code 3.
     */
    private static int selectPartlyCloudsIcon(final short moonPhase, final boolean reduced, final int reducedIcon, final int icon) {
        switch (moonPhase) {
            case 1:
                return reduced ? R.drawable.wea_reduced_partly_clouds_moon_full : R.drawable.wea_partly_clouds_moon_full;
            case 2:
                return reduced ? R.drawable.wea_reduced_partly_clouds_moon_xg : R.drawable.wea_partly_clouds_moon_xg;
            case 3:
                return reduced ? R.drawable.wea_reduced_partly_clouds_moon_fq : R.drawable.wea_partly_clouds_moon_fq;
            case 4:
                return reduced ? R.drawable.wea_reduced_partly_clouds_moon_xc : R.drawable.wea_partly_clouds_moon_xc;
            case 5:
                return reduced ? R.drawable.wea_reduced_partly_clouds_moon_new : R.drawable.wea_partly_clouds_moon_new;
            case 6:
                return reduced ? R.drawable.wea_reduced_partly_clouds_moon_nc : R.drawable.wea_partly_clouds_moon_nc;
            case 7:
                return reduced ? R.drawable.wea_reduced_partly_clouds_moon_tq : R.drawable.wea_partly_clouds_moon_tq;
            case 8:
                return reduced ? R.drawable.wea_reduced_partly_clouds_moon_ng : R.drawable.wea_partly_clouds_moon_ng;
            default:
                return reduced ? reducedIcon : icon;
        }
    }

    /**
     * Used by 42 and 142. Code 47, whose string is also light sleet, does not come here;
     * getIconRes gives it the plain sleet drawable shared with 12.
     */
    private static int selectLightSleetIcon(final short moonPhase, final boolean reduced, final int reducedIcon, final int icon) {
        switch (moonPhase) {
            case 1:
                return reduced ? R.drawable.wea_reduced_light_sleet_moon_full : R.drawable.wea_light_sleet_moon_full;
            case 2:
                return reduced ? R.drawable.wea_reduced_light_sleet_moon_xg : R.drawable.wea_light_sleet_moon_xg;
            case 3:
                return reduced ? R.drawable.wea_reduced_light_sleet_moon_fq : R.drawable.wea_light_sleet_moon_fq;
            case 4:
                return reduced ? R.drawable.wea_reduced_light_sleet_moon_xc : R.drawable.wea_light_sleet_moon_xc;
            case 5:
                return reduced ? R.drawable.wea_reduced_light_sleet_moon_new : R.drawable.wea_light_sleet_moon_new;
            case 6:
                return reduced ? R.drawable.wea_reduced_light_sleet_moon_nc : R.drawable.wea_light_sleet_moon_nc;
            case 7:
                return reduced ? R.drawable.wea_reduced_light_sleet_moon_tq : R.drawable.wea_light_sleet_moon_tq;
            case 8:
                return reduced ? R.drawable.wea_reduced_light_sleet_moon_ng : R.drawable.wea_light_sleet_moon_ng;
            default:
                return reduced ? reducedIcon : icon;
        }
    }

    /**
     * Used by 43 and 143. Code 48 gets the fixed heavy_sleet drawable and shows no moon. Example:
     * getIconRes(143, 3, true) returns wea_reduced_heavy_sleet_moon_fq.
     */
    private static int selectHeavySleetIcon(final short moonPhase, final boolean reduced, final int reducedIcon, final int icon) {
        switch (moonPhase) {
            case 1:
                return reduced ? R.drawable.wea_reduced_heavy_sleet_moon_full : R.drawable.wea_heavy_sleet_moon_full;
            case 2:
                return reduced ? R.drawable.wea_reduced_heavy_sleet_moon_xg : R.drawable.wea_heavy_sleet_moon_xg;
            case 3:
                return reduced ? R.drawable.wea_reduced_heavy_sleet_moon_fq : R.drawable.wea_heavy_sleet_moon_fq;
            case 4:
                return reduced ? R.drawable.wea_reduced_heavy_sleet_moon_xc : R.drawable.wea_heavy_sleet_moon_xc;
            case 5:
                return reduced ? R.drawable.wea_reduced_heavy_sleet_moon_new : R.drawable.wea_heavy_sleet_moon_new;
            case 6:
                return reduced ? R.drawable.wea_reduced_heavy_sleet_moon_nc : R.drawable.wea_heavy_sleet_moon_nc;
            case 7:
                return reduced ? R.drawable.wea_reduced_heavy_sleet_moon_tq : R.drawable.wea_heavy_sleet_moon_tq;
            case 8:
                return reduced ? R.drawable.wea_reduced_heavy_sleet_moon_ng : R.drawable.wea_heavy_sleet_moon_ng;
            default:
                return reduced ? reducedIcon : icon;
        }
    }

    /**
     * Used by 7 and 107. Codes 12 and 47 share the fixed sleet drawable instead and never show a
     * moon. Example: getIconRes(7, 0, false) returns wea_sleet_sun.
     */
    private static int selectSleetIcon(final short moonPhase, final boolean reduced, final int reducedIcon, final int icon) {
        switch (moonPhase) {
            case 1:
                return reduced ? R.drawable.wea_reduced_sleet_moon_full : R.drawable.wea_sleet_moon_full;
            case 2:
                return reduced ? R.drawable.wea_reduced_sleet_moon_xg : R.drawable.wea_sleet_moon_xg;
            case 3:
                return reduced ? R.drawable.wea_reduced_sleet_moon_fq : R.drawable.wea_sleet_moon_fq;
            case 4:
                return reduced ? R.drawable.wea_reduced_sleet_moon_xc : R.drawable.wea_sleet_moon_xc;
            case 5:
                return reduced ? R.drawable.wea_reduced_sleet_moon_new : R.drawable.wea_sleet_moon_new;
            case 6:
                return reduced ? R.drawable.wea_reduced_sleet_moon_nc : R.drawable.wea_sleet_moon_nc;
            case 7:
                return reduced ? R.drawable.wea_reduced_sleet_moon_tq : R.drawable.wea_sleet_moon_tq;
            case 8:
                return reduced ? R.drawable.wea_reduced_sleet_moon_ng : R.drawable.wea_sleet_moon_ng;
            default:
                return reduced ? reducedIcon : icon;
        }
    }

    /**
     * Serves four codes: 20 and 27 with the plain sleet_thunder_sun pair, and 120 and 127 with the
     * winter pair. The result depends only on which pair is passed, on phase and on reduced, not
     * on which of the codes called.
     */
    private static int selectSleetThunderIcon(final short moonPhase, final boolean reduced, final int reducedIcon, final int icon) {
        switch (moonPhase) {
            case 1:
                return reduced ? R.drawable.wea_reduced_sleet_thunder_moon_full : R.drawable.wea_sleet_thunder_moon_full;
            case 2:
                return reduced ? R.drawable.wea_reduced_sleet_thunder_moon_xg : R.drawable.wea_sleet_thunder_moon_xg;
            case 3:
                return reduced ? R.drawable.wea_reduced_sleet_thunder_moon_fq : R.drawable.wea_sleet_thunder_moon_fq;
            case 4:
                return reduced ? R.drawable.wea_reduced_sleet_thunder_moon_xc : R.drawable.wea_sleet_thunder_moon_xc;
            case 5:
                return reduced ? R.drawable.wea_reduced_sleet_thunder_moon_new : R.drawable.wea_sleet_thunder_moon_new;
            case 6:
                return reduced ? R.drawable.wea_reduced_sleet_thunder_moon_nc : R.drawable.wea_sleet_thunder_moon_nc;
            case 7:
                return reduced ? R.drawable.wea_reduced_sleet_thunder_moon_tq : R.drawable.wea_sleet_thunder_moon_tq;
            case 8:
                return reduced ? R.drawable.wea_reduced_sleet_thunder_moon_ng : R.drawable.wea_sleet_thunder_moon_ng;
            default:
                return reduced ? reducedIcon : icon;
        }
    }

    /**
     * Used by 26 and 126. Code 31 gets a fixed light-sleet-thunder drawable. Example:
     * getIconRes(126, 0, false) returns wea_light_sleet_thunder_sun_winter, and phase 8 returns
     * wea_light_sleet_thunder_moon_ng.
     */
    private static int selectLightSleetThunderIcon(final short moonPhase, final boolean reduced, final int reducedIcon, final int icon) {
        switch (moonPhase) {
            case 1:
                return reduced ? R.drawable.wea_reduced_light_sleet_thunder_moon_full : R.drawable.wea_light_sleet_thunder_moon_full;
            case 2:
                return reduced ? R.drawable.wea_reduced_light_sleet_thunder_moon_xg : R.drawable.wea_light_sleet_thunder_moon_xg;
            case 3:
                return reduced ? R.drawable.wea_reduced_light_sleet_thunder_moon_fq : R.drawable.wea_light_sleet_thunder_moon_fq;
            case 4:
                return reduced ? R.drawable.wea_reduced_light_sleet_thunder_moon_xc : R.drawable.wea_light_sleet_thunder_moon_xc;
            case 5:
                return reduced ? R.drawable.wea_reduced_light_sleet_thunder_moon_new : R.drawable.wea_light_sleet_thunder_moon_new;
            case 6:
                return reduced ? R.drawable.wea_reduced_light_sleet_thunder_moon_nc : R.drawable.wea_light_sleet_thunder_moon_nc;
            case 7:
                return reduced ? R.drawable.wea_reduced_light_sleet_thunder_moon_tq : R.drawable.wea_light_sleet_thunder_moon_tq;
            case 8:
                return reduced ? R.drawable.wea_reduced_light_sleet_thunder_moon_ng : R.drawable.wea_light_sleet_thunder_moon_ng;
            default:
                return reduced ? reducedIcon : icon;
        }
    }

    /**
     * Serves 21 and 29 with the plain pair, and 121 and 129 with the winter pair. Codes 14 and 34
     * bypass it and always get the fixed snow_thunder drawable.
     */
    private static int selectSnowThunderIcon(final short moonPhase, final boolean reduced, final int reducedIcon, final int icon) {
        switch (moonPhase) {
            case 1:
                return reduced ? R.drawable.wea_reduced_snow_thunder_moon_full : R.drawable.wea_snow_thunder_moon_full;
            case 2:
                return reduced ? R.drawable.wea_reduced_snow_thunder_moon_xg : R.drawable.wea_snow_thunder_moon_xg;
            case 3:
                return reduced ? R.drawable.wea_reduced_snow_thunder_moon_fq : R.drawable.wea_snow_thunder_moon_fq;
            case 4:
                return reduced ? R.drawable.wea_reduced_snow_thunder_moon_xc : R.drawable.wea_snow_thunder_moon_xc;
            case 5:
                return reduced ? R.drawable.wea_reduced_snow_thunder_moon_new : R.drawable.wea_snow_thunder_moon_new;
            case 6:
                return reduced ? R.drawable.wea_reduced_snow_thunder_moon_nc : R.drawable.wea_snow_thunder_moon_nc;
            case 7:
                return reduced ? R.drawable.wea_reduced_snow_thunder_moon_tq : R.drawable.wea_snow_thunder_moon_tq;
            case 8:
                return reduced ? R.drawable.wea_reduced_snow_thunder_moon_ng : R.drawable.wea_snow_thunder_moon_ng;
            default:
                return reduced ? reducedIcon : icon;
        }
    }

    /**
     * Used by 28 and 128. Code 33 gets a fixed light-snow-thunder drawable and ignores moonPhase.
     * Example: getIconRes(28, 2, true) returns wea_reduced_light_snow_thunder_moon_xg.
     */
    private static int selectLightSnowThunderIcon(final short moonPhase, final boolean reduced, final int reducedIcon, final int icon) {
        switch (moonPhase) {
            case 1:
                return reduced ? R.drawable.wea_reduced_light_snow_thunder_moon_full : R.drawable.wea_light_snow_thunder_moon_full;
            case 2:
                return reduced ? R.drawable.wea_reduced_light_snow_thunder_moon_xg : R.drawable.wea_light_snow_thunder_moon_xg;
            case 3:
                return reduced ? R.drawable.wea_reduced_light_snow_thunder_moon_fq : R.drawable.wea_light_snow_thunder_moon_fq;
            case 4:
                return reduced ? R.drawable.wea_reduced_light_snow_thunder_moon_xc : R.drawable.wea_light_snow_thunder_moon_xc;
            case 5:
                return reduced ? R.drawable.wea_reduced_light_snow_thunder_moon_new : R.drawable.wea_light_snow_thunder_moon_new;
            case 6:
                return reduced ? R.drawable.wea_reduced_light_snow_thunder_moon_nc : R.drawable.wea_light_snow_thunder_moon_nc;
            case 7:
                return reduced ? R.drawable.wea_reduced_light_snow_thunder_moon_tq : R.drawable.wea_light_snow_thunder_moon_tq;
            case 8:
                return reduced ? R.drawable.wea_reduced_light_snow_thunder_moon_ng : R.drawable.wea_light_snow_thunder_moon_ng;
            default:
                return reduced ? reducedIcon : icon;
        }
    }

    /**
     * Used only by code 1. Phases 1–8 give a bare moon drawable, and any other phase gives the
     * plain sun drawable. The winter sun belongs to codes 16 and 101, which never reach this
     * method.
     */
    private static int selectMoonIcon(final short moonPhase, final boolean reduced) {
        switch (moonPhase) {
            case 1:
                return reduced ? R.drawable.wea_reduced_moon_full : R.drawable.wea_moon_full;
            case 2:
                return reduced ? R.drawable.wea_reduced_moon_xg : R.drawable.wea_moon_xg;
            case 3:
                return reduced ? R.drawable.wea_reduced_moon_fq : R.drawable.wea_moon_fq;
            case 4:
                return reduced ? R.drawable.wea_reduced_moon_xc : R.drawable.wea_moon_xc;
            case 5:
                return reduced ? R.drawable.wea_reduced_moon_new : R.drawable.wea_moon_new;
            case 6:
                return reduced ? R.drawable.wea_reduced_moon_nc : R.drawable.wea_moon_nc;
            case 7:
                return reduced ? R.drawable.wea_reduced_moon_tq : R.drawable.wea_moon_tq;
            case 8:
                return reduced ? R.drawable.wea_reduced_moon_ng : R.drawable.wea_moon_ng;
            // A built-in fallback rather than parameters, because code 1 has no winter variant to
            // pass in.
            default:
                return reduced ? R.drawable.wea_reduced_sun : R.drawable.wea_sun;
        }
    }
}
