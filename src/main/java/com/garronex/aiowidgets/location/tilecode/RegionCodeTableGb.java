/*
 * Resolves a lat/lon pair to an integer code through a fixed tree of strict less-than tests,
 * returning 236 when the reached branch assigns nothing. RegionCodeDispatcher calls it for lat at
 * or above -22.5 and lon below 157.5. The first split is at lon 146.25 and the next at lat -11.25.
 * Each leaf assigns 10, 132, 171, 305 or 0, or keeps 236.
 */
package com.garronex.aiowidgets.location.tilecode;

final class RegionCodeTableGb {

  public static int lookupCode(double lat, double lon) {
    int code = 236;
    if (lon < 146.25) {
      if (lat < -11.25) {
        if (lon < 140.5) {
          if (lat < -17.0) {
            // Lon 138.0 to 140.5 below lat -17.0 keeps 236.
            if (lon < 138.0) {
              code = 10;
            }
          } else if (lat < -14.25) {
            if (lon < 137.75) {
              code = 10;
            } else if (lon < 139.0) {
              // Worked example: lat -15, lon 138.5 fails lat < -15.75, giving 0; lat -16.6, lon
              // 138.1 passes lat < -16.5 but not lon < 138.0, so it keeps 236.
              if (lat < -15.75) {
                if (lon < 138.25) {
                  if (lat < -16.5) {
                    if (lon < 138.0) {
                      code = 10;
                    }
                  } else {
                    code = 10;
                  }
                }
              } else {
                code = 0;
              }
            }
          } else {
            // Lat -14.25 up to -11.25, west of lon 140.5, gives 10.
            code = 10;
          }
        }
      } else if (lon < 140.5) {
        // From lat -11.25 north, lon below 140.5 is 132 with no further test.
        code = 132;
      } else if (lat < -5.75) {
        if (lon < 143.0) {
          if (lat < -8.5) {
            // Empty branch: lat below -10.0 keeps 236 across lon 140.5 to 143.0.
            if (lat < -10.0) {
              // no-op;
            }
            else
            if (lon < 141.25) {
              code = 132;
            } else {
              code = 171;
            }
          } else if (lat < -7.25) {
            if (lon < 141.25) {
              code = 132;
            } else {
              code = 171;
            }
          } else if (lon < 141.25) {
            // For lon 141.0 to 141.25, lat below -6.75 gives 132, lat -6.75 to -6.25 gives 171,
            // and lat from -6.25 gives 132; lat -6.6, lon 141.1 traces to 171.
            if (lat < -6.5) {
              if (lon < 141.0) {
                code = 132;
              } else if (lat < -6.75) {
                code = 132;
              } else {
                code = 171;
              }
            } else if (lon < 141.0) {
              code = 132;
            } else if (lat < -6.25) {
              code = 171;
            } else {
              code = 132;
            }
          } else {
            code = 171;
          }
        } else {
          code = 171;
        }
      } else if (lon < 143.25) {
        if (lat < -3.0) {
          if (lon < 141.75) {
            if (lat < -4.5) {
              if (lon < 141.0) {
                code = 132;
              } else if (lat < -5.25) {
                if (lon < 141.25) {
                  code = 132;
                } else {
                  code = 171;
                }
              } else if (lon < 141.25) {
                if (lat < -5.0) {
                  code = 132;
                } else {
                  code = 171;
                }
              } else {
                code = 171;
              }
            } else if (lat < -3.75) {
              if (lon < 141.0) {
                code = 132;
              } else {
                code = 171;
              }
            } else if (lon < 141.0) {
              code = 132;
            } else {
              code = 171;
            }
          } else {
            code = 171;
          }
        } else if (lat < -1.5) {
          if (lon < 141.75) {
            if (lat < -2.25) {
              if (lon < 141.0) {
                code = 132;
              } else {
                code = 171;
              }
            } else {
              // Lat -2.25 to -1.5 west of lon 141.75 gives 0, and below, lat -1.5 and up gives 0
              // across lon 140.5 to 143.25.
              code = 0;
            }
          } else {
            code = 171;
          }
        } else {
          code = 0;
        }
      } else {
        code = 171;
      }
    } else if (lat < -11.25) {
      // East of lon 146.25 and below lat -11.25, lon below 151.75 keeps 236, while lon 151.75 and
      // east gives 171.
      if (!(lon < 151.75)) {
        code = 171;
      }
    } else if (lon < 151.75) {
      code = 171;
    } else if (lat < -5.75) {
      if (lon < 154.5) {
        // Lon 151.75 to 154.5 below lat -5.75 is 0.
        code = 0;
      } else if (lat < -8.5) {
        code = 0;
      } else if (lon < 156.0) {
        if (lat < -7.25) {
          code = 0;
        } else if (lon < 155.25) {
          code = 171;
        } else if (lat < -6.5) {
          // Worked example: lat -6.8, lon 155.8 fails lon < 155.5, lat < -7.0 and lon < 155.75,
          // then passes lat < -6.75, giving 305.
          if (lon < 155.5) {
            code = 0;
          } else if (lat < -7.0) {
            code = 0;
          } else if (lon < 155.75) {
            code = 171;
          } else if (lat < -6.75) {
            code = 305;
          } else {
            code = 171;
          }
        } else {
          code = 171;
        }
      } else {
        code = 305;
      }
    } else {
      // Lat -5.75 and up, east of lon 151.75, is 171.
      code = 171;
    }
    return code;
  }
}
