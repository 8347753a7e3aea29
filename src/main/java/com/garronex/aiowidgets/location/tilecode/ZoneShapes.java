/*
 * Maps a latitude and longitude to a zone code by asking a lazily built timeshape engine for the
 * zone and looking its id up in the name list set beforehand.
 */
package com.garronex.aiowidgets.location.tilecode;

import net.iakovlev.timeshape.TimeZoneEngine;

import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Answers for the parts of the tree whose tables are missing (the ZoneRegion* roots and
 * RegionCodeTableE, F and Fz): the timeshape library finds the zone at the point, and the index of
 * its name in tz_zones is returned. A point without a zone, or a zone tz_zones lacks, gives 122.
 */
public final class ZoneShapes {
    private static final Object engineLock = new Object();
    private static TimeZoneEngine engine;
    /**
     * Empty until setZoneNames runs, so earlier lookups always give 122; volatile makes a newly
     * set list visible to every thread.
     */
    private static volatile List<String> zoneNames = Collections.emptyList();

    /**
     * AddressTimeZones hands over tz_zones before it walks the tree.
     */
    public static void setZoneNames(String[] names) {
        zoneNames = Arrays.asList(names);
    }

    public static int lookupCode(double latitude, double longitude) {
        // The engine reads the whole world's shapes once, which takes a few seconds.
        synchronized (engineLock) {
            if (engine == null) {
                engine = TimeZoneEngine.initialize();
            }
        }
        Optional<ZoneId> zone = engine.query(latitude, longitude);
        int index = zone.isPresent() ? zoneNames.indexOf(zone.get().getId()) : -1;
        // Index 0 falls to 122 as well as -1; a zone found at index 5 returns 5.
        return index > 0 ? index : 122;
    }
}
