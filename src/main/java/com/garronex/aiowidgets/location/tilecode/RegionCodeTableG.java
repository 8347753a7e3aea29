/*
 * Maps a lat/lon pair to an integer code through a fixed tree of strict less-than tests, starting
 * from 408, which is returned when the reached branch assigns nothing. Only the box with lon at or
 * above -107.0 and lat below 28.0 is resolved here. Pairs outside it are passed unchanged to
 * ZoneShapes.lookupCode, and that result is returned. The method holds no state.
 */
package com.garronex.aiowidgets.location.tilecode;

final class RegionCodeTableG {

  public static int lookupCode(double lat, double lon) {
    int code = 408;
    if (lon < -107.0) {
      // Lon exactly -107.0 is not below -107.0, so it stays in this table.
      code = ZoneShapes.lookupCode(lat, lon);
    } else if (lat < 28.0) {
      if (lon < -104.25) {
        if (lat < 25.25) {
          if (lon < -105.75) {
            // Empty branch: in this corner, lat below 23.75 keeps 408.
            if (lat < 23.75) {
            } else if (lat < 24.5) {
              // Both bounds count as inside: lat 24.3, lon -106.0 gives 385 because -106.0 is not
              // below -106.0, while lat 24.0 at the same lon keeps 408.
              if (!(lon < -106.0) && !(lat < 24.25)) {
                code = 385;
              }
            } else if (lon < -106.5) {
              // For lat 24.75 up to 25.25, lon -107.0 to -106.75 needs lat of at least 25.0 to get
              // 385, so lat 24.9 keeps 408; lon -106.75 to -106.5 gives 385.
              if (lat < 24.75) {
                // no-op;
              }
              else
              if (lon < -106.75) {
                if (lat < 25.0) {
                  // no-op;
                }
                else
                code = 385;
              } else {
                code = 385;
              }
            } else {
              code = 385;
            }
          } else if (lat < 23.75) {
            if (lon < -105.0) {
              if (lat < 23.25) {
              } else if (!(lon < -105.5)) {
                code = 385;
              }
            } else if (lat < 23.0) {
              // Below lat 23.0, lon under -104.75 keeps 408, lon -104.75 to -104.5 needs lat of at
              // least 22.75, and lon -104.5 and east gives 385.
              if (lon < -104.75) {
                // no-op;
              }
              else
              if (lon < -104.5) {
                if (lat < 22.75) {
                  // no-op;
                }
                else
                code = 385;
              } else {
                code = 385;
              }
            } else {
              code = 385;
            }
          } else {
            code = 385;
          }
        } else if (lon < -105.75) {
          // Worked example: lat 26.0, lon -106.7 passes lat < 26.5 and lon < -106.5 and fails lat
          // < 25.75, giving 186.
          if (lat < 26.5) {
            if (lon < -106.5) {
              if (lat < 25.75) {
                code = 385;
              } else {
                code = 186;
              }
            } else if (lat < 26.25) {
              code = 385;
            } else if (!(lon < -106.25)) {
              code = 385;
            } else {
              code = 186;
            }
          } else if (lat < 27.0) {
            if (lon < -106.0) {
              code = 186;
            } else {
              code = 385;
            }
          } else {
            code = 186;
          }
        } else if (lat < 26.5) {
          code = 385;
        } else if (!(lon < -105.25)) {
          code = 186;
        } else if (lat < 26.75) {
          code = 385;
        } else {
          code = 186;
        }
      } else if (lat < 25.25) {
        if (lon < -102.75) {
          if (lat < 23.75) {
            if (lon < -104.0) {
              if (lat < 22.75) {
                code = 193;
              } else {
                code = 385;
              }
            } else {
              code = 193;
            }
          } else if (lon < -103.5) {
            if (lat < 24.25) {
              if (lon < -103.75) {
                code = 385;
              } else {
                code = 193;
              }
            } else {
              code = 385;
            }
          } else if (!(lat < 24.5)) {
            // Worked example: lat 24, lon -103 fails lon < -103.5 and also fails the lat >= 24.5
            // check, so it falls through to 193.
            code = 385;
          } else {
            code = 193;
          }
        } else if (lat < 24.5) {
          code = 193;
        } else if (lon < -102.0) {
          if (lon < -102.5) {
            code = 385;
          } else {
            code = 193;
          }
        } else if (lon < -101.75) {
          code = 193;
        } else if (lat < 25.0) {
          code = 193;
        } else {
          code = 385;
        }
      } else if (lon < -103.5) {
        // West of lon -103.5, bands at lat 26.75 and 27.25 switch 385 to 186; above 27.25, lon
        // -103.75 splits 186 on the west from 385 on the east.
        if (lat < 26.75) {
          code = 385;
        } else if (lat < 27.25) {
          code = 186;
        } else if (lon < -103.75) {
          code = 186;
        } else {
          code = 385;
        }
      } else {
        code = 385;
      }
    } else {
      // Lat 28.0 and above is always delegated, whatever the lon.
      code = ZoneShapes.lookupCode(lat, lon);
    }
    return code;
  }
}
