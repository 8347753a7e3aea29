/*
 * Resolves a lat/lon pair to an integer code through a fixed tree of strict less-than tests,
 * returning 26 when the reached branch assigns nothing. The first splits are at lon 106.75 and lat
 * 5.5. The western half is then cut at lat 8.25 and lon 104.0, and the eastern half at lon 109.5
 * and lat 2.75. No state is kept and nothing is delegated.
 */
package com.garronex.aiowidgets.location.tilecode;

final class RegionCodeTableGf {

  public static int lookupCode(double lat, double lon) {
    int code = 26;
    if (lon < 106.75) {
      if (lat < 5.5) {
        if (lon < 104.0) {
          if (lat < 2.75) {
            if (lon < 102.5) {
              // This chain of empty branches means that, for lon below 102.5 and lat below 2.75,
              // only lat 2.0 and up with lon 102.0 and up gets 328; lat 2.2, lon 102.1 gives 328,
              // and lon 101.9 keeps 26.
              if (lat < 1.5) {
                // no-op;
              }
              else
              if (lon < 101.75) {
                // no-op;
              }
              else
              if (lat < 2.0) {
                // no-op;
              }
              else
              if (lon < 102.0) {
                // no-op;
              }
              else
              code = 328;
            } else if (lat < 1.25) {
              // no-op;
            }
            else
            if (lon < 102.75) {
              // Lat below 1.25 keeps 26 across lon 102.5 to 104.0; lon 102.5 to 102.75 also needs
              // lat of at least 2.0, and lon 102.75 to 104.0 gets 328 from lat 1.25.
              if (lat < 2.0) {
                // no-op;
              }
              else
              code = 328;
            } else {
              code = 328;
            }
          } else {
            // Lat 2.75 to 5.5 west of lon 104.0 is 328.
            code = 328;
          }
        } else if (lat < 2.75) {
          // For lon 104.0 to 105.25 below lat 2.75, lat from 1.25 gets 328 and lower lat keeps 26;
          // with no else, lat 2.75 to 5.5 keeps 26 across lon 104.0 to 106.75.
          if (lon < 105.25) {
            if (lat < 1.25) {
              // no-op;
            }
            else
            code = 328;
          } else {
            code = 0;
          }
        }
      } else if (lat < 8.25) {
        if (lon < 104.0) {
          if (lon < 102.5) {
            if (lat < 6.75) {
              if (lon < 101.75) {
                // West of lon 101.5 and below lat 6.0, lat below 5.75 gives 328 and lat above
                // gives 271; lon 101.5 to 101.75 below lat 6.0 gives 328.
                if (lat < 6.0) {
                  if (lon < 101.5) {
                    if (lat < 5.75) {
                      code = 328;
                    } else {
                      code = 271;
                    }
                  } else {
                    code = 328;
                  }
                } else {
                  code = 271;
                }
              } else if (lat < 6.0) {
                code = 328;
              } else if (lon < 102.0) {
                code = 271;
              } else if (lat < 6.25) {
                code = 328;
              } else {
                code = 271;
              }
            } else {
              code = 271;
            }
          } else {
            code = 328;
          }
        } else {
          // Lon 104.0 to 106.75 with lat 5.5 to 8.25 gives 0.
          code = 0;
        }
      } else if (lon < 104.0) {
        // Lat 8.25 and up west of lon 104.0 is 252.
        code = 252;
      } else if (lat < 9.75) {
        code = 24;
      } else if (lon < 105.25) {
        // Worked example: lat 10.6, lon 104.9 fails lat < 10.5 and lon < 104.75, then passes lat <
        // 10.75, giving 24.
        if (lat < 10.5) {
          code = 24;
        } else if (lon < 104.75) {
          code = 252;
        } else if (lat < 10.75) {
          code = 24;
        } else {
          code = 252;
        }
      } else if (lon < 105.75) {
        if (lat < 11.0) {
          code = 24;
        } else {
          code = 252;
        }
      } else if (lat < 11.0) {
        code = 24;
      } else if (lon < 106.5) {
        // From lat 11.0, lon 105.75 to 106.75 is 24 except lon 106.0 to 106.25, which is 252.
        if (lon < 106.0) {
          code = 24;
        } else if (lon < 106.25) {
          code = 252;
        } else {
          code = 24;
        }
      } else {
        code = 24;
      }
    } else if (lat < 5.5) {
      // Lon 106.75 to 109.5 below lat 2.75 is 321, while lat 2.75 to 5.5 keeps 26.
      if (lon < 109.5) {
        if (lat < 2.75) {
          code = 321;
        }
      } else if (lat < 2.75) {
        if (lon < 111.0) {
          if (lat < 1.25) {
            if (lon < 110.5) {
              code = 321;
            } else if (lat < 1.0) {
              code = 321;
            } else {
              code = 287;
            }
          } else if (lon < 110.25) {
            if (lat < 2.0) {
              // Worked example: lat 1.6, lon 109.9 fails lon < 109.75 and lat < 1.5, passes lon <
              // 110.0 and lat < 1.75, giving 321; lat 1.8 gives 287.
              if (lon < 109.75) {
                code = 321;
              } else if (lat < 1.5) {
                code = 321;
              } else if (lon < 110.0) {
                if (lat < 1.75) {
                  code = 321;
                } else {
                  code = 287;
                }
              } else {
                code = 287;
              }
            } else {
              // Lon 109.5 to 110.25 with lat 2.0 to 2.75 gives 0.
              code = 0;
            }
          } else {
            code = 287;
          }
        } else if (lat < 1.25) {
          // From lon 111.0, lat below 1.25 is 321; lat 1.25 to 1.5 is 287 up to lon 112.25 and 321
          // beyond; everything else here is 287.
          code = 321;
        } else if (lon < 111.75) {
          code = 287;
        } else if (lat < 1.5) {
          if (lon < 112.25) {
            code = 287;
          } else {
            code = 321;
          }
        } else {
          code = 287;
        }
      } else {
        // Lon 109.5 and east, with lat 2.75 to 5.5, is 287.
        code = 287;
      }
    } else {
      // Lat 5.5 and up east of lon 106.75 is 24.
      code = 24;
    }
    return code;
  }
}
