/*
 * Resolves a lat/lon pair to an integer code through a fixed tree of strict less-than tests,
 * returning 40 when the reached branch assigns nothing. RegionCodeTableGe calls it for lon at or
 * above 95.5 and lat at or above 16.75. The first splits are at lon 98.25 and lat 19.5. Many
 * branches assign only on one side and have no else, so the default covers large parts of the
 * area.
 */
package com.garronex.aiowidgets.location.tilecode;

final class RegionCodeTableGd {

  public static int lookupCode(double lat, double lon) {
    int code = 40;
    if (lon < 98.25) {
      if (lat < 19.5) {
        // Lon below 97.75 under lat 19.5 keeps 40.
        if (!(lon < 97.75)) {
          if (lat < 18.0) {
            if (!(lat < 17.75)) {
              // Worked example: lat 17.9, lon 98.1 is at least 17.75 and 98.0, giving 271; any lat
              // below 17.75 here keeps 40.
              if (lon < 98.0) {
                // no-op;
              }
              else
              code = 271;
            }
          } else if (lat < 18.75) {
            code = 271;
          } else if (lat < 19.0) {
            // Worked example: lat 18.9, lon 97.9 fails the lon >= 98.0 check and keeps 40.
            if (!(lon < 98.0)) code = 271;
          } else if (lon < 98.0) {
            if (lat < 19.25) {
              code = 271;
            }
          } else {
            code = 271;
          }
        }
      } else if (lat < 19.75) {
        // Lat 19.5 to 19.75 gives 271 only for lon 98.0 to 98.25; lat 19.75 and up keeps 40 west
        // of lon 98.25.
        if (!(lon < 98.0)) {
          code = 271;
        }
      }
    } else if (lat < 19.5) {
      if (lon < 99.75) {
        if (lat < 17.25) {
          // Lon 98.25 to 98.5 below lat 17.25 keeps 40.
          if (!(lon < 98.5)) code = 271;
        } else {
          code = 271;
        }
      } else if (lat < 19.25) {
        // Worked example: lat 17.9, lon 101.5 fails lat < 17.75 and lon < 101.0, then passes lat <
        // 18.0, giving 266; lat 19.0 to 19.5 gives 271.
        if (lat < 19.0) {
          if (lat < 17.75) {
            code = 271;
          } else if (lon < 101.0) {
            code = 271;
          } else if (lat < 18.0) {
            code = 266;
          } else {
            code = 271;
          }
        } else {
          code = 271;
        }
      } else {
        code = 271;
      }
    } else if (lon < 99.75) {
      if (lat < 21.0) {
        if (lon < 99.0) {
          if (lat < 20.0) {
            if (lon < 98.5) {
              if (lat < 19.75) {
                code = 271;
              }
            } else if (lon < 98.75) {
              if (lat < 19.75) {
                code = 271;
              }
            } else {
              code = 271;
            }
          }
        } else if (lat < 20.25) {
          if (lon < 99.25) {
            if (lat < 20.0) {
              code = 271;
            }
          } else {
            code = 271;
          }
        }
      } else if (!(lon < 99.25)) {
        // Empty branch: for lon 99.25 to 99.75, lat 21.0 to 22.25 keeps 40 and higher lat gives
        // 404; lon below 99.25 keeps 40.
        if (lat < 22.25) {
          // no-op;
        }
        else
        code = 404;
      }
    } else if (lat < 21.0) {
      if (lon < 100.5) {
        if (lat < 20.5) {
          code = 271;
        } else if (lon < 100.25) {
          // no-op;
        } else {
          // For lon 100.25 to 100.5, lat 20.5 to 20.75 gives 266 and lat 20.75 to 21.0 keeps 40;
          // further west this band keeps 40.
          if (!(lat < 20.75)) {
            // no-op;
          }
          else
          code = 266;
        }
      } else if (lat < 20.25) {
        if (lon < 100.75) {
          if (lat < 19.75) {
            code = 271;
          } else if (lat < 20.0) {
            code = 266;
          } else {
            code = 271;
          }
        } else if (lat < 19.75) {
          code = 271;
        } else {
          code = 266;
        }
      } else {
        code = 266;
      }
    } else if (lon < 100.5) {
      if (lat < 21.75) {
        // For lon 99.75 to 100.5 and lat 21.0 to 21.75, only lon from 100.25 with lat from 21.5
        // gets 404.
        if (lon < 100.25) {
          // no-op;
        }
        else
        if (lat < 21.5) {
          // no-op;
        }
        else
        code = 404;
      } else if (lon < 100.0) {
        if (!(lat < 22.25)) code = 404;
      } else {
        code = 404;
      }
    } else if (lat < 21.75) {
      // East of lon 100.5 in lat 21.0 to 21.75, lon below 100.75 gets 404 from lat 21.5; further
      // east, lat below 21.5 gets 266 and the rest keeps 40.
      if (lon < 100.75) {
        if (!(lat < 21.5)) {
          code = 404;
        }
      } else if (lat < 21.5) {
        code = 266;
      }
    } else {
      // Lat 21.75 and up, east of lon 100.5, is 404.
      code = 404;
    }
    return code;
  }
}
