/*
 * Immutable totals of one session, made Serializable so they can travel as an Intent extra to the
 * report screen. Distance is in meters and speeds are in meters per second. totalTimeMillis covers
 * the whole session including pauses, and pausedTimeMillis is the paused part, so moving time is
 * their difference.
 */
package com.garvazo.android.distancecalc.report;

import java.io.Serializable;

/**
 * The summary of one measured session, passed to the report screen as an Intent extra.
 */
public class DistanceCalculatorReport implements Serializable {
    /**
     * A fixed serialVersionUID lets a serialized report deserialize after recompiling, as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private final float distanceMeters;
    private final float maximumSpeedMetersPerSecond;
    private final float averageSpeedMetersPerSecond;
    private final long totalTimeMillis;
    private final long pausedTimeMillis;

    public DistanceCalculatorReport(final float distanceMeters, final float maximumSpeedMetersPerSecond,
                                    final float averageSpeedMetersPerSecond, final long totalTimeMillis,
                                    final long pausedTimeMillis) {
        this.distanceMeters = distanceMeters;
        this.maximumSpeedMetersPerSecond = maximumSpeedMetersPerSecond;
        this.averageSpeedMetersPerSecond = averageSpeedMetersPerSecond;
        this.totalTimeMillis = totalTimeMillis;
        this.pausedTimeMillis = pausedTimeMillis;
    }

    public float getDistanceMeters() {
        return distanceMeters;
    }

    public float getMaximumSpeedMetersPerSecond() {
        return maximumSpeedMetersPerSecond;
    }

    public float getAverageSpeedMetersPerSecond() {
        return averageSpeedMetersPerSecond;
    }

    public long getTotalTimeMillis() {
        return totalTimeMillis;
    }

    public long getPausedTimeMillis() {
        return pausedTimeMillis;
    }
}
