/*
 * End-to-end Robolectric tests of the main screen, driving the real DistanceCalculatorService
 * bound in the same process. setUp grants location and storage permissions, enables the GPS
 * provider, and registers the service's binder so the activity's bind reaches this instance.
 * Helpers open the screen, click with an 800 ms idle, feed fixes ten seconds apart, and pick menu
 * items. Fixes lie on the equator, where 0.001 degree of latitude is about 110.6 m, so the
 * expected distances, speeds and times can be traced by hand.
 */
package com.garvazo.android.distancecalc;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garvazo.android.distancecalc.common.R;
import com.garvazo.android.distancecalc.report.DistanceCalculatorReportActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DistanceCalculatorActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocationManager locationManager;
    private DistanceCalculatorService service;
    private DistanceCalculatorActivity activity;
    private GoogleMap map;

    @Before
    public void setUp() {
        // Granted for every test; tests that need them missing deny them again.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, WRITE_EXTERNAL_STORAGE);
        locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(GPS_PROVIDER, true);
        service = Robolectric.setupService(DistanceCalculatorService.class);
        // Makes bindService for the service component return this service's binder, so the test
        // and the activity see the same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DistanceCalculatorService.class), service.onBind(null));
    }

    private ActivityController<DistanceCalculatorActivity> open() {
        final ActivityController<DistanceCalculatorActivity> controller =
                Robolectric.buildActivity(DistanceCalculatorActivity.class).setup();
        activity = controller.get();
        ((MapView) activity.findViewById(R.id.mapview)).getMapAsync(it -> map = it);
        // Idling runs the posted map callback and other queued main-thread work before the test
        // continues.
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    private String text(final int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(final int id) {
        activity.findViewById(id).performClick();
        // After each click, 800 ms of main-thread time passes, so delayed work queued by the click
        // runs before the next step.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    /** Ten seconds later, a fix at the given latitude on the equator. */
    private void fix(final double latitude, final float accuracy, final float speed) {
        // The clock moves 10 s before each fix, so n fixes after start put about n × 10 s on the
        // session.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        final Location location = new Location(GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setAccuracy(accuracy);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow location manager pushes the fix to registered clients, and the following idle
        // delivers it.
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(getMainLooper()).idle();
    }

    private void menu(final int id) {
        // Calls the menu handler directly with a fake item, bypassing the action bar.
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void mainScreenOpensWithMapAndEmptyReadOuts() {
        open();
        assertNotNull(map);
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        // An ellipsis fills the distance read-out before any fix.
        assertEquals("\u2026", text(R.id.distance));
        assertEquals("Start", text(R.id.startButton));
        assertFalse(activity.findViewById(R.id.pauseButton).isEnabled());
    }

    @Test
    public void measuringSumsAcceptedFixesAndDrawsTheTrail() {
        open();
        click(R.id.startButton);
        assertEquals("Stop", text(R.id.startButton));
        fix(0, 5, 10);
        fix(0.001, 5, 10);
        // Far beyond the filter's upper accuracy bound: dropped.
        fix(0.5, 500, 10);
        fix(0.002, 5, 13);
        // The steps 0 to 0.001 and 0.001 to 0.002 each add about 110.55 m, giving 221.1. The
        // dropped fix adds nothing and never becomes an origin.
        assertEquals(221.1, service.getCurrentDistanceMeters(), 0.5);
        // 221.1 m × 0.621371 / 1000 is 0.1374 miles. The average of 221.1 m over 40 s is 5.53 m/s,
        // or 12.37 mph.
        assertEquals("0.137 miles at 12.37 miles/hr", text(R.id.distance));
        assertEquals("Time: 00:40", text(R.id.timeElapsed));
        // The last fix's 13 m/s is 46.8 km/h, which is 29.08 mph.
        assertEquals("Speed: 29.08 miles/hr", text(R.id.currentSpeed));
        assertEquals(2, map.getPolylines().size());
        assertEquals(android.graphics.Color.RED, map.getPolylines().get(1).getColor());

        click(R.id.startButton);
        assertEquals("Start", text(R.id.startButton));
        assertFalse(service.isInCalculatingMode());
        // Stopping logs a total_distance analytics event whose value is the distance in meters.
        assertEquals(221.1, FirebaseAnalytics.getInstance(app).getEvents().get(0).second.getDouble("value"), 0.5);
        assertEquals("total_distance", FirebaseAnalytics.getInstance(app).getEvents().get(0).first);
    }

    @Test
    public void recreatedScreenKeepsFollowingTheSession() {
        final ActivityController<DistanceCalculatorActivity> controller = open();
        click(R.id.startButton);
        fix(0, 5, 0);
        // The service outlives the recreated activity, so the next fix still adds to the same
        // session.
        activity = controller.recreate().get();
        shadowOf(getMainLooper()).idle();
        fix(0.001, 5, 0);
        // Only the one 110.6 m step counts: 110.6 × 0.621371 / 1000 ≈ 0.0687 miles, shown as
        // 0.068. The average over 20 s is 5.53 m/s, or 12.37 mph.
        assertEquals("0.068 miles at 12.37 miles/hr", text(R.id.distance));
    }

    @Test
    public void pausedTimeAndWayAreLeftOut() {
        open();
        click(R.id.startButton);
        fix(0, 5, 0);
        fix(0.001, 5, 0);
        click(R.id.pauseButton);
        assertEquals("Resume", text(R.id.pauseButton));
        // Sent while paused, when updates are removed, so this fix is not counted.
        fix(0.005, 5, 0);
        click(R.id.pauseButton);
        // The first fix after resume only sets the origin, so just 0.010 to 0.011 is added to the
        // earlier 0 to 0.001.
        fix(0.010, 5, 0);
        fix(0.011, 5, 0);
        assertEquals(221.1, service.getCurrentDistanceMeters(), 0.5);
        // The four ten-second fix steps outside the pause make the 40 s; the step spent paused is
        // left out.
        assertEquals("Time: 00:40", text(R.id.timeElapsed));
    }

    @Test
    public void gpsLossShowsStatusBarAndDialog() {
        open();
        click(R.id.startButton);
        fix(0, 5, 0);
        // Turning the provider off mid-session must surface the loss on screen.
        shadowOf(locationManager).setProviderEnabled(GPS_PROVIDER, false);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notificationBar).getVisibility());
        assertEquals("GPS service not available", text(R.id.notificationTextView));
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void startWithGpsOffAsksToEnableIt() {
        shadowOf(locationManager).setProviderEnabled(GPS_PROVIDER, false);
        open();
        // With GPS off, the service's start throws IllegalStateException. The test expects the
        // button to keep its start label and a prompt to appear.
        click(R.id.startButton);
        assertEquals("Start", text(R.id.startButton));
        assertEquals("GPS is disabled. Enable it now?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void withoutPermissionsStartAndShareAskForThem() {
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, WRITE_EXTERNAL_STORAGE);
        open();
        click(R.id.startButton);
        assertEquals("Start", text(R.id.startButton));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(getMainLooper()).idle();
        // The permission request is checked only after the explanation dialog is dismissed.
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        menu(R.id.share);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(getMainLooper()).idle();
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void ongoingNotificationFollowsTheDistance() {
        open();
        click(R.id.startButton);
        fix(0, 5, 0);
        fix(0.01, 5, 0);
        final NotificationManager manager = app.getSystemService(NotificationManager.class);
        final Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // 0.01 degree is about 1105.7 m, or 0.687 miles, shown to one decimal.
        assertEquals("0.7 miles", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        click(R.id.startButton);
        // Stopping takes the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void settingsChangeTheUnitAndWhatStopDoes() {
        open();
        menu(R.id.settings);
        final Intent settings = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(DistanceCalculatorPrefActivity.class.getName(),
                app.getPackageManager().resolveActivity(settings, 0).activityInfo.name);
        final DistanceCalculatorPrefActivity prefs =
                Robolectric.buildActivity(DistanceCalculatorPrefActivity.class, new Intent(settings)).setup().get();
        ((ListPreference) prefs.findPreference("distanceUnit")).setValue("km");
        ((CheckBoxPreference) prefs.findPreference("autoReport")).setChecked(true);
        ((CheckBoxPreference) prefs.findPreference("autoSave")).setChecked(true);
        // Hands the settings screen's result back so the main screen picks up the new unit and the
        // stop options.
        shadowOf(activity).receiveResult(settings, 0, null);
        click(R.id.startButton);
        fix(0, 5, 0);
        fix(0.01, 5, 0);
        // 1105.7 m over 20 s is 55.3 m/s, or 199.03 km/h; the km factor is 1.
        assertEquals("1.105 km at 199.03 km/hr", text(R.id.distance));
        click(R.id.startButton);
        final Intent report = shadowOf(activity).getNextStartedActivity();
        // With autoReport on, stop starts the report screen through this action and carries the
        // autosave flag.
        assertEquals("action.distancecalculatorpaid.REPORT", report.getAction());
        assertTrue(report.getBooleanExtra("com.garvazo.distancecalc.autosave", false));
        final DistanceCalculatorReportActivity reportScreen =
                Robolectric.buildActivity(DistanceCalculatorReportActivity.class, report).setup().get();
        // Idling runs the save that the report screen posted behind its layout.
        shadowOf(getMainLooper()).idle();
        assertEquals("Distance: 1.1 km", ((TextView) reportScreen.findViewById(R.id.reportDistance)).getText().toString());
        // Auto save put the report's image into the media store.
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("dcr_"));
    }

    @Test
    public void reportShowsTheSessionInTheChosenUnit() {
        open();
        menu(R.id.menu_report);
        // Without a session there is nothing to report, and the screen shows a toast instead.
        assertEquals("No measurement to report", ShadowToast.getTextOfLatestToast());
        click(R.id.startButton);
        fix(0, 5, 10);
        fix(0.01, 5, 20);
        click(R.id.startButton);
        menu(R.id.menu_report);
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        final DistanceCalculatorReportActivity report =
                Robolectric.buildActivity(DistanceCalculatorReportActivity.class, intent).setup().get();
        assertEquals("Distance: 0.7 miles", ((TextView) report.findViewById(R.id.reportDistance)).getText().toString());
        // A top speed of 20 m/s is 72 km/h, or 44.74 mph.
        assertEquals("Maximum speed: 44.74 miles/hr", ((TextView) report.findViewById(R.id.reportMaxSpeed)).getText().toString());
        // Start to stop spans the two ten-second fix steps plus click idling, shown in whole
        // seconds.
        assertEquals("Total time: 00:20", ((TextView) report.findViewById(R.id.reportTotalTime)).getText().toString());
    }

    @Test
    public void shareSendsTheSnapshotThroughTheFileProvider() {
        open();
        menu(R.id.share);
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing wraps a send intent in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        final Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The image is exposed as a content URI under the app's FileProvider authority, not as a
        // file path.
        assertEquals("com.garvazo.android.distancecalc.common.fileprovider", uri.getAuthority());
        assertEquals("image/png", send.getType());
    }

    @Test
    public void tappingMapOrTextBarTogglesFullScreen() {
        open();
        // A tap on the map hides the text bar and the start button.
        activity.findViewById(R.id.mapview).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.textBar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.startButton).getVisibility());
        final View textBar = activity.findViewById(R.id.textBar);
        final long now = SystemClock.uptimeMillis();
        textBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        textBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // One second of idling lets the delayed work from the tap finish before visibility is
        // checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, textBar.getVisibility());
    }

    @Test
    public void exitFinishesAndBackMovesToBackground() {
        open();
        activity.onBackPressed();
        // Back moves the task behind others without finishing the activity; only the exit menu
        // item finishes it.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
        menu(R.id.menu_exit);
        assertTrue(activity.isFinishing());
    }
}
