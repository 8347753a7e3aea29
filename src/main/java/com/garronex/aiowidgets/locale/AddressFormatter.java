/*
 * Builds short, human-readable place names from Android Address fields. The two checks report
 * whether an address lacks street data and whether it has any usable name. pickName returns a
 * single name string, and describeAddress passes an Address to buildLocationLabels, which fills a
 * LocationLabels with a title, a subtitle, a display name and an optional full name. All fields
 * are trimmed first, wider areas that repeat a narrower one are dropped, and feature names
 * containing digits are ignored. buildLabels then joins at most three parts with commas and uses
 * selectIfFits to choose between the country name and the country code by line length.
 */
package com.garronex.aiowidgets.locale;

import android.content.res.Resources;
import android.location.Address;
import android.text.TextUtils;

import com.garronex.aiowidgets.R;

public final class AddressFormatter {
    /**
     * Length budget for one label line: selectIfFits uses the country name only if the text before
     * it plus the name stays at or under this value, and otherwise uses the country code.
     */
    private static final int MAX_LINE_LENGTH = 30;

    /**
     * TextUtils.isEmpty treats null as empty, but nothing is trimmed here, so a whitespace-only
     * thoroughfare still counts as a street.
     */
    public static boolean hasNoStreet(final Address address) {
        return ((TextUtils.isEmpty(address.getThoroughfare()) &&
                TextUtils.isEmpty(address.getSubThoroughfare())));
    }

    /**
     * Checks the same fields in the same way as pickName, so this is true exactly when pickName
     * would not fall back to the unknown-location string.
     */
    public static boolean hasName(final Address address) {
        return trimToNull(address.getLocality()) != null ||
                trimToNull(address.getSubAdminArea()) != null ||
                trimToNull(address.getAdminArea()) != null ||
                trimToNull(address.getCountryName()) != null ||

                // additionally, a feature name without digits counts as a name
                (isWithoutDigits(address.getFeatureName()) ?
                        trimToNull(address.getFeatureName()) : null) != null;
    }

    public static LocationLabels describeAddress(final Resources resources, final String neutralLocationName, final Address address) {
        return buildLocationLabels(resources, neutralLocationName,
                address.getFeatureName(),
                address.getLocality(),
                address.getSubAdminArea(),
                address.getAdminArea(),
                address.getCountryName(),
                address.getCountryCode(),
                address.getLatitude(),
                address.getLongitude());
    }

    /**
     * Unlike buildLocationLabels, this does no duplicate removal. Example: feature "Old Town" with
     * locality "Prague" gives "Prague (Old Town)". Feature "12b" contains a digit and is ignored,
     * giving "Prague". Feature "prague" with locality "Prague" gives just "prague".
     */
    public static String pickName(final Resources resources,
                                  final String featureName,
                                  final String locality,
                                  final String subAdminArea,
                                  final String adminArea,
                                  final String country) {
        String value = (isWithoutDigits(featureName) ? trimToNull(featureName) : null);
        final String city = trimToNull(locality);

        if (value != null) {
            if (city != null && !city.equalsIgnoreCase(value)) {
                value = String.format("%s (%s)", city, value);
            }
        } else if (city != null) {
            value = city;
        } else if ((value = trimToNull(subAdminArea)) == null &&
                (value = trimToNull(adminArea)) == null &&
                (value = trimToNull(country)) == null) {
            // Each assignment inside the condition keeps the first non-blank value among sub-admin
            // area, admin area and country, so this resource string is used only when all five
            // inputs are blank.
            value = resources.getString(R.string.text_weaz_unknown_loc);
        }

        return value;
    }

