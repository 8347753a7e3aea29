/*
 * Declares the basic location properties (timestamps, provider, label, enabled flag and interval),
 * with getters and with setters that return the record for chaining.
 */
package com.garronex.aiowidgets.location.model;

public interface LocationInfo {
    long getFixTime();

    LocationInfo setFixTime(long fixTime);

    LocationInfo setProvider(String provider);

    LocationInfo setEnabled(boolean enabled);

    long getTimestamp();

    LocationInfo setTimestamp(long timestamp);

    LocationInfo setLabel(String label);

    LocationInfo setInterval(long interval);

    String getProvider();

    boolean isEnabled();

    long getInterval();

    String getLabel();
}
