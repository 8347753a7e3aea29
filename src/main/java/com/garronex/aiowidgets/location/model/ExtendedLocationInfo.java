/*
 * Declares the extended location record: every basic LocationInfo property plus a set of short and
 * long tuning values and an active flag, each with a getter and a setter. Most setters return
 * ExtendedLocationInfo so calls can chain. setSignalLevel, setActive, setLatencyB, setQuality,
 * setThresholdA, setSpeedLimit and setMinDistance return void, so a chain has to end before any of
 * them.
 */
package com.garronex.aiowidgets.location.model;

/**
 * The inherited LocationInfo setters return LocationInfo, not this type, so an extended setter
 * called after a basic one in the same chain needs a cast first.
 */
public interface ExtendedLocationInfo extends LocationInfo {
    long getDeadline();

    long getWindowSize();

    long getExpiry();

    long getMaxAge();

    short getMaxRetries();

    short getTimeoutSeconds();

    short getGain();

    short getSampleRate();

    void setSignalLevel(short signalLevel);

    ExtendedLocationInfo setSamplePeriod(short samplePeriod);

    void setActive(boolean active);

    ExtendedLocationInfo setPowerLevel(short powerLevel);

    ExtendedLocationInfo setPriority(short priority);

    void setLatencyB(long latencyB);

    ExtendedLocationInfo setLatencyA(long latencyA);

    ExtendedLocationInfo setOffsetZ(short offsetZ);

    ExtendedLocationInfo setDeadline(long deadline);

    ExtendedLocationInfo setOffset(short offset);

    boolean isActive();

    ExtendedLocationInfo setWindowSize(long windowSize);

    ExtendedLocationInfo setOffsetY(short offsetY);

    short getSignalLevel();

    ExtendedLocationInfo setExpiry(long expiry);

    ExtendedLocationInfo setLevelB(short levelB);

    short getSamplePeriod();

    ExtendedLocationInfo setMaxAge(long maxAge);

    ExtendedLocationInfo setLevelC(short levelC);

    ExtendedLocationInfo setGpsMode(short gpsMode);

    short getPowerLevel();

    ExtendedLocationInfo setNetworkMode(short networkMode);

    short getPriority();

    long getLatencyB();

    ExtendedLocationInfo setMaxSpeed(short maxSpeed);

    long getLatencyA();

    ExtendedLocationInfo setMinInterval(short minInterval);

    short getOffsetZ();

    /**
     * quality, thresholdA, speedLimit and minDistance can only be set in separate statements,
     * because their setters return nothing.
     */
    void setQuality(short quality);

    short getOffset();

    void setThresholdA(short thresholdA);

    short getOffsetY();

    void setSpeedLimit(short speedLimit);

    short getLevelB();

    void setMinDistance(short minDistance);

    short getLevelC();

    ExtendedLocationInfo setMaxRetries(short maxRetries);

    short getGpsMode();

    ExtendedLocationInfo setTimeoutSeconds(short timeoutSeconds);

    short getNetworkMode();

    ExtendedLocationInfo setGain(short gain);

    short getMaxSpeed();

    ExtendedLocationInfo setSampleRate(short sampleRate);

    short getMinInterval();

    short getQuality();

    short getThresholdA();

    short getSpeedLimit();

    short getMinDistance();
}
