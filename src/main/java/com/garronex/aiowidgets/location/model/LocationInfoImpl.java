/*
 * Stores the basic location properties in plain fields. Every accessor is final, and each setter
 * returns this so calls can chain.
 */
package com.garronex.aiowidgets.location.model;

class LocationInfoImpl implements LocationInfo {
    /**
     * Starts at Long.MIN_VALUE rather than 0, so an instance that never had setTimestamp called
     * reports the same value readBasicFields assigns when "la" is absent.
     */
    private long timestamp = Long.MIN_VALUE;
    private String label;
    private boolean enabled = false;
    private String provider;
    /**
     * interval and fixTime start at 0 when built with new. readBasicFields instead sets a missing
     * fixTime to Long.MIN_VALUE and a missing interval to 0, so a parsed record and a new one
     * differ for fixTime.
     */
    private long interval;
    private long fixTime;

    @Override
    public final long getFixTime() {
        return fixTime;
    }

    @Override
    public final LocationInfo setFixTime(long fixTime) {
        this.fixTime = fixTime;
        return this;
    }

    @Override
    public final long getTimestamp() {
        return timestamp;
    }

    @Override
    public final LocationInfo setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    @Override
    public final String getProvider() {
        return provider;
    }

    @Override
    public final LocationInfo setProvider(String provider) {
        this.provider = provider;
        return this;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final LocationInfo setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    @Override
    public final long getInterval() {
        return interval;
    }

    @Override
    public final LocationInfo setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    @Override
    public final String getLabel() {
        return label;
    }

    @Override
    public final LocationInfo setLabel(String label) {
        this.label = label;
        return this;
    }
}
