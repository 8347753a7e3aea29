/*
 * Resolves a lat/lon pair to an integer code through a fixed tree of strict less-than tests,
 * returning 127 when the reached branch assigns nothing. The first test splits at lat -33.75 and
 * the next at lon 151.75, giving four boxes that are refined independently. RegionCodeDispatcher
 * calls it with lat below -22.5 and lon from 146.25 up to 157.5. No state is kept, so repeated
 * calls with the same pair return the same code.
 */
package com.garronex.aiowidgets.location.tilecode;

final class RegionCodeTableGa {

  public static int lookupCode(double lat, double lon) {
    int code = 127;
    if (lat < -33.75) {
      if (lon < 151.75) {
        // Everything below lat -39.5 and west of lon 151.75 is 113, whatever the lon.
        if (lat < -39.5) {
          code = 113;
        } else if (lat < -36.75) {
          if (lon < 149.0) {
            // Empty branch: lon below 148.75 in the band from lat -39.5 to -36.75 keeps 127.
            if (lon < 148.75) {
              // no-op;
            }
            else
            if (lat < -38.25) {
              code = 0;
            }
            else
            if (!(lat < -37.5)) {
              // For lon 148.75 to 149.0, lat below -38.25 gives 0, lat -38.25 to -37.0 keeps 127,
              // and lat -37.0 to -36.75 gives 208.
              if (lat < -37.0) {
                // no-op;
              } else code = 208;
            }
          } else if (lon < 150.25) {
            if (lat < -38.25) {
              code = 0;
            }
            else
            if (lat < -37.5) {
              // no-op;
            }
            else
            if (lon < 149.5) {
              if (!(lat < -37.0)) code = 208;
            } else if (lon < 149.75) {
              // Worked example: lat -37.2, lon 149.6 is not below -37.25, so it gets 208; lat
              // -37.3 at the same lon keeps 127.
              if (!(lat < -37.25)) code = 208;
            } else {
              code = 208;
            }
          } else {
            code = 0;
          }
        } else if (lon < 149.0) {
          if (lat < -35.75) {
            if (lon < 147.5) {
              if (lon < 146.75) {
                // In lat -36.0 to -35.75, lon below 146.5 gets 208, while lon 146.5 to 146.75
                // keeps 127.
                if (!(lat < -36.0)) {
                  if (lon < 146.5) {
                    code = 208;
                  }
                }
              } else if (!(lat < -36.0)) {
                code = 208;
              }
            } else if (lon < 148.25) {
              if (lat < -36.0) {
                // no-op;
              } else if (!(lon < 148.0)) {
                code = 208;
              }
            } else {
              code = 208;
            }
          } else {
            code = 208;
          }
        } else {
          code = 208;
        }
      } else {
        code = 0;
      }
    } else if (lon < 151.75) {
      if (lat < -28.25) {
        if (lon < 149.0) {
          // Worked example: lat -28.5, lon 148 fails lat < -29.0 and returns 236.
          if (lat < -29.0) {
            code = 208;
          } else {
            code = 236;
          }
        } else if (lat < -31.0) {
          // For lat -31.0 to -28.25, the split between 208 below and 236 above lies at -28.5 for
          // most lon, at -28.75 for lon 149.0 to 149.25 and 151.25 to 151.5, and at -29.0 for lon
          // 151.5 to 151.75.
          code = 208;
        } else if (lon < 150.25) {
          if (lat < -28.75) {
            code = 208;
          } else if (lon < 149.5) {
            if (lon < 149.25) {
              code = 236;
            } else if (lat < -28.5) {
              code = 208;
            } else {
              code = 236;
            }
          } else if (lon < 149.75) {
            if (lat < -28.5) {
              code = 208;
            } else {
              code = 236;
            }
          } else if (lon < 150.0) {
            if (lat < -28.5) {
              code = 208;
            } else {
              code = 236;
            }
          } else if (lat < -28.5) {
            code = 208;
          } else {
            code = 236;
          }
        } else if (lat < -29.0) {
          code = 208;
        } else if (lon < 151.0) {
          if (lon < 150.5) {
            if (lat < -28.5) {
              code = 208;
            } else {
              code = 236;
            }
          } else if (lat < -28.5) {
            code = 208;
          } else {
            code = 236;
          }
        } else if (lon < 151.25) {
          if (lat < -28.5) {
            code = 208;
          } else {
            code = 236;
          }
        } else if (lat < -28.75) {
          if (lon < 151.5) {
            code = 208;
          } else {
            code = 236;
          }
        } else {
          code = 236;
        }
      } else {
        // Lat -28.25 and above, west of lon 151.75, returns 236 with no further test.
        code = 236;
      }
    } else if (lat < -28.25) {
      if (lon < 154.5) {
        if (lat < -31.0) {
          code = 208;
        } else if (lon < 153.0) {
          if (lat < -28.75) {
            code = 208;
          } else if (lon < 152.25) {
            code = 236;
          } else {
            code = 208;
          }
        } else {
          code = 208;
        }
      } else {
        // Lon 154.5 and east, below lat -28.25, returns 0 as a literal code.
        code = 0;
      }
    } else if (lon < 154.5) {
      if (lat < -25.5) {
        if (lon < 153.0) {
          code = 236;
        } else if (lat < -27.0) {
          // Worked example: lat -27.8, lon 153.6 passes lat < -27.75 and fails lon < 153.5, giving
          // 208.
          if (lon < 153.75) {
            if (lat < -27.75) {
              if (lon < 153.5) {
                code = 236;
              } else {
                code = 208;
              }
            } else {
              code = 236;
            }
          } else {
            code = 0;
          }
        } else {
          code = 236;
        }
      } else {
        code = 236;
      }
    } else {
      // Lon 154.5 and east, from lat -28.25 upward, returns 0.
      code = 0;
    }
    return code;
  }
}
