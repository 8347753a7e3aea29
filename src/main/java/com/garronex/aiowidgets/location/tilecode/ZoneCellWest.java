/*
 * Returns an integer zone index for the points ZoneCellSouthwest forwards: latitude at or above
 * -5.75 and longitude at or above -73.25. It splits first at longitude -70.5 and latitude -3.0,
 * then on quarter-degree steps. The leaves produce 242, 391, 7 or the default 165. Every longitude
 * at or east of -69.25 yields 7, because both branches on that side assign 7 outright.
 */
package com.garronex.aiowidgets.location.tilecode;

final class ZoneCellWest {

    public static int zoneIndex(double latitude, double longitude) {
        // 165 is kept wherever no leaf matches. For example, (-3.5, -72.5) is north of -4.75 and
        // west of -72.0, so no assignment happens.
        int i = 165;
        if (longitude < -70.5d) {
            if (latitude < -3.0d) {
                if (longitude < -72.0d) {
                    if (latitude < -4.75d) {
                        if (longitude < -72.75d) {
                            // West of -72.75, only the sliver between longitudes -73.0 and -72.75
                            // that is below -5.5 becomes 242.
                            if (latitude < -5.5d && !(longitude < -73.0d)) {
                                i = 242;
                            }
                        } else if (latitude < -5.0d) {
                            i = 242;
                        } else if (!(longitude < -72.5d)) {
                            i = 242;
                        }
                    }
                } else if (latitude < -4.5d) {
                    i = 242;
                } else if (longitude < -71.25d) {
                    if (latitude < -4.25d && !(longitude < -71.75d)) {
                        i = 242;
                    }
                } else if (latitude < -4.0d) {
                    if (longitude < -71.0d) {
                        if (latitude < -4.25d) {
                            i = 242;
                        }
                    } else if (longitude < -70.75d) {
                        if (latitude < -4.25d) {
                            i = 242;
                        }
                    } else {
                        i = 242;
                    }
                }
            } else if (latitude < -1.75d) {
                if (longitude < -72.0d) {
                    if (longitude < -72.75d) {
                        if (!(latitude < -2.25d) && !(longitude < -73.0d)) {
                            i = 391;
                        }
                    } else if (!(latitude < -2.25d)) {
                        i = 391;
                    }
                } else if (longitude < -71.25d) {
                    if (!(latitude < -2.25d)) {
                        if (longitude < -71.75d) {
                            i = 391;
                        } else if (longitude < -71.5d) {
                            if (!(latitude < -2.0d)) {
                                i = 391;
                            }
                        } else if (!(latitude < -2.0d)) {
                            i = 391;
                        }
                    }
                } else if (!(latitude < -2.25d)) {
                    i = 391;
                }
            } else {
                // West of -70.5 and at or north of -1.75, every point gives 391.
                i = 391;
            }
        } else if (latitude < -3.0d) {
            if (longitude < -69.25d) {
                if (latitude < -4.5d) {
                    if (longitude < -69.5d) {
                        i = 242;
                    } else {
                        // For example, (-4.6, -69.4) is below -4.5 and east of -69.5 but not below
                        // -5.0, so it yields 7.
                        i = latitude < -5.0d ? 242 : 7;
                    }
                } else if (latitude < -3.75d) {
                    if (longitude < -70.0d) {
                        if (latitude < -4.25d) {
                            i = 242;
                        } else if (longitude < -70.25d && latitude < -4.0d) {
                            i = 242;
                        }
                    } else if (longitude < -69.75d) {
                        if (latitude < -4.25d) {
                            i = 242;
                        } else if (!(latitude < -4.0d)) {
                            i = 391;
                        }
                    } else {
                        i = 7;
                    }
                } else if (longitude < -70.0d) {
                    if (latitude < -3.25d) {
                        i = 391;
                    } else if (!(longitude < -70.25d)) {
                        i = 391;
                    }
                } else {
                    i = longitude < -69.75d ? 391 : 7;
                }
            } else {
                i = 7;
            }
        } else if (longitude < -69.25d) {
            if (latitude < -1.5d) {
                if (latitude < -2.25d) {
                    if (longitude < -70.0d) {
                        if (!(latitude < -2.5d) && !(longitude < -70.25d)) {
                            i = 391;
                        }
                    } else {
                        i = longitude < -69.5d ? 391 : 7;
                    }
                } else if (longitude < -69.5d) {
                    i = 391;
                } else {
                    // In this cell, latitudes below -1.75 give 7 and those from -1.75 up to -1.5
                    // give 391, the reverse of the southern neighbour.
                    i = latitude < -1.75d ? 7 : 391;
                }
            } else if (latitude < -0.75d) {
                i = 391;
            } else if (longitude < -69.75d) {
                i = 391;
            } else if (latitude < -0.5d) {
                i = longitude < -69.5d ? 391 : 7;
            } else if (longitude < -69.5d) {
                i = latitude < -0.25d ? 391 : 7;
            } else {
                i = 7;
            }
        } else {
            // At or east of longitude -69.25 and at or north of -3.0, the result is 7 with no
            // further tests.
            i = 7;
        }
        return i;
    }
}
