/*
 * Drives the app end to end: grants fine location, enables the GPS provider and binds the service,
 * then presses the main activity's buttons and feeds GPS fixes. Along the way it prints the
 * distance, speed and time labels, the first notification's text, the report screen's five values
 * and the settings screen's class name. Time moves only when the helpers idle the main looper, 800
 * ms after each press and 5 s before each fix, so delayed work and timers run only at those
 * points.
 */
package com.garvazo.android.distancecalc;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.LocationManager.GPS_PROVIDER;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.garvazo.android.distancecalc.common.R;
import com.garvazo.android.distancecalc.report.DistanceCalculatorReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

/**
 * The start example: runs the app under Robolectric, its host here, as a user would, and prints
 * what the screens show. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class DistanceCalculatorStart {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = app.getSystemService(LocationManager.class);
    private DistanceCalculatorActivity activity;

    @Test
    public void run() {
        // Permission, provider and service binding are all set up before the activity is built, so
        // its setup already finds them in place.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(GPS_PROVIDER, true);
        final DistanceCalculatorService service = Robolectric.setupService(DistanceCalculatorService.class);
        // Makes bindService for this component hand back the binder of the service created just
        // above, so the activity and this run share one service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DistanceCalculatorService.class), service.onBind(null));
        activity = Robolectric.buildActivity(DistanceCalculatorActivity.class).setup().get();

        press(R.id.startButton);
        // Sends fixes at latitudes 0, 0.0002, 0.0004 and 0.0006, each 5 s apart; 0.0002 degrees of
        // latitude is about 22 m, roughly 4.4 m/s, close to the speed each fix reports.
        for (int i = 0; i < 4; i++) {
            walk(0.0002 * i);
        }
        show("measuring");
        // Takes the first posted notification; if none has been posted by now, get(0) throws.
        final Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        System.out.println("notification: " + notification.extras.getString(Notification.EXTRA_TEXT));
        press(R.id.pauseButton);
        // Sends a fix about 1.1 km north of the last one while paused; the next printed line shows
        // whether it moved the distance.
        walk(0.01);
        show("paused, a fix not counted");
        press(R.id.pauseButton);
        // Resumes with two fixes about 22 m apart.
        walk(0.0008);
        walk(0.001);
        press(R.id.startButton);
        show("stopped");

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_report));
        final Activity report = Robolectric.buildActivity(DistanceCalculatorReportActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        for (int id : new int[]{R.id.reportDistance, R.id.reportMaxSpeed, R.id.reportAvgSpeed, R.id.reportTotalTime, R.id.reportPausedTime}) {
            System.out.println("report: " + ((TextView) report.findViewById(id)).getText());
        }

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        // Settings is started for a result, so its intent is taken from the for-result record
        // rather than from getNextStartedActivity.
        final Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        System.out.println("settings screen: " + Robolectric.buildActivity(DistanceCalculatorPrefActivity.class, settings).setup().get().getClass().getSimpleName());
    }

    private void press(final int id) {
        activity.findViewById(id).performClick();
        // Lets work posted or briefly delayed by the click finish before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        System.out.println("pressed " + activity.getResources().getResourceEntryName(id));
    }

    /** Five seconds later, a fix at the given latitude, walking at 4.5 m/s. */
    private void walk(final double latitude) {
        // Idles first, so the timestamp below is taken from the clock after these 5 s and each fix
        // is current when it arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        final Location location = new Location(GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setAccuracy(5);
        location.setSpeed(4.5f);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        // Runs the callbacks that the simulated fix posted to the main looper before the next step
        // begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show(final String state) {
        System.out.println(state + ": " + text(R.id.distance) + " | " + text(R.id.currentSpeed) + " | " + text(R.id.timeElapsed));
    }

    private String text(final int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
