/*
 * Maps a latitude and longitude to an integer zone index using a fixed decision tree of
 * axis-aligned comparisons at quarter-degree steps. Every test is a strict less-than, so a point
 * lying exactly on a split value takes the northern or eastern branch. The tree first splits at
 * latitude -28.25. Everything at or above latitude -25.5 is handed to ZoneCellNorth. The method
 * keeps no state, so any thread can call it in any order.
 */
package com.garronex.aiowidgets.location.tilecode;

final class ZoneCellCentral {

    public static int zoneIndex(double latitude, double longitude) {
        // Any leaf that assigns nothing returns 250. For example, (-31.5, -66.5) passes latitude <
        // -31.0 and longitude < -66.25, then fails the -32.5, -31.75, -67.0 and -66.75 tests, so
        // it keeps 250.
        int i = 250;
        // The southern block runs below -28.25. The else-if at -25.5 covers the middle band, and
        // the final else delegates the rest.
        if (latitude < -28.25d) {
            if (longitude < -64.75d) {
                if (latitude < -31.0d) {
                    if (longitude < -66.25d) {
                        if (latitude < -32.5d) {
                            // For example, (-33.0, -67.5) is below -32.5 and west of -67.0, so it
                            // yields 14.
                            if (longitude < -67.0d) {
                                i = 14;
                            } else if (latitude < -33.5d) {
                                i = longitude < -66.75d ? 14 : 315;
                            } else {
                                i = 315;
                            }
                        } else if (latitude < -31.75d) {
                            if (longitude < -67.25d) {
                                i = latitude < -32.25d ? 14 : 347;
                            } else {
                                i = 315;
                            }
                        } else if (longitude < -67.0d) {
                            i = 347;
                        } else if (longitude < -66.75d && latitude < -31.5d) {
                            i = 347;
                        }
                    } else if (latitude < -32.5d) {
                        if (longitude < -65.0d) {
                            i = 315;
                        } else {
                            i = latitude < -32.75d ? 279 : 315;
                        }
                    } else if (longitude < -65.5d) {
                        if (latitude < -31.75d) {
                            i = 315;
                        } else if (!(longitude < -65.75d)) {
                            i = 279;
                        }
                    } else if (latitude < -31.75d) {
                        if (longitude < -65.25d) {
                            i = 315;
                        } else if (latitude < -32.25d) {
                            i = 315;
                        } else if (longitude < -65.0d) {
                            i = latitude < -32.0d ? 315 : 279;
                        } else {
                            i = 279;
                        }
                    } else {
                        i = 279;
                    }
                } else if (longitude < -66.25d) {
                    if (latitude < -30.25d && longitude < -67.0d) {
                        if (latitude < -30.5d) {
                            i = 347;
                        } else if (longitude < -67.25d) {
                            i = 347;
                        }
                    }
                } else if (latitude < -29.75d) {
                    if (!(longitude < -65.5d)) {
                        if (latitude < -30.25d) {
                            i = 279;
                        } else if (!(longitude < -65.25d)) {
                            if (longitude < -65.0d) {
                                if (latitude < -30.0d) {
                                    i = 279;
                                }
                            } else {
                                i = 279;
                            }
                        }
                    }
                } else if (longitude < -65.5d) {
                    if (latitude < -29.0d) {
                        // Only the cell with longitude in [-65.75, -65.5) and latitude in [-29.25,
                        // -29.0) becomes 88. The rest of this square keeps 250.
                        if (!(longitude < -65.75d) && !(latitude < -29.25d)) {
                            i = 88;
                        }
                    } else if (longitude < -66.0d) {
                        if (!(latitude < -28.75d)) {
                            i = 88;
                        }
                    } else {
                        i = 88;
                    }
                } else if (latitude < -29.0d) {
                    if (longitude < -65.25d) {
                        if (!(latitude < -29.5d)) {
                            i = 88;
                        }
                    } else if (latitude < -29.25d) {
                        i = 88;
                    } else {
                        i = longitude < -65.0d ? 88 : 279;
                    }
                } else {
                    i = longitude < -65.0d ? 88 : 279;
                }
            } else {
                // East of -64.75 and south of -28.25, every point gives 279 without further tests.
                i = 279;
            }
        } else if (latitude < -25.5d) {
            if (longitude < -64.75d) {
                if (longitude < -66.25d) {
                    if (latitude < -27.0d) {
                        if (longitude < -67.25d) {
                            // West of -67.25 in this band, only latitudes from -28.0 up to -27.0
                            // give 88. Points further south keep the default 250.
                            if (!(latitude < -28.0d)) {
                                i = 88;
                            }
                        } else {
                            i = 88;
                        }
                    } else if (latitude < -26.25d) {
                        i = 88;
                    } else if (longitude < -66.75d) {
                        i = 88;
                    } else if (latitude < -26.0d) {
                        i = longitude < -66.5d ? 88 : 128;
                    } else if (longitude < -66.5d) {
                        i = latitude < -25.75d ? 88 : 128;
                    } else {
                        i = 128;
                    }
                } else if (latitude < -27.0d) {
                    if (longitude < -65.5d) {
                        if (latitude < -27.75d) {
                            i = 88;
                        } else if (longitude < -66.0d) {
                            i = 88;
                        } else if (latitude < -27.5d) {
                            i = longitude < -65.75d ? 88 : 130;
                        } else if (longitude < -65.75d) {
                            i = latitude < -27.25d ? 88 : 130;
                        } else {
                            i = 130;
                        }
                    } else if (latitude < -27.75d) {
                        i = longitude < -65.0d ? 88 : 279;
                    } else if (longitude < -65.0d) {
                        i = 130;
                    } else {
                        i = latitude < -27.25d ? 279 : 130;
                    }
                } else if (longitude < -65.5d) {
                    if (latitude < -26.25d) {
                        if (longitude < -66.0d) {
                            i = 88;
                        } else if (latitude < -26.75d) {
                            i = longitude < -65.75d ? 88 : 130;
                        } else if (longitude < -65.75d) {
                            i = latitude < -26.5d ? 88 : 130;
                        } else {
                            i = 130;
                        }
                    } else if (longitude < -66.0d) {
                        i = latitude < -26.0d ? 88 : 128;
                    } else {
                        i = 128;
                    }
                } else if (latitude < -26.25d) {
                    i = 130;
                } else if (longitude < -65.25d) {
                    i = latitude < -26.0d ? 130 : 128;
                } else if (latitude < -26.0d) {
                    i = longitude < -65.0d ? 130 : 128;
                } else {
                    i = 128;
                }
            } else if (longitude < -64.25d) {
                if (latitude < -27.0d) {
                    i = 279;
                } else if (latitude < -26.25d) {
                    if (latitude < -26.75d) {
                        i = longitude < -64.5d ? 130 : 279;
                    } else {
                        i = longitude < -64.5d ? 130 : 279;
                    }
                } else {
                    i = latitude < -26.0d ? 130 : 128;
                }
            } else {
                i = 279;
            }
        } else {
            // This branch also receives latitude exactly -25.5 and any NaN latitude, because every
            // less-than test against NaN is false.
            i = ZoneCellNorth.zoneIndex(latitude, longitude);
        }
        return i;
    }
}
