/*
 * Judges a fix by its reported accuracy. A fix at or under the lower bound passes and a fix over
 * the upper bound fails. A fix in between passes only if it is no worse than a running average,
 * which that fix updates first.
 */
package com.garvazo.android.distancecalc.accuracy_filters;

import android.location.Location;

public class AdaptiveLocationAccuracyFilter implements LocationAccuracyFilter {
    private float weightedAverage = 0.01f;
    private final float lowerThreshold;
    private final float upperThreshold;
    private static final float LAMBDA = 0.5f;

    public AdaptiveLocationAccuracyFilter(final float lowerThreshold, final float upperThreshold) {
        this.lowerThreshold = lowerThreshold;
        this.upperThreshold = upperThreshold;
    }

    @Override
    public boolean isLocationAcceptable(final Location location) {
        if (location.getAccuracy() <= lowerThreshold) {
            return true;
        }
        if (location.getAccuracy() > upperThreshold) {
            return false;
        }
        update(location.getAccuracy());

        if (location.getAccuracy() <= weightedAverage) {
            return true;
        }
        return false;
    }

    public float getWeightedAverage() {
        return this.weightedAverage;
    }

    private void update(final float accuracy) {
        // The float 0.01f widens to a double just under 0.01, so the first call seeds the average
        // with the reading itself.
        if (weightedAverage < 0.01) {
            weightedAverage = accuracy;
        }
        // Equal weights: with average 10 and accuracy 20, the average becomes 15, and the caller
        // then rejects 20.
        weightedAverage = LAMBDA * accuracy + (1.f - LAMBDA) * weightedAverage;
    }
}
