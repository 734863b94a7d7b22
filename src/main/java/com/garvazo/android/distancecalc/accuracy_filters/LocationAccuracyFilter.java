/*
 * Contract for deciding whether a location fix is good enough to use.
 */
package com.garvazo.android.distancecalc.accuracy_filters;

import android.location.Location;

public interface LocationAccuracyFilter {
    public boolean isLocationAcceptable(Location location);
}
