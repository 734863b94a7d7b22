/*
 * Rejects fixes older than a maximum age, measured on the elapsed-realtime clock, and hands
 * younger ones to a wrapped filter for the accuracy decision.
 */
package com.garvazo.android.distancecalc.accuracy_filters;

import android.location.Location;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

public class TimeBasedAccuracyFilter implements LocationAccuracyFilter {
    private final LocationAccuracyFilter accuracyFilter;
    private final long maxElapsedTimeSeconds;

    public TimeBasedAccuracyFilter(final LocationAccuracyFilter accuracyFilter, final long maxElapsedTimeSeconds) {
        this.accuracyFilter = accuracyFilter;
        this.maxElapsedTimeSeconds = maxElapsedTimeSeconds;
    }

    @Override
    public boolean isLocationAcceptable(final Location location) {
        // Location should not be too old.
        final long elapsedSeconds = TimeUnit.SECONDS.convert(SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos(), TimeUnit.NANOSECONDS);
        // Age is checked first so stale fixes never reach, and never update, a stateful inner
        // filter; the conversion truncates, so 30.9 s counts as 30.
        if (elapsedSeconds > this.maxElapsedTimeSeconds) {
            return false;
        }
        return accuracyFilter.isLocationAcceptable(location);
    }
}
