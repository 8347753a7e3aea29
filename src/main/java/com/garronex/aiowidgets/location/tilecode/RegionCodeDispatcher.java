/*
 * Maps a lat/lon pair to an integer code by walking a fixed tree of strict less-than tests, each
 * of which halves the current rectangle along one axis. A leaf either assigns a literal code,
 * leaves the starting value 67 in place, or passes the same pair to RegionCodeTableGa,
 * RegionCodeTableGb or ZoneShapes and returns that call's result unchanged. No state is kept
 * between calls, so there is no required call order.
 */
package com.garronex.aiowidgets.location.tilecode;

final class RegionCodeDispatcher {

  /**
   * Every test has the form "value < threshold", so a point lying exactly on a threshold takes the
   * else side; for example lon 157.5 is handled by the eastern branch further down. A NaN fails
   * every such test, so a NaN lon with lat -30 ends at 378.
   */
  public static int lookupCode(double lat, double lon) {
    // Returned whenever the reached branch assigns nothing: all of lon below 140.5 inside the lat
    // -33.75 box, and lon from 140.5 up to 141.0 in the negated tests below.
    int code = 67;
    if (lon < 157.5) {
      if (lat < -22.5) {
        if (lon < 146.25) {
          if (lat < -33.75) {
            // Empty branch, so this whole strip keeps 67.
            if (lon < 140.5) {
              // no-op;
            }
            else
            if (lat < -39.5) {
              // Worked example: lat -40, lon 144 passes lat < -39.5, fails lon < 143.25 and lat <
              // -42.25, then passes lon < 144.75, giving 43.
              if (lon < 143.25) {
                code = 0;
              } else if (lat < -42.25) {
                code = 113;
              } else if (lon < 144.75) {
                code = 43;
              } else {
                code = 113;
              }
            } else if (lon < 143.25) {
              if (lat < -36.75) {
                // The negated test leaves lon from 140.5 up to 141.0 at 67; lat -37, lon 140.8
                // returns 67, while lon 141.2 returns 127.
                if (!(lon < 141.0)) code = 127;
              } else if (lat < -35.25) {
                if (!(lon < 141.0)) code = 127;
              } else if (lon < 141.75) {
                if (lat < -34.5) {
                  if (!(lon < 141.0)) code = 127;
                } else if (!(lon < 141.0)) {
                  if (lon < 141.25) {
                    if (lat < -34.0) {
                      code = 127;
                    } else {
                      code = 208;
                    }
                  } else if (lat < -34.0) {
                    code = 127;
                  } else {
                    code = 208;
                  }
                }
              } else if (lon < 142.5) {
                if (lat < -34.25) {
                  code = 127;
                } else if (lon < 142.0) {
                  if (lat < -34.0) {
                    code = 127;
                  } else {
                    code = 208;
                  }
                } else if (lon < 142.25) {
                  if (lat < -34.0) {
                    code = 127;
                  } else {
                    code = 208;
                  }
                } else {
                  code = 208;
                }
              } else if (lat < -34.5) {
                code = 127;
              } else {
                code = 208;
              }
            } else if (lat < -36.75) {
              code = 127;
            } else if (lon < 144.75) {
              // Worked example: lat -35.6, lon 144.1 passes lat < -35.25, fails lon < 144.0 and
              // lat < -35.75, passes lon < 144.25 and lat < -35.5, giving 127.
              if (lat < -35.25) {
                if (lon < 144.0) {
                  code = 127;
                } else if (lat < -35.75) {
                  code = 127;
                } else if (lon < 144.25) {
                  if (lat < -35.5) {
                    code = 127;
                  } else {
                    code = 208;
                  }
                } else if (lon < 144.5) {
                  if (lat < -35.5) {
                    code = 127;
                  } else {
                    code = 208;
                  }
                } else {
                  code = 208;
                }
              } else if (lon < 143.75) {
                if (lat < -34.75) {
                  if (lon < 143.5) {
                    code = 127;
                  } else if (lat < -35.0) {
                    code = 127;
                  } else {
                    code = 208;
                  }
                } else {
                  code = 208;
                }
              } else {
                code = 208;
              }
            } else if (lat < -35.75) {
              // For lon 144.75 to 146.25 and lat -36.75 to -35.75, the west part below 145.0
              // splits at lat -36.0 between 127 and 208, and the east part is 127 throughout.
              if (lon < 145.0) {
                if (lat < -36.0) {
                  code = 127;
                } else {
                  code = 208;
                }
              } else {
                code = 127;
              }
            } else {
              code = 208;
            }
          } else {
            // Here lat is from -33.75 up to -22.5 and lon is below 146.25, and the code is
            // whatever ZoneShapes.lookupCode returns.
            code = ZoneShapes.lookupCode(lat, lon);
          }
        } else {
          // Lon from 146.25 up to 157.5, south of lat -22.5, is resolved by RegionCodeTableGa,
          // which starts from 127 rather than 67.
          code = RegionCodeTableGa.lookupCode(lat, lon);
        }
      } else {
        // Every lat at or above -22.5 west of lon 157.5 is resolved by RegionCodeTableGb.
        code = RegionCodeTableGb.lookupCode(lat, lon);
      }
    } else if (lat < -22.5) {
      // East of lon 157.5 every leaf assigns a literal code and nothing is delegated.
      code = 378;
    } else if (lon < 168.75) {
      if (lat < -11.25) {
        if (lon < 163.0) {
          code = 305;
        } else if (lat < -17.0) {
          // Worked example: lat -18, lon 166 passes lat < -17.0, fails lon < 165.75 and lat <
          // -19.75, giving 233.
          if (lon < 165.75) {
            code = 370;
          } else if (lat < -19.75) {
            code = 370;
          } else {
            code = 233;
          }
        } else {
          code = 233;
        }
      } else {
        code = 305;
      }
    } else if (lat < -11.25) {
      if (lon < 174.25) {
        code = 233;
      } else {
        code = 148;
      }
    } else {
      // The value 0 is assigned here as a literal code; it does not mean the default was kept.
      code = 0;
    }
    return code;
  }
}
