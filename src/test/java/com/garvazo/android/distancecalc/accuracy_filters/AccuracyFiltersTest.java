/*
 * Checks the four accuracy filters against fixes built with a chosen accuracy and age. The fix
 * helper back-dates each fix's elapsed realtime by its age, so age is measured against the same
 * clock the filters read. The adaptive case depends on call order, since each in-band fix updates
 * the average the next one is judged by.
 */
package com.garvazo.android.distancecalc.accuracy_filters;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccuracyFiltersTest {
    private static Location fix(final float accuracy, final long ageSeconds) {
        final Location location = new Location("gps");
        location.setAccuracy(accuracy);
        // Converts seconds to nanoseconds in long arithmetic; a fix 3 s old is stamped
        // 3,000,000,000 ns before now.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() - ageSeconds * 1_000_000_000L);
        return location;
    }

    @Test
    public void adaptiveAcceptsBelowLowerRejectsAboveUpperAndJudgesTheBandByItsAverage() {
        final AdaptiveLocationAccuracyFilter filter = new AdaptiveLocationAccuracyFilter(10, 100);
        // A fix exactly at the lower bound of 10 is accepted outright.
        assertTrue(filter.isLocationAcceptable(fix(10, 0)));
        assertFalse(filter.isLocationAcceptable(fix(101, 0)));
        // The first in-band fix sets the average to itself and passes.
        assertTrue(filter.isLocationAcceptable(fix(20, 0)));
        // The average moves halfway to 40 (30), so 40 is rejected; 25 is then under 27.5.
        assertFalse(filter.isLocationAcceptable(fix(40, 0)));
        assertTrue(filter.isLocationAcceptable(fix(25, 0)));
    }

    @Test
    public void thresholdAcceptsUpToItsValue() {
        final ThresholdBasedAccuracyFilter filter = new ThresholdBasedAccuracyFilter(15);
        // The threshold is inclusive: 15 passes and 15.1 fails.
        assertTrue(filter.isLocationAcceptable(fix(15, 0)));
        assertFalse(filter.isLocationAcceptable(fix(15.1f, 0)));
    }

    @Test
    public void noopAcceptsEveryFix() {
        // Even an accuracy of 500 m passes.
        assertTrue(new NoopLocationAccuracyFilter().isLocationAcceptable(fix(500, 0)));
    }

    @Test
    public void timeBasedRejectsOldFixesAndAsksTheWrappedFilterForFreshOnes() {
        final TimeBasedAccuracyFilter filter = new TimeBasedAccuracyFilter(new ThresholdBasedAccuracyFilter(15), 2);
        // With a 2 s limit, a fix exactly 2 s old passes, while a 3 s old fix fails despite its
        // good accuracy of 5.
        assertTrue(filter.isLocationAcceptable(fix(5, 2)));
        assertFalse(filter.isLocationAcceptable(fix(5, 3)));
        // A fresh fix still fails when the wrapped threshold of 15 rejects its accuracy of 50.
        assertFalse(filter.isLocationAcceptable(fix(50, 0)));
    }
}
