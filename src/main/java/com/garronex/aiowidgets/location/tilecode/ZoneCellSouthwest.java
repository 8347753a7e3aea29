/*
 * Produces an integer zone index by splitting first at longitude -78.75 and latitude -11.25. Some
 * areas are resolved locally with nested quarter-degree comparisons. Others are passed on: to
 * ZoneShapes.lookupCode, to RegionCodeMapper.lookupCode, or, for points at or north of -5.75 and
 * at or east of -73.25, to ZoneCellWest. Strict less-than tests send exact boundary values to the
 * northern or eastern side. No state is kept between calls.
 */
package com.garronex.aiowidgets.location.tilecode;

final class ZoneCellSouthwest {

    public static int zoneIndex(double latitude, double longitude) {
        // 165 survives in regions no branch assigns, such as latitudes south of -11.25 with
        // longitude in [-78.75, -73.25).
        int i = 165;
        if (longitude < -78.75d) {
            if (latitude < -11.25d) {
                // West of -78.75, every latitude below -11.25, and every longitude below -84.5,
                // returns 0.
                i = 0;
            } else if (longitude < -84.5d) {
                i = 0;
            } else if (!(latitude < -5.75d)) {
                if (longitude < -81.75d) {
                    i = 0;
                } else if (latitude < -3.25d) {
                    if (!(longitude < -80.25d)) {
                        if (latitude < -4.5d) {
                            // For example, (-4.6, -79.0) is below -4.5, at or north of -4.75, and
                            // at or east of -79.25, so it yields 382.
                            if (!(longitude < -79.25d) && !(latitude < -4.75d)) {
                                i = 382;
                            }
                        } else if (longitude < -79.5d) {
                            if (latitude < -4.0d) {
                                if (longitude < -80.0d) {
                                    if (!(latitude < -4.25d)) {
                                        i = 382;
                                    }
                                } else if (longitude < -79.75d) {
                                    if (!(latitude < -4.25d)) {
                                        i = 382;
                                    }
                                } else if (!(latitude < -4.25d)) {
                                    i = 382;
                                }
                            } else if (longitude < -80.0d) {
                                if (latitude < -3.75d) {
                                    i = 382;
                                }
                            } else {
                                i = 382;
                            }
                        } else {
                            i = 382;
                        }
                    }
                } else {
                    // For longitudes between -81.75 and -78.75, latitudes at or north of -3.25
                    // give 382 regardless of longitude.
                    i = 382;
                }
            }
        } else if (latitude < -11.25d) {
            // South of -11.25, only longitudes at or east of -73.25 are looked up. Those west of
            // it stay 165.
            if (!(longitude < -73.25d)) {
                i = ZoneShapes.lookupCode(latitude, longitude);
            }
        } else if (longitude < -73.25d) {
            // North of -11.25 and west of -73.25, the result comes entirely from RegionCodeMapper.
            i = RegionCodeMapper.lookupCode(latitude, longitude);
        } else if (latitude < -5.75d) {
            if (longitude < -70.5d) {
                if (latitude < -8.5d) {
                    if (longitude < -72.0d) {
                        if (!(latitude < -9.75d)) {
                            if (longitude < -72.75d) {
                                if (!(latitude < -9.25d)) {
                                    if (latitude < -9.0d) {
                                        if (!(longitude < -73.0d)) {
                                            i = 181;
                                        }
                                    } else if (!(longitude < -73.0d) && !(latitude < -8.75d)) {
                                        i = 181;
                                    }
                                }
                            } else if (latitude < -9.25d) {
                                if (!(longitude < -72.25d)) {
                                    i = 181;
                                }
                            } else {
                                i = 181;
                            }
                        }
                    } else if (!(latitude < -10.0d)) {
                        if (longitude < -71.25d) {
                            if (latitude < -9.75d) {
                                if (longitude < -71.5d) {
                                    i = 181;
                                }
                            } else {
                                i = 181;
                            }
                        } else if (latitude < -9.5d) {
                            if (longitude < -71.0d) {
                                if (!(latitude < -9.75d)) {
                                    i = 181;
                                }
                            } else if (longitude < -70.75d && !(latitude < -9.75d)) {
                                i = 181;
                            }
                        } else {
                            i = 181;
                        }
                    }
                } else if (longitude < -72.0d) {
                    // West of -72.0 in the band from -8.5 to -5.75, southern cells give 181 and
                    // northern ones give 242. The split is near -7.25, with a step at -72.75 and
                    // -7.5.
                    if (latitude < -7.25d) {
                        if (longitude < -72.75d) {
                            i = 181;
                        } else {
                            i = latitude < -7.5d ? 181 : 242;
                        }
                    } else if (latitude < -6.5d) {
                        i = 242;
                    } else if (!(longitude < -73.0d)) {
                        i = 242;
                    }
                } else if (latitude < -7.75d) {
                    if (longitude < -70.75d) {
                        i = 181;
                    } else {
                        i = latitude < -8.0d ? 181 : 242;
                    }
                } else {
                    i = 242;
                }
            } else {
                // In the band from -11.25 to -5.75, longitudes at or east of -70.5 are resolved by
                // ZoneShapes.
                i = ZoneShapes.lookupCode(latitude, longitude);
            }
        } else {
            // Latitude -5.75 itself and anything north of it reach ZoneCellWest here.
            i = ZoneCellWest.zoneIndex(latitude, longitude);
        }
        return i;
    }
}
