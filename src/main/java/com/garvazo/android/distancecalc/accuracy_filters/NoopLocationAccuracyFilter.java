/*
 * A filter that applies no check, for when every fix should be used.
 */
package com.garvazo.android.distancecalc.accuracy_filters;

import android.location.Location;

public class NoopLocationAccuracyFilter implements LocationAccuracyFilter {
    @Override
    public boolean isLocationAcceptable(final Location location) {
        // Accepts every location, whatever its accuracy.
        return true;
    }
}
