/*
 * Provides the public entry point that turns a latitude and longitude into a zone index. Large
 * regions are handed to ZoneShapes.lookupCode or RegionCodeDispatcher.lookupCode. Only a few
 * southern-ocean cells and one patch around latitude 28–29.25 and longitude 90–95.5 are resolved
 * inline. The default 122 is returned where nothing matches. AddressTimeZones treats 122 as "no
 * named zone" and falls back to a longitude-based GMT offset. Strict less-than tests place points
 * exactly on a split value, such as longitude 90.0, in the eastern or northern subtree.
 */
package com.garronex.aiowidgets.location.tilecode;

public final class ZoneLookup {

    // Walks a coordinate grid down to the zone index covering the given point.
    public static int zoneIndexAt(double latitude, double longitude) {
        // Southern latitudes east of 90 that no branch assigns keep 122, for example everything
        // south of -45 between longitudes 90 and 135.
        int i = 122;
        if (longitude < 0.0d) {
            i = ZoneShapes.lookupCode(latitude, longitude);
        } else if (longitude < 90.0d) {
            i = ZoneShapes.lookupCode(latitude, longitude);
        } else if (latitude < 0.0d) {
            if (longitude < 135.0d) {
                if (!(latitude < -45.0d)) {
                    i = ZoneShapes.lookupCode(latitude, longitude);
                }
            } else if (latitude < -45.0d) {
                // East of 157.5 and from -67.5 down to -45, the result is 378. Points further
                // south keep 122.
                if (!(longitude < 157.5d) && !(latitude < -67.5d)) {
                    if (longitude < 168.75d) {
                        // Between longitudes 157.5 and 168.75, only latitudes at or north of
                        // -56.25 become 378.
                        if (!(latitude < -56.25d)) {
                            i = 378;
                        }
                    } else {
                        i = 378;
                    }
                }
            } else {
                // Southern points east of 135 and at or north of -45 go wholly to
                // RegionCodeDispatcher.
                i = RegionCodeDispatcher.lookupCode(latitude, longitude);
            }
        } else if (longitude < 135.0d) {
            if (latitude < 45.0d) {
                if (longitude < 112.5d) {
                    if (latitude < 22.5d) {
                        i = ZoneShapes.lookupCode(latitude, longitude);
                    } else if (longitude < 101.25d) {
                        if (latitude < 33.75d) {
                            if (longitude < 95.5d) {
                                if (latitude < 28.0d) {
                                    i = ZoneShapes.lookupCode(latitude, longitude);
                                } else if (latitude < 29.25d) {
                                    if (longitude < 92.75d) {
                                        if (longitude < 91.0d) {
                                            if (latitude < 28.5d) {
                                                if (longitude < 90.5d) {
                                                    i = 62;
                                                } else if (longitude < 90.75d) {
                                                    i = latitude < 28.25d ? 62 : 407;
                                                } else {
                                                    i = latitude < 28.25d ? 62 : 407;
                                                }
                                            } else {
                                                i = 407;
                                            }
                                        } else if (longitude < 92.5d) {
                                            if (longitude < 92.25d) {
                                                if (longitude < 92.0d) {
                                                    if (latitude < 28.25d) {
                                                        if (longitude < 91.75d) {
                                                            if (longitude < 91.25d) {
                                                                i = 407;
                                                            } else if (longitude < 91.5d) {
                                                                // For example, (28.1, 91.4) sits in [91.25, 91.5)
                                                                // below latitude 28.25, so it yields 62. At
                                                                // longitude 91.6 the same latitude yields 407.
                                                                i = 62;
                                                            } else {
                                                                i = 407;
                                                            }
                                                        } else {
                                                            i = 407;
                                                        }
                                                    } else {
                                                        i = 407;
                                                    }
                                                } else {
                                                    i = 407;
                                                }
                                            } else {
                                                i = 407;
                                            }
                                        } else {
                                            i = 407;
                                        }
                                    } else if (longitude < 94.0d) {
                                        if (longitude < 93.25d) {
                                            if (latitude < 28.5d) {
                                                if (longitude < 93.0d) {
                                                    i = latitude < 28.25d ? 372 : 407;
                                                } else {
                                                    i = 372;
                                                }
                                            } else {
                                                i = 407;
                                            }
                                        } else {
                                            i = latitude < 28.75d ? 372 : 407;
                                        }
                                    } else if (longitude < 94.25d) {
                                        // Between longitudes 94.0 and 94.25, the dividing latitude
                                        // rises to 29.0. East of 94.25, the whole band gives 372.
                                        i = latitude < 29.0d ? 372 : 407;
                                    } else {
                                        i = 372;
                                    }
                                } else {
                                    // Latitudes in [29.25, 33.75) west of 95.5 always give 407.
                                    i = 407;
                                }
                            } else {
                                i = ZoneShapes.lookupCode(latitude, longitude);
                            }
                        } else {
                            i = ZoneShapes.lookupCode(latitude, longitude);
                        }
                    } else {
                        i = ZoneShapes.lookupCode(latitude, longitude);
                    }
                } else {
                    i = ZoneShapes.lookupCode(latitude, longitude);
                }
            } else {
                i = ZoneShapes.lookupCode(latitude, longitude);
            }
        } else {
            i = ZoneShapes.lookupCode(latitude, longitude);
        }
        return i;
    }
}
