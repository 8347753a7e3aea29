/*
 * Resolves a latitude and longitude to an integer zone index using nested strict less-than tests
 * on quarter-degree boundaries. The main splits are latitude -39.5 and -36.75, then longitude
 * -64.75. The default 88 covers every point a leaf does not override, including everything south
 * of -42.25. The method is pure and static.
 */
package com.garronex.aiowidgets.location.tilecode;

final class ZoneCellNorthwest {

    public static int zoneIndex(double latitude, double longitude) {
        int i = 88;
        if (latitude < -39.5d) {
            if (longitude < -64.75d) {
                // Latitudes south of -42.25 never enter this block, so west of -64.75 they return
                // 88.
                if (!(latitude < -42.25d)) {
                    if (longitude < -66.25d) {
                        if (!(latitude < -41.75d)) {
                            i = 128;
                        }
                    } else if (latitude < -41.0d) {
                        if (longitude < -65.5d) {
                            if (!(latitude < -41.75d)) {
                                i = 128;
                            }
                        } else if (!(latitude < -41.75d)) {
                            i = 128;
                        }
                    } else {
                        i = 128;
                    }
                }
            } else if (!(latitude < -42.25d)) {
                if (longitude < -63.5d) {
                    if (!(latitude < -41.0d)) {
                        i = 128;
                    }
                } else if (latitude < -41.0d) {
                    // This is the only leaf returning 0: latitudes in [-42.25, -41.0) at or east
                    // of longitude -63.5.
                    i = 0;
                } else if (longitude < -62.75d) {
                    if (latitude < -40.25d) {
                        if (longitude < -63.25d) {
                            i = 128;
                        } else if (latitude < -40.75d) {
                            i = 128;
                        } else if (longitude < -63.0d) {
                            i = latitude < -40.5d ? 128 : 227;
                        } else {
                            i = 227;
                        }
                    } else {
                        i = longitude < -63.25d ? 128 : 227;
                    }
                } else {
                    i = 227;
                }
            }
        } else if (latitude < -36.75d) {
            // The band from -39.5 to -36.75 depends only on longitude: west of -63.25 gives 128,
            // otherwise 227.
            i = longitude < -63.25d ? 128 : 227;
        } else if (longitude < -64.75d) {
            if (latitude < -35.25d) {
                if (longitude < -66.25d) {
                    if (latitude < -36.0d) {
                        i = 128;
                    } else if (longitude < -67.0d) {
                        i = 14;
                    } else if (longitude < -66.75d) {
                        // In the square west of -66.75 and east of -67.0, latitudes below -35.75
                        // give 128 and those up to -35.25 give 14.
                        i = latitude < -35.75d ? 128 : 14;
                    } else if (latitude < -35.75d) {
                        i = longitude < -66.5d ? 128 : 315;
                    } else {
                        i = longitude < -66.5d ? 14 : 315;
                    }
                } else if (longitude < -65.5d) {
                    if (latitude < -36.0d) {
                        i = 128;
                    } else if (longitude < -66.0d) {
                        i = 315;
                    } else if (latitude < -35.75d) {
                        i = longitude < -65.75d ? 128 : 315;
                    } else {
                        i = 315;
                    }
                } else if (latitude < -36.0d) {
                    i = 128;
                } else {
                    i = longitude < -65.0d ? 315 : 128;
                }
            } else if (longitude < -66.25d) {
                if (latitude < -34.5d) {
                    i = longitude < -66.5d ? 14 : 315;
                } else {
                    i = longitude < -66.75d ? 14 : 315;
                }
            } else if (longitude < -65.0d) {
                i = 315;
            } else {
                // East of -65.0 and north of -35.25, latitudes below -34.75 give 128 and the rest
                // give 279.
                i = latitude < -34.75d ? 128 : 279;
            }
        } else if (latitude < -35.25d) {
            i = longitude < -63.25d ? 128 : 227;
        } else if (longitude < -63.5d) {
            i = latitude < -35.0d ? 128 : 279;
        } else if (longitude < -62.75d) {
            if (latitude < -34.5d) {
                if (longitude < -63.25d) {
                    i = latitude < -35.0d ? 128 : 279;
                } else {
                    i = 227;
                }
            } else if (longitude < -63.25d) {
                i = 279;
            } else {
                i = latitude < -34.25d ? 227 : 279;
            }
        } else {
            // East of -62.75, the dividing latitude is -34.25: south of it gives 227, and at or
            // north of it gives 279.
            i = latitude < -34.25d ? 227 : 279;
        }
        return i;
    }
}
