/*
 * Maps a latitude and longitude to an integer region code with a fixed tree of strict less-than
 * tests on quarter-degree boundaries, assigning 181, 191, 242 or 7. It starts from 165 and
 * overwrites that only where a branch's conditions hold. It keeps no state, so calls need no
 * set-up and no particular order, and a value exactly on a boundary joins the cell to its north or
 * east.
 */
package com.garronex.aiowidgets.location.tilecode;

final class RegionCodeMapperAlt
{
    // Region code for a coordinate in this tile; 165 where no other region matches.
    public static int lookupCode(double latitude, double longitude)
    {
        // The code stays 165 only where one of the three guarded branches in the corner south of
        // -10.75 and west of -69.25 fails; every other leaf assigns a code. NaN inputs fail every
        // test and fall through to 7.
        int code = 165;
        // South of -8.5, the tree first splits at longitude -69. West of it, 181 covers most of
        // the area, 191 sits below -10.75 east of -69.5, and 242 appears only north of -8.75 east
        // of -69.25.
        if(latitude < -8.5) {
            if(longitude < -69) {
                if(latitude < -10) {
                    if(longitude < -69.75) {
                        if(latitude < -10.75) {
                            if (!(longitude < -70.25) && longitude < -70 && !(latitude < -11)) {
                                code = 181;
                            }
                        }
                        else {
                            code = 181;
                        }
                    }
                    else if(latitude < -10.75) {
                        if (!(longitude < -69.5)) {
                            if (longitude < -69.25) {
                                if (!(latitude < -11)) {
                                    code = 191;
                                }
                            }
                            else {
                                code = 191;
                            }
                        }
                    }
                    else {
                        code = 181;
                    }
                }
                else if(longitude < -69.25) {
                    code = 181;
                }
                else if (latitude < -8.75) {
                    code = 181;
                }
                else {
                    code = 242;
                }
            }
            else if(latitude < -10) {
                // East of -69 and south of -10, 191 lies to the south and 181 to the north. The
                // dividing latitude is -11 between -68.75 and -68.25, -10.75 elsewhere west of
                // -68, and -10.5 east of -68.
                if(longitude < -68.25) {
                    if(latitude < -10.75) {
                        if(longitude < -68.75) {
                            code = 191;
                        }
                        else if (longitude < -68.5) {
                            if (latitude < -11) {
                                code = 191;
                            }
                            else {
                                code = 181;
                            }
                        }
                        else {
                            if(latitude < -11) {
                                code = 191;
                            }
                            else {
                                code = 181;
                            }
                        }
                    }
                    else {
                        code = 181;
                    }
                }
                else if (latitude < -10.75) {
                    code = 191;
                }
                else if (longitude < -68) {
                    code = 181;
                }
                else if (latitude < -10.5) {
                    code = 191;
                }
                else {
                    code = 181;
                }
            }
            else if(longitude < -68.25) {
                if (latitude < -9) {
                    code = 181;
                }
                else if (longitude < -68.75) {
                    if (latitude < -8.75) {
                        code = 181;
                    }
                    else {
                        code = 242;
                    }
                }
                else {
                    code = 242;
                }
            }
            else if (latitude < -9.25) {
                code = 181;
            }
            else if(longitude < -68) {
                if (latitude < -9) {
                    code = 181;
                }
                else {
                    code = 242;
                }
            }
            else if (latitude < -9) {
                code = 242;
            }
            else if (longitude < -67.75) {
                code = 242;
            }
            else {
                // Example: (-9.0, -67.5) is south of -8.5, east of -69, north of -10, east of
                // -68.25, not south of -9.25 and east of -68. It is also not south of -9 because
                // the test is strict, and east of -67.75, so it gets 7.
                code = 7;
            }
        }
        else if(longitude < -69) {
            // From -8.5 northward and west of -69, the code is 242. The exception is 181 south of
            // -8: in full west of -70, and only south of -8.25 from -70 to -69.5.
            if(latitude < -8) {
                if(longitude < -69.75) {
                    if(longitude < -70) {
                        code = 181;
                    }
                    else if (latitude < -8.25) {
                        code = 181;
                    }
                    else {
                        code = 242;
                    }
                }
                else if(longitude < -69.5) {
                    if (latitude < -8.25) {
                        code = 181;
                    }
                    else {
                        code = 242;
                    }
                }
                else {
                    code = 242;
                }
            }
            else {
                code = 242;
            }
        }
        else if (latitude < -7.25) {
            // East of -69, the remaining area splits between 242 on the west and 7 on the east,
            // with the border stepping from -68 in the south to -68.75 near -6.5. North of -6.25,
            // and everywhere east of -68.5 from -7.25 north, the code is 7.
            if(longitude < -68.25) {
                code = 242;
            }
            else if (latitude < -8) {
                if (longitude < -68) {
                    code = 242;
                }
                else {
                    code = 7;
                }
            }
            else if(longitude < -68) {
                if(latitude < -7.75) {
                    code = 242;
                }
                else {
                    code = 7;
                }
            }
            else {
                code = 7;
            }
        }
        else if(longitude < -68.5) {
            if(latitude < -6.5) {
                if (latitude < -6.75) {
                    code = 242;
                }
                else if (longitude < -68.75) {
                    code = 242;
                }
                else {
                    code = 7;
                }
            }
            else if (latitude < -6.25) {
                if (longitude < -68.75) {
                    code = 242;
                }
                else {
                    code = 7;
                }
            }
            else {
                code = 7;
            }
        }
        else {
            code = 7;
        }

        return code;
    }
}