    /**
     * Duplicates are removed from wide to narrow. The admin area is checked against city, country
     * and code. The sub-admin area is then checked against the already-cleaned admin area as well.
     * The feature name is checked against all of them. Example: city "Berlin", admin "berlin",
     * sub-admin "Berlin" leaves only the city, so the title is "Berlin". The subtitle is then
     * built only from the country parts, or from the coordinates if those are missing too.
     */
    public static LocationLabels buildLocationLabels(final Resources resources,
                                                     final String neutralLocationName,
                                                     String featureName,
                                                     final String locality,
                                                     String subAdminArea,
                                                     String adminArea,
                                                     final String country,
                                                     final String countryCode,
                                                     final double latitude,
                                                     final double longitude) {
        // first trimmed values used for duplicate detection
        featureName = trimToNull(featureName);
        final String city = trimToNull(locality);
        final String countryOrRegion = trimToNull(country);
        final String countryId = trimToNull(countryCode);

        // avoid duplicates
        adminArea = trimToNull(adminArea);
        // Comparison ignores case, so "Bavaria" and "BAVARIA" count as the same value.
        adminArea = (nullIfDuplicate(adminArea, city, countryOrRegion, countryId));

        subAdminArea = trimToNull(subAdminArea);
        subAdminArea = (nullIfDuplicate(subAdminArea, city, adminArea, countryOrRegion, countryId));

        // A feature name with any digit is discarded outright, not only when it duplicates another
        // field.
        if (isWithoutDigits(featureName)) {
            featureName = (nullIfDuplicate(featureName, city, subAdminArea, adminArea, countryOrRegion, countryId));
        } else {
            featureName = null;
        }

        final LocationLabels labels = new LocationLabels();

        // A blank neutral name trims to null, so the full name stays unset either way.
        if (neutralLocationName != null) {
            labels.setFullName(trimToNull(neutralLocationName));
        }

        // The display name is built from every remaining part. The title and subtitle below split
        // those same parts: the title takes the most specific one and the subtitle gets
        // buildLabels with that part nulled out.
        labels.setDisplayName(buildLabels(resources, featureName, city, subAdminArea, adminArea, countryOrRegion, countryId, latitude, longitude));

        if (featureName != null) {
            if (city != null && !city.equalsIgnoreCase(featureName)) {
                labels.setTitle(String.format("%s (%s)", city, featureName));
                labels.setSubtitle(buildLabels(resources, null, null, subAdminArea, adminArea, countryOrRegion, countryId, latitude, longitude));
            } else {
                // After the duplicate check the feature name can never equal the city, so this
                // branch is reached only when city is null.
                labels.setTitle(featureName);
                labels.setSubtitle(buildLabels(resources, null, city, subAdminArea, adminArea, countryOrRegion, countryId, latitude, longitude));
            }
        } else if (city != null) {
            labels.setTitle(city);
            labels.setSubtitle(buildLabels(resources, null, null, subAdminArea, adminArea, countryOrRegion, countryId, latitude, longitude));
        } else if (subAdminArea != null) {
            labels.setTitle(subAdminArea);
            labels.setSubtitle(buildLabels(resources, null, null, null, adminArea, countryOrRegion, countryId, latitude, longitude));
        } else if (adminArea != null) {
            labels.setTitle(adminArea);
            labels.setSubtitle(buildLabels(resources, null, null, null, null, countryOrRegion, countryId, latitude, longitude));
        } else if (countryOrRegion != null) {
            labels.setTitle(countryOrRegion);
            // Every named part is passed as null, so the subtitle becomes the coordinate text, or
            // null when a coordinate equals Long.MIN_VALUE.
            labels.setSubtitle(buildLabels(resources, null, null, null, null, null, null, latitude, longitude));
        } else {
            labels.setTitle(resources.getString(R.string.text_weaz_unknown_loc));
            labels.setSubtitle(buildLabels(resources, null, null, null, null, null, null, latitude, longitude));
        }

        return labels;
    }

    /**
     * Null entries in check are skipped and matching ignores case. Example: ("Texas", null,
     * "TEXAS") returns null, and ("Texas", "US") returns "Texas".
     */
    private static String nullIfDuplicate(final String str, final String... check) {
        String value = str;

        if (str != null && check != null) {
            for (final String other : check) {
                if (other != null && other.equalsIgnoreCase(str)) {
                    value = null;
                    break;
                }
            }
        }

        return value;
    }

    /**
     * Whitespace-only or null input gives null; anything else is returned trimmed.
     */
    private static String trimToNull(final String str) {
        return (str != null ? (str.trim().isEmpty() ? null : str.trim()) : null);
    }

