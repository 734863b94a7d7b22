/*
 * Robolectric tests for the shared helpers: relative time strings from UiUtils, preference writes
 * read back through AsyncPreferenceManager, background tasks from AsyncTaskHelper, animation
 * settings and top-edge movement from Animations, and the hit maps built by
 * AnalyticsTrackerUtilities. Each test runs against the Robolectric application held in the
 * context field.
 */
package com.garvazo.android.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class CommonsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void relativeTimesNameEachNonZeroPart() {
        // 59 999 ms is one millisecond short of a minute, so no part is named.
        assertEquals("just now", UiUtils.getDayHourMinString(context, 59_999, 3));
        // 90 061 000 ms is 86 400 000 + 3 600 000 + 60 000 + 1 000: one day, one hour and one
        // minute, with the leftover second not shown.
        assertEquals("1 day 1 hour 1 min", UiUtils.getDayHourMinString(context, 90_061_000, 3));
        // 7 500 000 ms is 7 200 000 + 300 000, which is two hours and five minutes, written with
        // plural words.
        assertEquals("2 hours 5 mins", UiUtils.getDayHourMinString(context, 7_500_000, 3));
        // Beyond maxDays only the days are shown.
        assertEquals("5 days", UiUtils.getDayHourMinString(context, 5 * 86_400_000L + 3_600_000, 3));
    }

    @Test
    public void preferencesWrittenAreReadBackInTheBackground() throws Exception {
        // Both setters must report success with true before the values are read back.
        assertTrue(AsyncPreferenceManager.setSharedPreferenceStringValue(context, "distanceUnit", "km"));
        assertTrue(AsyncPreferenceManager.setSharedPreferenceLongValue(context, "since", 42L));
        // The background read returns a future, and get blocks until the preferences are loaded.
        assertEquals("km", AsyncPreferenceManager.getSharedPreferencesInBackground(context).get().getString("distanceUnit", null));
        assertEquals(42L, AsyncPreferenceManager.getSharedPreferenceLongValue(context, "since", 0));
    }

    @Test
    public void backgroundTasksReturnTheirResultWrapFailuresAndRunLateWorkOnTheMainThread() throws Exception {
        // get on the returned task yields the callable's result.
        assertEquals("done", AsyncTaskHelper.runInBackground(() -> "done").get());
        try {
            AsyncTaskHelper.runInBackground(() -> {
                throw new Exception("broken");
            }).get();
            // Reached only when get returned normally, so a failure that was swallowed fails the
            // test.
            throw new AssertionError("the failure was lost");
        } catch (ExecutionException e) {
            // The exception thrown in the callable arrives wrapped: the ExecutionException's cause
            // is a RuntimeException.
            assertTrue(e.getCause() instanceof RuntimeException);
        }
        final AtomicBoolean ran = new AtomicBoolean();
        // The runnable records whether it ran on the main looper.
        final AsyncTask task = AsyncTaskHelper.runAfterDelay(10, () -> ran.set(Looper.myLooper() == Looper.getMainLooper()));
        // get waits out the 10 ms background delay. The test expects the runnable to run only once
        // the main looper is idled afterwards.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran.get());
    }

    @Test
    public void animationSetsShareOneDurationAndInterpolator() {
        final Animation own = new AlphaAnimation(0, 1);
        own.setDuration(50);
        // A duration of 0 leaves the animation's own 50 ms in place.
        Animations.executeAnimationNow(0, own);
        assertEquals(50, own.getDuration());
        final Animation overridden = new AlphaAnimation(0, 1);
        // A non-zero duration replaces the animation's own, and the shared linear interpolator is
        // set.
        Animations.executeAnimationNow(300, overridden);
        assertEquals(300, overridden.getDuration());
        assertEquals(Animations.LINEAR_INTERPOLATOR, overridden.getInterpolator());
    }

    /** The vertical offset at the start and at the end of an animation of a 50 px view in a 400 px parent. */
    private static float[] fromToY(final Animation animation) {
        // Sets up a 100 × 50 view in a 100 × 400 parent, so a move of one parent height is 400 px.
        animation.initialize(100, 50, 100, 400);
        animation.setDuration(100);
        animation.setStartTime(0);
        final float[] fromTo = new float[2];
        final float[] values = new float[9];
        for (int i = 0; i < 2; i++) {
            final Transformation transformation = new Transformation();
            // Samples at 0 ms and 100 ms, the start and end of the 100 ms animation.
            animation.getTransformation(i * 100, transformation);
            transformation.getMatrix().getValues(values);
            // MTRANS_Y is the vertical translation entry of the 3 × 3 matrix.
            fromTo[i] = values[Matrix.MTRANS_Y];
        }
        return fromTo;
    }

    @Test
    public void topAnimationsEnterFromAndLeaveThroughTheTopEdge() {
        final View view = new View(context);
        // Entering from the top starts one parent height above, at -400, and ends in place at 0;
        // leaving runs the reverse. A delta of 0 demands exact values.
        assertArrayEquals(new float[]{-400, 0}, fromToY(Animations.getMakeInAnimationTop(view)), 0);
        assertArrayEquals(new float[]{0, -400}, fromToY(Animations.getMakeOutAnimationTop(view)), 0);
    }

    @Test
    public void trackerHitsCarryTheirCategoryActionAndValue() {
        final Map<String, String> click = AnalyticsTrackerUtilities.getClickEvent("share");
        // &ec carries the hit's category and &ea its action.
        assertEquals("UX", click.get("&ec"));
        assertEquals("CLICK", click.get("&ea"));
        final Map<String, String> sla = AnalyticsTrackerUtilities.getSlaTime("report", "load", 120);
        assertEquals("SLA", sla.get("&ec"));
        // The value 120 travels as the string "120" under &ev.
        assertEquals("120", sla.get("&ev"));
    }
}
