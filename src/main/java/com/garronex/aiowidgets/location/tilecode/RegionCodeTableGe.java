/*
 * Resolves a lat/lon pair to an integer code through a fixed tree of strict less-than tests,
 * returning 40 when the reached branch assigns nothing. The first split is at lon 95.5. Pairs with
 * lon at or above 95.5 and lat at or above 16.75 are passed to RegionCodeTableGd, which also
 * starts from 40, and its result is returned unchanged.
 */
package com.garronex.aiowidgets.location.tilecode;

final class RegionCodeTableGe {

  public static int lookupCode(double lat, double lon) {
    int code = 40;
    if (lon < 95.5) {
      if (lat < 16.75) {
        // West of lon 95.5 below lat 16.75, lon below 92.75 is 0; further east, lat below 14.0 is
        // 372 and lat 14.0 to 16.75 keeps 40.
        if (lon < 92.75) {
          code = 0;
        } else if (lat < 14.0) {
          code = 372;
        }
      } else if (lat < 21.0) {
        // no-op;
      }
      else
      if (lon < 92.75) {
        // This branch is reached only for lat 21.0 and up, because the empty branch above leaves
        // lat 16.75 to 21.0 at 40.
        if (lon < 91.25) {
          code = 151;
        } else if (lon < 92.0) {
          code = 0;
        } else if (lat < 21.5) {
          // For lon 92.0 to 92.75 and lat 21.0 to 21.5, lon below 92.25 is 0, lon 92.25 to 92.5 is
          // 151 only below lat 21.25, and lon 92.5 to 92.75 keeps 40.
          if (lon < 92.25) {
            code = 0;
          } else if (lon < 92.5) {
            if (lat < 21.25) {
              code = 151;
            }
          }
        } else {
          code = 151;
        }
      } else if (lon < 93.25) {
        // For lon 92.75 to 93.25, lat below 22.0 keeps 40, and lon below 93.0 needs lat of at
        // least 22.25 to get 372; lon 93.25 to 95.5 keeps 40.
        if (lat < 22.0) {
          // no-op;
        }
        else
        if (lon < 93.0) {
          if (lat < 22.25) {
            // no-op;
          }
          else
          code = 372;
        } else {
          code = 372;
        }
      }
    } else if (lat < 16.75) {
      // Lon 95.5 to 98.25 below lat 16.75 keeps 40.
      if (!(lon < 98.25)) {
        if (lat < 14.0) {
          if (lon < 99.75) {
            // Worked example: lat 12.3, lon 99.6 passes the lon >= 99.5 and lat >= 12.25 checks,
            // giving 271; lat 12.1 at the same lon keeps 40.
            if (lat < 12.5) {
              if (!(lon < 99.0)) {
                if (lat < 11.75) {
                  if (!(lon < 99.5)) code = 271;
                } else if (!(lon < 99.5)) {
                  if (lat < 12.25) {
                    // no-op;
                  }
                  else
                  code = 271;
                }
              }
            } else if (!(lon < 99.0)) {
              if (lat < 13.25) {
                if (!(lon < 99.25)) {
                  if (lat < 12.75) {
                    if (!(lon < 99.5)) code = 271;
                  } else {
                    code = 271;
                  }
                }
              } else if (!(lon < 99.25)) {
                code = 271;
              }
            }
          } else {
            // Lon 99.75 and east, below lat 14.0, is 271.
            code = 271;
          }
        } else if (lon < 99.25) {
          if (lat < 15.25) {
            if (lat < 14.5) {
              if (!(lon < 98.75)) {
                if (lon < 99.0) {
                  if (!(lat < 14.25)) code = 271;
                } else if (!(lat < 14.25)) {
                  code = 271;
                }
              }
            } else if (lon < 98.75) {
              if (lat < 14.75) {
                // no-op;
              }
              else
              if (lon < 98.5) {
                if (!(lat < 15.0)) code = 271;
              } else {
                code = 271;
              }
            } else {
              code = 271;
            }
          } else if (lat < 16.0) {
            if (lon < 98.75) {
              if (lat < 15.5) {
                if (!(lon < 98.5)) code = 271;
              }
            } else {
              code = 271;
            }
          } else if (!(lon < 98.75)) {
            if (lat < 16.25) {
              code = 271;
            } else if (lon < 99.0) {
              if (!(lat < 16.5)) code = 271;
            } else {
              code = 271;
            }
          }
        } else {
          // Lon 99.25 and east, from lat 14.0 to 16.75, is 271.
          code = 271;
        }
      }
    } else {
      // Lat exactly 16.75 is not below 16.75, so it goes to RegionCodeTableGd.
      code = RegionCodeTableGd.lookupCode(lat, lon);
    }
    return code;
  }
}