    /**
     * Uses the most specific non-null part first, in the order feature, city, sub-admin, admin,
     * country, then coordinates. The second part is the next available one. A third part is added
     * only if one exists. Example: feature "Old Town", city "Prague", country "Czechia", code
     * "CZ": the budget is 8+6+2=16, and 16+7=23 is within 30, so the result is "Old Town, Prague,
     * Czechia".
     */
    private static String buildLabels(final Resources resources,
                                      final String featureName,
                                      final String city,
                                      final String subAdminArea,
                                      final String adminArea,
                                      final String country,
                                      final String countryId,
                                      final double latitude,
                                      final double longitude) {
        String value = null;

        // When the country name or code is present it fills the third slot, so admin and sub-admin
        // areas appear here only if both are null.
        if (featureName != null) {
            if (city != null) {
                value = joinWithComma(featureName, city,
                        joinIfFits(featureName, city, country, countryId),
                        adminArea,
                        subAdminArea);
            } else if (adminArea != null) {
                value = joinWithComma(featureName, adminArea,
                        joinIfFits(featureName, adminArea, country, countryId),
                        subAdminArea);
            } else if (subAdminArea != null) {
                value = joinWithComma(featureName, subAdminArea,
                        joinIfFits(featureName, subAdminArea, country, countryId));
            } else if (countryId != null || country != null) {
                value = joinWithComma(featureName, pickFitting(featureName, country, countryId));
            }
        } else if (city != null) {
            if (adminArea != null) {
                value = joinWithComma(city, adminArea,
                        joinIfFits(city, adminArea, country, countryId),
                        subAdminArea);
            } else if (subAdminArea != null) {
                value = joinWithComma(city, subAdminArea,
                        joinIfFits(city, subAdminArea, country, countryId));
            } else if (countryId != null || country != null) {
                value = joinWithComma(city, pickFitting(city, country, countryId));
            } else {
                value = city;
            }
        } else if (subAdminArea != null) {
            if (adminArea != null) {
                value = joinWithComma(subAdminArea, adminArea,
                        joinIfFits(subAdminArea, adminArea, country, countryId));
            } else if (countryId != null || country != null) {
                value = joinWithComma(subAdminArea, pickFitting(subAdminArea, country, countryId));
            } else {
                value = subAdminArea;
            }
        } else if (adminArea != null) {
            if (countryId != null || country != null) {
                value = joinWithComma(adminArea, pickFitting(adminArea, country, countryId));
            } else {
                value = adminArea;
            }
        } else if (country != null) {
            value = country;
        } else if (latitude != Long.MIN_VALUE && longitude != Long.MIN_VALUE) {
            // Long.MIN_VALUE marks an unknown coordinate
            value = resources.getString(R.string.text_weaz_coords, latitude, longitude);
        }

        // Null when no named part exists and either coordinate is unknown.
        return value;
    }

    /**
     * Produces two or three parts. Only the first non-null optional part is used and the rest are
     * ignored.
     */
    private static String joinWithComma(final String firstPart, final String secondPart, final String... optionalParts) {
        if (optionalParts != null) {
            for (final String part : optionalParts) {
                if (part != null) {
                    // only the first available optional part is appended
                    return String.format("%s, %s, %s", firstPart, secondPart, part);
                }
            }
        }

        return String.format("%s, %s", firstPart, secondPart);
    }

    /**
     * The budget is partA's length plus one before the candidate country part is added.
     */
    private static String pickFitting(final String partA, final String optionalPartB, final String optionalPartC) {
        return selectIfFits(partA.length() + 1, optionalPartB, optionalPartC);
    }

    /**
     * The budget is both part lengths plus two before the candidate country part is added.
     */
    private static String joinIfFits(final String partA, final String partB, final String optionalPartC, final String optionalPartD) {
        return selectIfFits(partA.length() + partB.length() + 2, optionalPartC, optionalPartD);
    }

    /**
     * If B is null, A is returned even when it is too long. Example: length 16 with A "Czechia"
     * (7) gives 23, within 30, so A is chosen. With a 20-character A the total is 36, so B is
     * returned.
     */
    private static String selectIfFits(final int length,
                                       final String optionalPartA,
                                       final String optionalPartB) {
        // prefers the first part while the line stays within MAX_LINE_LENGTH
        return optionalPartA != null && (optionalPartB == null || length + optionalPartA.length() <= MAX_LINE_LENGTH) ?
                optionalPartA : optionalPartB;
    }

    /**
     * Only ASCII '0'–'9' count as digits, and the labelled break stops at the first one. Null or
     * blank input returns false.
     */
    private static boolean isWithoutDigits(final String str) {
        boolean value = false;

        if (str != null) {
            String trimmed = str.trim();

            if (!trimmed.isEmpty()) {
                final char[] chars = trimmed.trim().toCharArray();

                value = true;

                outer_loop:
                for (final char ch : chars) {
                    switch (ch) {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9': {
                            value = false;
                            break outer_loop;
                        }

                        default:
                            break;
                    }
                }
            }
        }

        return value;
    }
}
