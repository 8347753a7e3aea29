/*
 * Fills in the URL field of Android Address objects with a time zone name. The name is chosen
 * first from the address's country code and otherwise from its coordinates. The country code is
 * uppercased and looked up in a map built lazily from the tz_countries and tz_tab resource arrays.
 * A missing or zero entry sends latitude and longitude through ZoneLookup.zoneIndexAt. The index
 * is then resolved against the tz_zones string array. Indices at or below 0, equal to 122, or past
 * the array's end fall back to a whole-hour "GMT±hh:00" name based only on longitude. The country
 * map and the zone-name cache are static, lazily filled, and guarded by separate locks, so the two
 * lookups never block each other.
 */
package com.garronex.aiowidgets.location.timezone;

import android.content.Context;
import android.content.res.Resources;
import android.location.Address;
import android.text.TextUtils;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.location.tilecode.ZoneLookup;
import com.garronex.aiowidgets.location.tilecode.ZoneShapes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public final class AddressTimeZones {
    private static final Object zonesLock = new Object(), countriesLock = new Object();
    /**
     * Lookups uppercase the code with Locale.US, so entries match only if they are stored in
     * uppercase in tz_countries.
     */
    private static HashMap countryZoneIndex;
    private static String[] zoneNames;

    /**
     * Updates the addresses in place and returns the same list, or null if given null. Every
     * element must be an Address or the loop throws ClassCastException.
     */
    public static ArrayList setUrls(Context context, ArrayList addresses) {
        if (addresses != null) {
            for (Address address : (ArrayList<Address>) addresses) {
                setTimeZoneUrl(context, address);
            }
        }
        return addresses;
    }

    // Stores the resolved time zone name in the address's URL field.
    public static Address setTimeZoneUrl(Context context, Address address) {
        // A null address is returned as is.
        if (address != null) {
            double longitude = address.getLongitude();
            int zoneCode;
            String country = address.getCountryCode();
            int zoneIndex = zoneIndexForCountry(context, country);
            String timeZoneUrl;
            // Zero means no usable country mapping: an empty code, null resources, an empty
            // tz_tab, an unknown code, or a mapped value of 0.
            if (zoneIndex == 0) {
                // The names are passed to ZoneShapes before each coordinate lookup, so this step
                // must precede the ZoneLookup call.
                ZoneShapes.setZoneNames(context.getResources().getStringArray(R.array.tz_zones));
                zoneCode = ZoneLookup.zoneIndexAt(address.getLatitude(), longitude);
            } else {
                zoneCode = zoneIndex;
            }
            // The longitude is passed along so the offset fallback can be used when the index has
            // no name.
            timeZoneUrl = zoneNameFor(context, zoneCode, longitude);
            if (timeZoneUrl != null) {
                address.setUrl(timeZoneUrl);
            }
        }
        return address;
    }

    private static String zoneNameFor(Context context, int zoneIndex, double longitude) {
        String name;
        Resources resources = context.getResources();
        if (resources != null) {
            // Index 0, negative indices and 122 skip the name table entirely and go to the offset
            // fallback.
            if (zoneIndex > 0) {
                if (zoneIndex != 122) {
                    synchronized (zonesLock) {
                        // The name array is loaded once and reloaded only if it came back empty.
                        // An index at or past its length also falls through to the offset.
                        if (zoneNames == null || zoneNames.length <= 0) {
                            zoneNames = resources.getStringArray(R.array.tz_zones);
                        }
                        if (zoneIndex < zoneNames.length) {
                            return zoneNames[zoneIndex];
                        }
                    }
                }
            }
            // No named zone: fall back to a whole-hour offset derived from the longitude.
            if (longitude >= 172.5) {
                name = "GMT+12:00";
            } else if (longitude >= 157.5) {
                name = "GMT+11:00";
            } else if (longitude >= 142.5) {
                name = "GMT+10:00";
            } else if (longitude >= 127.5) {
                name = "GMT+09:00";
            } else if (longitude >= 112.5) {
                name = "GMT+08:00";
            } else if (longitude >= 97.5) {
                name = "GMT+07:00";
            } else if (longitude >= 82.5) {
                name = "GMT+06:00";
            } else if (longitude >= 67.5) {
                name = "GMT+05:00";
            } else if (longitude >= 52.5) {
                name = "GMT+04:00";
            } else if (longitude >= 37.5) {
                name = "GMT+03:00";
            } else if (longitude >= 22.5) {
                name = "GMT+02:00";
            } else if (longitude >= 7.5) {
                name = "GMT+01:00";
            } else if (longitude >= -7.5) {
                name = "GMT";
            } else if (longitude >= -22.5) {
                name = "GMT-01:00";
            } else if (longitude >= -37.5) {
                name = "GMT-02:00";
            } else if (longitude >= -52.5) {
                name = "GMT-03:00";
            } else if (longitude >= -67.5) {
                name = "GMT-04:00";
            } else if (longitude >= -82.5) {
                name = "GMT-05:00";
            } else if (longitude >= -97.5) {
                name = "GMT-06:00";
            } else if (longitude >= -112.5) {
                name = "GMT-07:00";
            } else if (longitude >= -127.5) {
                name = "GMT-08:00";
            } else if (longitude >= -142.5) {
                name = "GMT-09:00";
            } else if (longitude >= -157.5) {
                name = "GMT-10:00";
            } else if (longitude >= -172.5) {
                name = "GMT-11:00";
            } else {
                name = "GMT-12:00";
            }
            return name;
        }
        // Without resources, neither the table nor the offset is used.
        return "GMT";
    }

    private static int zoneIndexForCountry(Context context, String countryCode) {
        int zoneIndex = 0;
        if (TextUtils.isEmpty(countryCode)) {
            return zoneIndex;
        }
        synchronized (countriesLock) {
            // The map is filled once. If the fill returns early on null resources or an empty
            // tz_tab, the map stays empty and the fill is retried on the next call.
            if (countryZoneIndex == null) {
                countryZoneIndex = new HashMap<>();
            }
            if (countryZoneIndex.isEmpty()) {
                Resources resources = context.getResources();
                if (resources == null) {
                    return zoneIndex;
                }
                String[] countries = resources.getStringArray(R.array.tz_countries);
                int[] zones = resources.getIntArray(R.array.tz_tab);
                int zoneCount = zones.length;
                if (zoneCount <= 0) {
                    return zoneIndex;
                }
                // The loop is bounded by tz_tab's length, so tz_countries must have at least as
                // many entries or indexing throws. A duplicate country code keeps the last value
                // put.
                for (int i = 0; i < zoneCount; i++) {
                    countryZoneIndex.put(countries[i], zones[i]);
                }
            }
            Integer zoneIndexValue = (Integer) countryZoneIndex.get(countryCode.toUpperCase(Locale.US));
            if (zoneIndexValue != null) {
                zoneIndex = zoneIndexValue;
            }
            return zoneIndex;
        }
    }
}
