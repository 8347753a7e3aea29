/*
 * Resolves a lat/lon pair to an integer code through a fixed tree of strict less-than tests,
 * returning 271 when the reached branch assigns nothing. The first split is at lat 19.5 and the
 * next at lon 104.0. The southern part is further cut at lon 102.5 and 105.25, and the northern
 * part at lat 21.0. Each leaf assigns 266, 24 or 404, or keeps 271, and nothing is delegated.
 */
package com.garronex.aiowidgets.location.tilecode;

final class RegionCodeTableGg {

  public static int lookupCode(double lat, double lon) {
    int code = 271;
    if (lat < 19.5) {
      if (lon < 104.0) {
        if (lon < 102.5) {
          if (lat < 18.0) {
            // West of lon 101.75 and below lat 18.0, only lat from 17.75 gets 266; lon 101.75 to
            // 102.5 below lat 18.0 keeps 271.
            if (lon < 101.75) {
              if (!(lat < 17.75)) code = 266;
            }
          } else if (lat < 18.75) {
            // Worked example: lat 18.3, lon 102.2 is at least 18.25, giving 266; lat 18.1 at the
            // same lon keeps 271.
            if (lon < 102.0) {
              code = 266;
            } else if (!(lat < 18.25)) {
              code = 266;
            }
          } else if (lon < 101.5) {
            // For lat 18.75 to 19.5, lon below 101.5 gets 266 only below lat 19.0, while lon 101.5
            // to 102.5 gets 266 throughout.
            if (lat < 19.0) {
              code = 266;
            }
          } else {
            code = 266;
          }
        } else if (!(lat < 18.0)) {
          // For lon 102.5 to 104.0 and lat 18.0 to 19.5, lon below 103.25 gets 266, and further
          // east lat needs to be at least 18.5; lat below 18.0 keeps 271.
          if (lon < 103.25) {
            code = 266;
          } else if (!(lat < 18.5)) {
            code = 266;
          }
        }
      } else if (lon < 105.25) {
        if (lat < 18.0) {
          // Lon 104.0 to 104.5 below lat 18.0 keeps 271.
          if (!(lon < 104.5)) {
            if (lat < 17.25) {
              if (!(lon < 104.75)) {
                if (lon < 105.0) {
                  // For lon 104.75 to 105.0, lat 17.0 to 17.25 gets 266 and lower lat keeps 271;
                  // lon 104.5 to 104.75 below lat 17.25 keeps 271.
                  if (!(lat < 17.0)) code = 266;
                } else {
                  code = 266;
                }
              }
            } else if (lon < 104.75) {
              if (!(lat < 17.75)) code = 266;
            } else if (lat < 17.5) {
              if (!(lon < 105.0)) code = 266;
            } else {
              code = 266;
            }
          }
        } else if (lat < 18.75) {
          if (lon < 104.25) {
            if (!(lat < 18.5)) code = 266;
          } else {
            code = 266;
          }
        } else if (lon < 104.5) {
          // For lat 18.75 to 19.5, lon below 104.75 switches from 266 to 24 at lat 19.25; lon
          // 104.75 to 105.25 switches at lat 19.0, except lon from 105.0, which is 24 throughout.
          if (lat < 19.25) {
            code = 266;
          } else {
            code = 24;
          }
        } else if (lon < 104.75) {
          if (lat < 19.25) {
            code = 266;
          } else {
            code = 24;
          }
        } else if (lat < 19.0) {
          if (lon < 105.0) {
            code = 266;
          } else {
            code = 24;
          }
        } else {
          code = 24;
        }
      } else if (lat < 18.0) {
        if (lon < 106.0) {
          if (lat < 17.75) {
            code = 266;
          } else if (lon < 105.75) {
            code = 266;
          } else {
            code = 24;
          }
        } else if (lat < 17.25) {
          // Worked example: lat 17.1, lon 106.6 fails lon < 106.5 and lat < 17.0, giving 24.
          if (lon < 106.5) {
            code = 266;
          } else if (lat < 17.0) {
            code = 266;
          } else {
            code = 24;
          }
        } else if (lon < 106.25) {
          if (lat < 17.5) {
            code = 266;
          } else {
            code = 24;
          }
        } else {
          code = 24;
        }
      } else if (lon < 106.0) {
        if (lat < 18.5) {
          if (lon < 105.5) {
            code = 266;
          } else if (lon < 105.75) {
            if (lat < 18.25) {
              code = 266;
            } else {
              code = 24;
            }
          } else {
            code = 24;
          }
        } else {
          code = 24;
        }
      } else {
        // Lon 106.0 and east with lat 18.0 to 19.5 is 24.
        code = 24;
      }
    } else if (lon < 104.0) {
      if (lat < 21.0) {
        if (lon < 102.5) {
          if (lat < 19.75) {
            // Lat 19.5 to 19.75 west of lon 101.5 keeps 271; the rest of lon below 102.5 up to lat
            // 21.0 is 266.
            if (!(lon < 101.5)) code = 266;
          } else {
            code = 266;
          }
        } else if (lon < 103.75) {
          code = 266;
        } else if (lat < 20.75) {
          code = 266;
        } else {
          code = 24;
        }
      } else if (lon < 102.5) {
        if (lat < 21.75) {
          // Worked example: lat 21.5, lon 101.6 passes lat < 21.75 and lon < 101.75 and fails lat
          // < 21.25, giving 404.
          if (lon < 101.75) {
            if (lat < 21.25) {
              code = 266;
            } else {
              code = 404;
            }
          } else if (lon < 102.0) {
            if (lat < 21.25) {
              code = 266;
            } else {
              code = 404;
            }
          } else {
            code = 266;
          }
        } else if (lon < 101.75) {
          code = 404;
        } else if (lon < 102.0) {
          // For lon 101.75 to 102.0, lat from 21.75 is 404 below 22.0 and 266 above.
          if (lat < 22.0) {
            code = 404;
          } else {
            code = 266;
          }
        } else if (lat < 22.25) {
          code = 266;
        } else if (lon < 102.25) {
          code = 266;
        } else {
          code = 24;
        }
      } else if (lon < 103.25) {
        if (lat < 21.75) {
          if (lon < 103.0) {
            code = 266;
          } else if (lat < 21.25) {
            code = 266;
          } else {
            code = 24;
          }
        } else if (lon < 102.75) {
          if (lat < 22.0) {
            code = 266;
          } else {
            code = 24;
          }
        } else {
          code = 24;
        }
      } else {
        // Lon 103.25 to 104.0 with lat 21.0 and up is 24.
        code = 24;
      }
    } else if (lat < 21.0) {
      if (lon < 105.0) {
        if (lat < 20.25) {
          if (lon < 104.5) {
            // Worked example: lat 19.6, lon 104.3 passes lat < 19.75 and fails lon < 104.25,
            // giving 24.
            if (lat < 19.75) {
              if (lon < 104.25) {
                code = 266;
              } else {
                code = 24;
              }
            } else {
              code = 266;
            }
          } else if (lat < 19.75) {
            code = 24;
          } else if (lon < 104.75) {
            code = 266;
          } else if (lat < 20.0) {
            code = 24;
          } else {
            code = 266;
          }
        } else if (lon < 104.5) {
          code = 266;
        } else if (lat < 20.5) {
          if (lon < 104.75) {
            code = 266;
          } else {
            code = 24;
          }
        } else {
          code = 24;
        }
      } else {
        // Lon 105.0 and east with lat 19.5 to 21.0 is 24.
        code = 24;
      }
    } else {
      // Lat 21.0 and up east of lon 104.0 is 24, whatever the lon.
      code = 24;
    }
    return code;
  }
}
