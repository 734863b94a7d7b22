/*
 * Pins the exact strings that TextFormatter's static methods build from metres, seconds, a unit
 * factor and labels, so any change to rounding, padding or units shows here.
 */
package com.garvazo.android.distancecalc.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextFormatterTest {
    @Test
    public void distanceIsTruncatedToMetersOfTheUnitWithTheAverageSpeed() {
        // 1234.9 m in 100 s: 1.234 km at 44.46 km/h.
        assertEquals("1.234 km at 44.46 km/hr", TextFormatter.getVisualDistance(1234.9f, 100, 1, "km", "hr"));
        // Traces 1000 m × 0.621371 = 621.371, shown as 0.621 miles; over 100 s that is 6.21371 per
        // second × 3600 = 22369, shown as 22.37 miles/hr.
        assertEquals("0.621 miles at 22.37 miles/hr", TextFormatter.getVisualDistance(1000, 100, 0.621371f, "miles", "hr"));
        // No elapsed time yet counts as one second.
        assertEquals("0.010 km at 36.00 km/hr", TextFormatter.getVisualDistance(10, 0, 1, "km", "hr"));
    }

    @Test
    public void timesAreShownAsElapsedClockTimeAndNeverNegative() {
        // 3665 s is 1 h 1 min 5 s, giving "1:01:05"; the negative input is clamped and shown as
        // "00:00".
        assertEquals("Time: 1:01:05", TextFormatter.getVisualTime(3665, "Time: %s"));
        assertEquals("Time: 00:00", TextFormatter.getVisualTime(-5, "Time: %s"));
        assertEquals("02:05", TextFormatter.getTimeForReport(125));
    }

    @Test
    public void speedAndNotificationDistanceUseTheUnitFactor() {
        // 10 m/s × 3.6 = 36 km/h, and × 0.621371 that gives 22.37 miles/hr.
        assertEquals("Speed: 22.37 miles/hr", TextFormatter.getVisualCurrentSpeed(10, 0.621371f, "miles", "hr", "Speed: %.2f %s/%s"));
        // 1299.9 m is 1.2999 km, rounded to one decimal as "1.3", unlike the truncated three
        // decimals of getVisualDistance.
        assertEquals("1.3 km", TextFormatter.getDistanceForNotification(1299.9f, 1, "km"));
    }
}
