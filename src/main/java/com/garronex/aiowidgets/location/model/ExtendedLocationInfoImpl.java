/*
 * Holds the extended location values in plain fields, on top of LocationInfoImpl's basic ones.
 * Each chaining interface setter forwards to a matching public with* method, which stores the
 * value and returns this as the concrete class. The void setters assign directly, and both routes
 * write the same field. No value is checked or clamped, and nothing is synchronized, so an
 * instance shared between threads needs outside locking.
 */
package com.garronex.aiowidgets.location.model;

/**
 * Package-private, so code outside the model package gets instances only through LocationJson's
 * factories, typed as the interface.
 */
class ExtendedLocationInfoImpl extends LocationInfoImpl implements ExtendedLocationInfo {
    /**
     * Every field starts at the Java default (false or 0) when built with new, as createExtended
     * does. Only fromJsonExtended replaces absent values with -32768 or Long.MIN_VALUE, so 0 and
     * those markers reach a reader by different paths.
     */
    private boolean active;
    /**
     * Short fields hold -32768 to 32767. Since -32768 is also the parse fallback for an absent
     * key, a stored -32768 reads back from JSON the same as a missing key.
     */
    private short signalLevel;
    private short samplePeriod;
    private short powerLevel;
    private short priority;
    private long latencyB;
    private long latencyA;
    private short offsetZ;
    private short offset;
    private short offsetY;
    private short levelB;
    private short levelC;
    private short gpsMode;
    private short networkMode;
    private short maxSpeed;
    private short minInterval;
    private short quality;
    private short thresholdA;
    private short speedLimit;
    private short minDistance;
    /**
     * deadline, windowSize, expiry and maxAge are unchecked longs. Nothing here orders deadline
     * against expiry or bounds maxAge, so any such relation is up to the callers.
     */
    private long deadline;
    private long windowSize;
    private long expiry;
    private long maxAge;
    private short maxRetries;
    private short timeoutSeconds;
    private short gain;
    private short sampleRate;

    /**
     * The chaining interface setters are not final and only delegate to the final with* methods. A
     * subclass may override this entry point, but withSamplePeriod, which LocationJson calls
     * directly, stays fixed.
     */
    @Override
    public ExtendedLocationInfo setSamplePeriod(short samplePeriod) {
        return withSamplePeriod(samplePeriod);
    }

    @Override
    public ExtendedLocationInfo setPowerLevel(short powerLevel) {
        return withPowerLevel(powerLevel);
    }

    @Override
    public ExtendedLocationInfo setPriority(short priority) {
        return withPriority(priority);
    }

    /**
     * latencyA has this chaining setter, while latencyB has only the void setLatencyB, so callers
     * write the two differently.
     */
    @Override
    public ExtendedLocationInfo setLatencyA(long latencyA) {
        return withLatencyA(latencyA);
    }

    @Override
    public ExtendedLocationInfo setOffsetZ(short offsetZ) {
        return withOffsetZ(offsetZ);
    }

    @Override
    public ExtendedLocationInfo setDeadline(long deadline) {
        return withDeadline(deadline);
    }

    @Override
    public ExtendedLocationInfo setOffset(short offset) {
        return withOffset(offset);
    }

    @Override
    public ExtendedLocationInfo setWindowSize(long windowSize) {
        return withWindowSize(windowSize);
    }

    @Override
    public ExtendedLocationInfo setOffsetY(short offsetY) {
        return withOffsetY(offsetY);
    }

    @Override
    public ExtendedLocationInfo setExpiry(long expiry) {
        return withExpiry(expiry);
    }

    @Override
    public ExtendedLocationInfo setLevelB(short levelB) {
        return withLevelB(levelB);
    }

    @Override
    public ExtendedLocationInfo setMaxAge(long maxAge) {
        return withMaxAge(maxAge);
    }

    @Override
    public ExtendedLocationInfo setLevelC(short levelC) {
        return withLevelC(levelC);
    }

    @Override
    public ExtendedLocationInfo setGpsMode(short gpsMode) {
        return withGpsMode(gpsMode);
    }

    @Override
    public ExtendedLocationInfo setNetworkMode(short networkMode) {
        return withNetworkMode(networkMode);
    }

    @Override
    public ExtendedLocationInfo setMaxSpeed(short maxSpeed) {
        return withMaxSpeed(maxSpeed);
    }

    @Override
    public ExtendedLocationInfo setMinInterval(short minInterval) {
        return withMinInterval(minInterval);
    }

    @Override
    public ExtendedLocationInfo setMaxRetries(short maxRetries) {
        return withMaxRetries(maxRetries);
    }

    @Override
    public ExtendedLocationInfo setTimeoutSeconds(short timeoutSeconds) {
        return withTimeoutSeconds(timeoutSeconds);
    }

    @Override
    public ExtendedLocationInfo setGain(short gain) {
        return withGain(gain);
    }

    @Override
    public ExtendedLocationInfo setSampleRate(short sampleRate) {
        return withSampleRate(sampleRate);
    }

    /**
     * All getters, with* methods and void setters here are final. Only the interface set*
     * delegates above can be overridden.
     */
    @Override
    public final boolean isActive() {
        return active;
    }

    @Override
    public final void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public final short getSignalLevel() {
        return signalLevel;
    }

    /**
     * Void, as the interface requires, so it ends any chain. The value is stored unchecked.
     */
    @Override
    public final void setSignalLevel(short signalLevel) {
        this.signalLevel = signalLevel;
    }

    @Override
    public final short getSamplePeriod() {
        return samplePeriod;
    }

