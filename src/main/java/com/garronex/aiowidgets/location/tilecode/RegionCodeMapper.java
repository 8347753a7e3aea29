/*
 * Maps a latitude and longitude to an integer region code by walking a fixed decision tree of
 * comparisons against quarter-degree boundaries. The one static method starts from 165 and
 * overwrites it only where all of a branch's conditions hold, so a point that no branch claims
 * keeps 165. It keeps no state, so calls need no set-up and no particular order.
 */
package com.garronex.aiowidgets.location.tilecode;

/**
 * Every cut below is a strict less-than, so a coordinate lying exactly on a boundary, such as
 * latitude -4.5, takes the else side and joins the cell to its north or east.
 */
final class RegionCodeMapper
{
    // Region code for a coordinate in this tile; 165 where no other region matches.
    public static int lookupCode(double latitude, double longitude)
    {
        // This is the default for unclaimed points. NaN inputs fail every less-than test, so for a
        // NaN latitude and longitude the negated test at latitude -2 passes and the walk ends at
        // 391, not 165.
        int code = 165;
        // South of -4.5, only a strip east of -73.75 (east of -73.5 below -7.75) between -8.25 and
        // -6.5 gets a code. It is 181 south of -7.25 and 242 from -7.25 to -6.5, with stepped
        // edges.
        if(latitude < -4.5) {
            if(latitude < -8) {
                if (!(longitude < -73.5) && !(latitude < -8.25)) {
                    code = 181;
                }
            }
            else if(!(longitude < -73.75) && latitude < -6.5) {
                if(latitude < -7.25) {
                    if(latitude < -7.75) {
                        if(!(longitude < -73.5)) {
                            code = 181;
                        }
                    }
                    else if(longitude < -73.5) {
                        if (!(latitude < -7.5)) {
                            code = 181;
                        }
                    }
                    else {
                        code = 181;
                    }
                }
                else if (latitude < -7) {
                    if (!(longitude < -73.5)) {
                        code = 242;
                    }
                }
                else if (longitude < -73.5) {
                    if (latitude < -6.75) {
                        code = 242;
                    }
                }
                else {
                    code = 242;
                }
            }
        }
        else if(longitude < -76) {
            // From -4.5 northward and west of -76, every point north of -2.25 is 382, and south of
            // that the 382 area has a stair-step eastern edge. Example: (-3.0, -78.5) is west of
            // -77.5, not south of -3.5, and west of -78.25, so it returns 382.
            if(latitude < -2.25) {
                if(longitude < -77.5) {
                    if (latitude < -3.5) {
                        if (longitude < -78.25) {
                            if (latitude < -4) {
                                if (longitude < -78.5) {
                                    code = 382;
                                }
                            } else if (longitude < -78.5) {
                                code = 382;
                            } else if (!(latitude < -3.75)) {
                                code = 382;
                            }
                        }
                    }
                    else if(longitude < -78.25) {
                        code = 382;
                    }
                    else if (latitude < -3) {
                        if(longitude < -78 && !(latitude < -3.25)) {
                            code = 382;
                        }
                    }
                    else if(longitude < -77.75) {
                        code = 382;
                    }
                    else if (!(latitude < -2.75)) {
                        code = 382;
                    }
                }
                else if (!(latitude < -2.75)) {
                    if(longitude < -76.75) {
                        if(longitude < -77) {
                            code = 382;
                        }
                        else if (!(latitude < -2.5)) {
                            code = 382;
                        }
                    }
                    else if(longitude < -76.5 && !(latitude < -2.5)) {
                        code = 382;
                    }
                }
            }
            else {
                code = 382;
            }
        }
        else if(!(latitude < -2)) {
            // This branch is reached for latitude -2 and north with longitude -76 or east. Points
            // between -4.5 and -2 that lie east of -76 skip every branch and keep 165. West of
            // -74.75 a stepped area gets 382, and east of it the code is 391.
            if(longitude < -74.75) {
                if (latitude < -1) {
                    if(longitude < -75.5) {
                        if (latitude < -1.75) {
                            if(longitude < -75.75) {
                                code = 382;
                            }
                        }
                        else {
                            code = 382;
                        }
                    }
                    else if (!(latitude < -1.25) && longitude < -75.25) {
                        code = 382;
                    }
                }
                else if(longitude < -75.5) {
                    code = 382;
                }
                else if (latitude < -0.5) {
                    if (longitude < -75.25) {
                        code = 382;
                    }
                }
                else if(longitude < -75.25 && latitude < -0.25) {
                    code = 382;
                }
            }
            else if(latitude < -1) {
                if (!(longitude < -73.5) && !(latitude < -1.75)) {
                    code = 391;
                }
            }
            else if (longitude < -74.25) {
                if(!(latitude < -0.25)) {
                    code = 391;
                }
            }
            else {
                // Example: (-1.0, -74.0) is not south of -1 and not west of -74.25, so it lands
                // here with 391.
                code = 391;
            }
        }

        return code;
    }
}
