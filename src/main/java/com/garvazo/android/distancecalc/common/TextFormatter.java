/*
 * Formats distance, speed and time strings for display. Meters are scaled by a unit factor, and
 * meters per second become a per-hour speed through the 3.6 multiplier.
 */
package com.garvazo.android.distancecalc.common;

import android.text.format.DateUtils;

import java.util.Locale;

public class TextFormatter {
    public static String getVisualDistance(final float totalDistance, final long elapsedSeconds, final float factor,
                                           final String distanceMeasureText, final String speedMeasureText) {
        // The distance is truncated to whole scaled units before dividing by 1000, so 1234.9 m
        // with factor 1 shows as 1.234.
        final int totalDistanceWithFactor = (int) (totalDistance * factor);
        // Zero elapsed time is treated as 1 s to avoid division by zero.
        final float speedPerHour = (float) (totalDistance * 3.6 * factor) / (elapsedSeconds == 0 ? 1 : elapsedSeconds);
        // Locale.ENGLISH fixes the decimal point; 1000 m over 300 s with factor 1 gives 1.000 and
        // 12.00.
        return String.format(Locale.ENGLISH, "%.3f %s at %.2f %s/%s",
                (float) totalDistanceWithFactor / 1000,
                distanceMeasureText, speedPerHour, distanceMeasureText, speedMeasureText);
    }

    public static String getVisualTime(final long elapsedSeconds, final String visualTimeFormat) {
        // Negative durations show as 00:00; formatElapsedTime gives MM:SS below an hour and
        // H:MM:SS from an hour up.
        return String.format(visualTimeFormat, DateUtils.formatElapsedTime(elapsedSeconds < 0 ? 0 : elapsedSeconds));
    }

    public static String getVisualCurrentSpeed(final float speedMetersPerSecond, final float distanceFactor,
                                               final String distanceMeasureText, final String timeMeasureText, final String speedText) {
        // Formats with the default locale, unlike the distance strings, so the decimal separator
        // follows the device.
        return String.format(speedText, (float) (speedMetersPerSecond * 3.6 * distanceFactor),
                distanceMeasureText, timeMeasureText);

    }

    public static String getTimeForReport(final long elapsedSeconds) {
        return DateUtils.formatElapsedTime(elapsedSeconds < 0 ? 0 : elapsedSeconds);
    }

    public static String getDistanceForNotification(final float currentDistance, final float factor,
                                        final String distanceMeasureText) {
        // Truncates and then rounds to one decimal: 1299 m with factor 1 becomes 1.299 and shows
        // as 1.3.
        final int totalDistanceWithFactor = (int) (currentDistance * factor);
        final float distanceInFactor = (float) totalDistanceWithFactor / 1000;
        return String.format(Locale.ENGLISH, "%.1f %s",
                distanceInFactor, distanceMeasureText);
    }
}
