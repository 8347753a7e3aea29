/*
 * Computes an integer zone index for the points ZoneCellCentral forwards, which are at or north of
 * latitude -25.5. It uses quarter-degree strict less-than comparisons. The top-level split is
 * longitude -64.75, then latitude -24.0. The default 128 is returned wherever no leaf assigns a
 * value. The method is static and stateless.
 */
package com.garronex.aiowidgets.location.tilecode;

final class ZoneCellNorth {

    public static int zoneIndex(double latitude, double longitude) {
        // 128 is returned for every point no branch overrides, for example the strip north of
        // -24.0 between longitudes -63.5 and -62.25.
        int i = 128;
        if (longitude < -64.75d) {
            if (latitude < -24.0d) {
                if (longitude < -66.25d) {
                    if (latitude < -25.25d) {
                        i = 88;
                    }
                } else if (!(longitude < -65.5d) && !(latitude < -24.5d)) {
                    if (longitude < -65.25d) {
                        if (!(latitude < -24.25d)) {
                            i = 160;
                        }
                    } else if (longitude < -65.0d) {
                        if (!(latitude < -24.25d)) {
                            i = 160;
                        }
                    } else {
                        i = 160;
                    }
                }
            } else if (longitude < -66.25d) {
                if (latitude < -23.25d) {
                    if (longitude < -67.0d) {
                        if (latitude < -23.75d) {
                            if (longitude < -67.25d) {
                                i = 31;
                            }
                        } else {
                            i = 31;
                        }
                    } else if (longitude < -66.75d) {
                        if (!(latitude < -23.75d)) {
                            i = 160;
                        }
                    } else {
                        i = 160;
                    }
                } else if (longitude < -67.0d) {
                    // Here the longitude is west of -67.0 and the latitude is at or north of
                    // -23.25. Latitudes below -22.75 give 31, and the rest give 191.
                    i = latitude < -22.75d ? 31 : 191;
                } else if (longitude < -66.75d) {
                    if (latitude < -23.0d) {
                        i = 160;
                    } else {
                        i = latitude < -22.75d ? 31 : 160;
                    }
                } else {
                    i = 160;
                }
            } else if (longitude < -65.5d) {
                if (latitude < -23.25d) {
                    if (!(longitude < -66.0d)) {
                        if (latitude < -23.75d) {
                            if (!(longitude < -65.75d)) {
                                i = 160;
                            }
                        } else {
                            i = 160;
                        }
                    }
                } else {
                    i = 160;
                }
            } else if (latitude < -23.25d) {
                i = 160;
            } else if (longitude < -65.25d) {
                i = 160;
            } else if (latitude < -23.0d) {
                if (longitude < -65.0d) {
                    i = 160;
                }
            } else if (longitude < -65.0d && latitude < -22.75d) {
                i = 160;
            }
        } else if (latitude < -24.0d) {
            if (longitude < -63.5d) {
                if (!(latitude < -24.5d)) {
                    if (longitude < -64.25d) {
                        if (longitude < -64.5d) {
                            i = 160;
                        } else if (!(latitude < -24.25d)) {
                            i = 160;
                        }
                    } else if (longitude < -64.0d && !(latitude < -24.25d)) {
                        i = 160;
                    }
                }
            } else if (longitude < -62.75d) {
                // The only 279 cells in this strip are at or east of -63.25 and south of -25.0. At
                // -63.0 and beyond that holds for the whole range, but between -63.25 and -63.0 it
                // needs latitude below -25.25.
                if (latitude < -25.0d && !(longitude < -63.25d)) {
                    if (longitude < -63.0d) {
                        if (latitude < -25.25d) {
                            i = 279;
                        }
                    } else {
                        i = 279;
                    }
                }
            } else if (latitude < -24.75d) {
                i = 279;
            } else if (!(longitude < -62.5d)) {
                if (latitude < -24.5d) {
                    i = 279;
                } else if (!(longitude < -62.25d)) {
                    i = 279;
                }
            }
        } else if (longitude < -63.5d) {
            if (latitude < -23.25d) {
                if (longitude < -64.25d) {
                    if (latitude < -23.5d) {
                        i = 160;
                    } else if (longitude < -64.5d) {
                        i = 160;
                    }
                } else if (longitude < -64.0d && latitude < -23.5d) {
                    i = 160;
                }
            }
        } else if (!(longitude < -62.25d)) {
            // North of -24.0 and east of -64.75, only longitudes at or east of -62.25 give 279.
            // Longitudes between -63.5 and -62.25 keep 128.
            i = 279;
        }
        return i;
    }
}
