/*
 * Accepts a fix only when its reported accuracy radius is at or under one fixed threshold; calls
 * change no state.
 */
package com.garvazo.android.distancecalc.accuracy_filters;

import android.location.Location;

public class ThresholdBasedAccuracyFilter implements LocationAccuracyFilter {
    private final float threshold;
    public ThresholdBasedAccuracyFilter(final float threshold) {
        this.threshold = threshold;
    }

    @Override
    public boolean isLocationAcceptable(Location location) {
        return location.getAccuracy() <= threshold;
    }
}