    /**
     * Returns the concrete type, unlike setSamplePeriod, so package code can keep chaining with*
     * calls without a cast. For example, data.withGain(g).withSampleRate(r) compiles, while
     * data.setGain(g).withSampleRate(r) would not, because setGain returns the interface.
     */
    public final ExtendedLocationInfoImpl withSamplePeriod(short samplePeriod) {
        this.samplePeriod = samplePeriod;
        return this;
    }

    @Override
    public final short getPowerLevel() {
        return powerLevel;
    }

    public final ExtendedLocationInfoImpl withPowerLevel(short powerLevel) {
        this.powerLevel = powerLevel;
        return this;
    }

    @Override
    public final short getPriority() {
        return priority;
    }

    public final ExtendedLocationInfoImpl withPriority(short priority) {
        this.priority = priority;
        return this;
    }

    @Override
    public final long getLatencyB() {
        return latencyB;
    }

    @Override
    public final void setLatencyB(long latencyB) {
        this.latencyB = latencyB;
    }

    @Override
    public final long getLatencyA() {
        return latencyA;
    }

    public final ExtendedLocationInfoImpl withLatencyA(long latencyA) {
        this.latencyA = latencyA;
        return this;
    }

    @Override
    public final short getOffsetZ() {
        return offsetZ;
    }

    public final ExtendedLocationInfoImpl withOffsetZ(short offsetZ) {
        this.offsetZ = offsetZ;
        return this;
    }

    @Override
    public final short getOffset() {
        return offset;
    }

    public final ExtendedLocationInfoImpl withOffset(short offset) {
        this.offset = offset;
        return this;
    }

    @Override
    public final short getOffsetY() {
        return offsetY;
    }

    public final ExtendedLocationInfoImpl withOffsetY(short offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    @Override
    public final short getLevelB() {
        return levelB;
    }

    public final ExtendedLocationInfoImpl withLevelB(short levelB) {
        this.levelB = levelB;
        return this;
    }

    @Override
    public final short getLevelC() {
        return levelC;
    }

    public final ExtendedLocationInfoImpl withLevelC(short levelC) {
        this.levelC = levelC;
        return this;
    }

    @Override
    public final short getGpsMode() {
        return gpsMode;
    }

    public final ExtendedLocationInfoImpl withGpsMode(short gpsMode) {
        this.gpsMode = gpsMode;
        return this;
    }

    @Override
    public final short getNetworkMode() {
        return networkMode;
    }

    public final ExtendedLocationInfoImpl withNetworkMode(short networkMode) {
        this.networkMode = networkMode;
        return this;
    }

    @Override
    public final short getMaxSpeed() {
        return maxSpeed;
    }

    public final ExtendedLocationInfoImpl withMaxSpeed(short maxSpeed) {
        this.maxSpeed = maxSpeed;
        return this;
    }

    @Override
    public final short getMinInterval() {
        return minInterval;
    }

    public final ExtendedLocationInfoImpl withMinInterval(short minInterval) {
        this.minInterval = minInterval;
        return this;
    }

    @Override
    public final short getQuality() {
        return quality;
    }

    /**
     * quality, thresholdA, speedLimit and minDistance have void setters only and no with* form, so
     * LocationJson sets them in separate statements.
     */
    @Override
    public final void setQuality(short quality) {
        this.quality = quality;
    }

    @Override
    public final short getThresholdA() {
        return thresholdA;
    }

    @Override
    public final void setThresholdA(short thresholdA) {
        this.thresholdA = thresholdA;
    }

    @Override
    public final short getSpeedLimit() {
        return speedLimit;
    }

    @Override
    public final void setSpeedLimit(short speedLimit) {
        this.speedLimit = speedLimit;
    }

    @Override
    public final short getMinDistance() {
        return minDistance;
    }

    @Override
    public final void setMinDistance(short minDistance) {
        this.minDistance = minDistance;
    }

    @Override
    public final long getDeadline() {
        return deadline;
    }

    public final ExtendedLocationInfoImpl withDeadline(long deadline) {
        this.deadline = deadline;
        return this;
    }

    @Override
    public final long getWindowSize() {
        return windowSize;
    }

    public final ExtendedLocationInfoImpl withWindowSize(long windowSize) {
        this.windowSize = windowSize;
        return this;
    }

    @Override
    public final long getExpiry() {
        return expiry;
    }

    public final ExtendedLocationInfoImpl withExpiry(long expiry) {
        this.expiry = expiry;
        return this;
    }

    @Override
    public final long getMaxAge() {
        return maxAge;
    }

    public final ExtendedLocationInfoImpl withMaxAge(long maxAge) {
        this.maxAge = maxAge;
        return this;
    }

    @Override
    public final short getMaxRetries() {
        return maxRetries;
    }

    /**
     * maxRetries is a short, so a caller holding an int must narrow it before the call. For
     * example, (short) 40000 stores -25536.
     */
    public final ExtendedLocationInfoImpl withMaxRetries(short maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    @Override
    public final short getTimeoutSeconds() {
        return timeoutSeconds;
    }

    /**
     * Stored as given, so 0 or a negative timeout is not rejected here.
     */
    public final ExtendedLocationInfoImpl withTimeoutSeconds(short timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
        return this;
    }

    @Override
    public final short getGain() {
        return gain;
    }

    public final ExtendedLocationInfoImpl withGain(short gain) {
        this.gain = gain;
        return this;
    }

    @Override
    public final short getSampleRate() {
        return sampleRate;
    }

    public final ExtendedLocationInfoImpl withSampleRate(short sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }
}
