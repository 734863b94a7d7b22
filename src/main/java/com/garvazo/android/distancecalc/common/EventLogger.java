/*
 * Sends a finished session's totals to Firebase Analytics as five separate events, each named
 * after one measure and carrying one numeric value parameter.
 */
package com.garvazo.android.distancecalc.common;

import android.content.Context;
import android.os.Bundle;

import com.garvazo.android.distancecalc.report.DistanceCalculatorReport;
import com.google.firebase.analytics.FirebaseAnalytics;

public class EventLogger {
    private static final String totalDistance = "total_distance";
    private static final String maximumSpeed = "maximum_speed";
    private static final String averageSpeed = "average_speed";
    private static final String totalTime = "total_time";
    private static final String pausedTime = "paused_time";

    private final FirebaseAnalytics analytics;

    public EventLogger(final Context context) {
        this.analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Times go out in milliseconds, and distance and speeds go out as the report gives them, with
     * no conversion.
     */
    public void logSessionEndedEvent(final DistanceCalculatorReport report) {
        logEvent(totalDistance, report.getDistanceMeters());
        logEvent(maximumSpeed, report.getMaximumSpeedMetersPerSecond());
        logEvent(averageSpeed, report.getAverageSpeedMetersPerSecond());
        logEvent(totalTime, report.getTotalTimeMillis());
        logEvent(pausedTime, report.getPausedTimeMillis());
    }

    private void logEvent(final String name, final double value) {
        final Bundle bundle = new Bundle();
        // Every event uses the same parameter key, so only the event name tells the measures
        // apart.
        bundle.putDouble("value", value);
        analytics.logEvent(name, bundle);
    }
}
