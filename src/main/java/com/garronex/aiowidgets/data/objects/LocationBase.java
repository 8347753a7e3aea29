/*
 * Gives location objects a chainable setter interface in which each base setter ignores its
 * argument and returns this, so a subclass overrides only the fields it stores.
 */
package com.garronex.aiowidgets.data.objects;

public abstract class LocationBase {
    public LocationBase setLatitude(double note) { return this; }
    public LocationBase setLongitude(double note) { return this; }
    public LocationBase setTimezone(String note) { return this; }
    public LocationBase setLastUpdate(long note) { return this; }
    public LocationBase setExpiry(long note) { return this; }
    public LocationBase setTitle(String note) { return this; }
    public LocationBase setSubtitle(String note) { return this; }
    public LocationBase setNextUpdate(long note) { return this; }
}
