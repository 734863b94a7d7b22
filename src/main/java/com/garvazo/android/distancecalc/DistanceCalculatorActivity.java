/*
 * Drives the distance-measurement screen. It starts and binds DistanceCalculatorService, registers
 * itself as that service's listener, and turns the distance, time, speed and status callbacks into
 * three text views, a notification bar and a track drawn through DistanceCalculatorMapManager. The
 * start/stop and pause/resume buttons flip isCalculatingDistance and isPaused, then post the
 * matching service call 800 ms later on the main looper. setActivityState re-syncs the text and
 * the notification bar with those flags after each change. The activity forwards its lifecycle
 * calls to the MapView by hand, and taps on the map or the text bar toggle a fullscreen mode that
 * hides the buttons and the text bar.
 */
package com.garvazo.android.distancecalc;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.garvazo.android.commons.AnimationSetBuilder;
import com.garvazo.android.commons.Animations;
import com.garvazo.android.commons.AsyncPreferenceManager;
import com.garvazo.android.commons.Dialogs;
import com.garvazo.android.commons.Permissions;
import com.garvazo.android.commons.PlayServicesManager;
import com.garvazo.android.commons.ScreenshotSaver;
import com.garvazo.android.distancecalc.accuracy_filters.AdaptiveLocationAccuracyFilter;
import com.garvazo.android.distancecalc.accuracy_filters.TimeBasedAccuracyFilter;
import com.garvazo.android.distancecalc.common.ActivityUtils;
import com.garvazo.android.distancecalc.common.EventLogger;
import com.garvazo.android.distancecalc.common.NotificationBarManager;
import com.garvazo.android.distancecalc.common.R;
import com.garvazo.android.distancecalc.common.TextFormatter;
import com.garvazo.android.distancecalc.common.files.FileNamingManager;
import com.garvazo.android.distancecalc.report.DistanceCalculatorReport;
import com.garvazo.android.distancecalc.settings.Settings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import java.util.Optional;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * One object serves as the service listener, as the touch listener for the map and the text bar,
 * and as the map-ready callback, so every callback works on the same fields.
 */
public class DistanceCalculatorActivity extends AppCompatActivity implements
        DistanceCalculatorServiceListener,
        View.OnTouchListener,
        OnMapReadyCallback {

    private static final String lg = "activity";
    /**
     * Request code sent with the settings intent; onActivityResult matches it to reload the
     * distance unit after the settings screen returns.
     */
    private static final int DISTANCE_CALC_PREF_CHANGE = 3;

    /**
     * Duration of the whole animation set built in executeAnimationNow, used for both entering and
     * leaving fullscreen.
     */
    private static final int FULLSCREEN_ON_OFF_DURATION_MS = 600;

    /*
     * state of this activity
     */
    private DistanceCalculatorService locationService = null;
    private Dialogs dialogs;
    private DistanceCalculatorMapManager mapManager;
    /**
     * Clears leftover temp files in onCreate and writes map snapshots that the share action hands
     * to other apps.
     */
    private final ScreenshotSaver saver = new ScreenshotSaver();
    /**
     * Supplies the capture file name for each share from the options menu.
     */
    private final FileNamingManager fnm = new FileNamingManager("dcp");
    /**
     * Receives a session-ended event each time a stop produces a summary report.
     */
    private final EventLogger eventLogger = new EventLogger(this);

    /**
     * Stays null until onMapReady runs. animateToLastKnownLocation checks it for null, but
     * onStartClicked and captureAndSaveMap use it directly.
     */
    private GoogleMap map;
    /**
     * Kept in a field so onPause can dismiss it; each failed check in onResume creates a new one.
     */
    private Dialog playServiceErrorDialog;
    private Permissions permissions;
    private GestureDetector gestureDetector;
    /**
     * Holds a single permit. A toggle that cannot take it returns at once instead of waiting for
     * the one in progress.
     */
    private Semaphore fullscreenSemaphore;
    /**
     * True while the buttons and the text bar are hidden. captureAndSaveMap reads it to decide
     * whether the text bar is drawn into a snapshot.
     */
    private AtomicBoolean isFullScreen;

    /**
     * Stays true from start until stop, including while paused. A new instance copies it from the
     * service in onServiceConnected.
     */
    private boolean isCalculatingDistance = false;
    private boolean isPaused = false;
    /**
     * Set true by each distance callback and false on pause, on stop, or on an out-of-service
     * status while measuring. setActivityState uses it to show or hide the "not available" bar.
     */
    private boolean isGpsAvailable = false;

    /*
     * strings to display
     */

    private String distanceSuffix;
    /**
     * The format strings stay null until onCreate loads them. They are loaded before
     * setDistanceParameters runs and before the service connection calls setActivityState.
     */
    private String hoursStr = null;
    private String timeElapsedStr = null;
    /**
     * Static, so it is shared by every instance; each onCreate sets it again from resources.
     */
    private static String currentSpeedFormat;

    /*
     * all text instances for quick access
     */

    private TextView distanceText = null;
    private TextView speedText = null;
    private TextView timeText = null;

    /**
     * Factor for the chosen distance unit. It stays 1 until setDistanceParameters reads the
     * preference, and it is passed to every formatter call and to the report screen.
     */
    private float multiplier = 1;

    /*
     * following variables are used for managing speed of the user. these are used
     * to pass some info to Map manager
     */

    private float previousSpeed = 0;

    /**
     * Taps on the map toggle fullscreen. The my-location layer is switched on only when fine
     * location permission is already granted, and the map is stored for the location and camera
     * updates.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setOnMapClickListener(point -> {
            toggleFullscreen();
        });
        // when the map is ready, ensure that the permissions are set.
        if (permissions.isPermissionGranted(this, "android.permission.ACCESS_FINE_LOCATION")) {
            try {
                // setMyLocationEnabled throws SecurityException without location permission, so
                // the exception is swallowed and the map simply lacks the layer.
                googleMap.setMyLocationEnabled(true);
            } catch (SecurityException e) {
                // do nothing here as it is just a map
            }
        }
        // we need this object for updating the loc.
        this.map = googleMap;
    }

    /**
     * Service connection for binding with the service. all service interactions
     * e.g. start, pause, resume, stop etc should be done via this object
     */
    private ServiceConnection serviceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(final ComponentName name) {
            Log.i("serviceConn", "Service disconnected to activity");
        }

        // Runs once the binding from onCreate completes, and is the first point where
        // locationService is non-null. In a new instance, isCalculatingDistance is false until
        // either this callback or a button press sets it.
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            Log.i("serviceConn", "Service connected to activity");
            // The cast expects the binder returned by DistanceCalculatorService to be its
            // DistanceServiceBinder.
            locationService = ((DistanceCalculatorService.DistanceServiceBinder) service).getService();

            // get distance and time from the service
            if (locationService.isInCalculatingMode()) {
                // When the activity is recreated while the service is still measuring, it adopts
                // the service's mode instead of resetting it, and listens to the service again.
                isCalculatingDistance = true;
                locationService.addListener(DistanceCalculatorActivity.this);
            } else {
                isCalculatingDistance = false;
                // setting up a constant time based filter
                AdaptiveLocationAccuracyFilter filter = new AdaptiveLocationAccuracyFilter(10, 100);
                TimeBasedAccuracyFilter accFilter = new TimeBasedAccuracyFilter(filter, 2L);
                locationService.setLocationAccuracyFilter(accFilter);
            }

            // Brings the text and the notification bar in line with the mode just adopted from the
            // service.
            setActivityState();
        }
    };

    /**
     * Rebuilds the visible state from the flags alone. In the calculating branch locationService
     * must already be set.
     */
    private void setActivityState() {

        // show the distance from last location if we are calculating
        // distance
        if (isCalculatingDistance) {
            clearText();
            float distance = locationService.getCurrentDistanceMeters();

            // The bar stays hidden while paused or while fixes are arriving. For example, right
            // after pressing start, before the first distance callback, it shows the
            // temporary-unavailable message.
            if (isPaused || isGpsAvailable) {
                NotificationBarManager.hideNotificationBar(this, R.id.notificationBar);
            } else {
                NotificationBarManager.showNotificationBar(this, R.id.notificationBar, getString(R.string.service_temp_not_available));
            }

            // A negative distance skips the update, so the dots written by clearText stay on
            // screen.
            if (distance >= 0) {
                long timeElapsed = locationService.getTotalElapsedTimeSeconds();
                String visualDistance = TextFormatter.getVisualDistance(distance, timeElapsed, multiplier, distanceSuffix, hoursStr);
                distanceText.setText(visualDistance);
                timeText.setText(TextFormatter.getVisualTime(timeElapsed, timeElapsedStr));
            }
            Log.i(lg, "handled on click event for button. calculating distance now.");

        } else {
            NotificationBarManager.hideNotificationBar(this, R.id.notificationBar);
            Log.i(lg, "handled on click event for button. not calculating distance now.");
        }
    }

    /**
     * Puts the dots placeholder in all three fields. Used before a new session and whenever the
     * screen is idle.
     */
    private void clearText() {
        distanceText.setText(R.string.dots);
        speedText.setText(R.string.dots);
        timeText.setText(R.string.dots);
    }

    /**
     * Reads the unit preference, which defaults to "miles". If the preferences cannot be loaded,
     * the previous multiplier and suffix stay. A unit other than "km" or "miles" updates the
     * multiplier but leaves the suffix unchanged.
     */
    private void setDistanceParameters() {
        SharedPreferences prefs = getSharedPreferences();
        if (prefs == null) {
            return;
        }
        /*
         * set distance metrics parameters
         */
        String selectedDistanceMetric = prefs.getString("distanceUnit", "miles");
        Log.i(lg, "got selected metric: " + selectedDistanceMetric);
        multiplier = DistanceCalculatorPrefActivity.getDistanceMultiplierForDistanceUnit(selectedDistanceMetric);

        if ("km".equals(selectedDistanceMetric)) {
            distanceSuffix = getString(R.string.km);
            Log.i("menu", "KMs selected: " + distanceSuffix);
        } else if ("miles".equals(selectedDistanceMetric)) {
            distanceSuffix = getString(R.string.miles);
            Log.i("menu", "Miles selected: " + distanceSuffix);
        }
    }

    /**
     * Waits for the preferences loaded through AsyncPreferenceManager. Any exception is logged and
     * turned into null, so every caller must check for null.
     */
    private SharedPreferences getSharedPreferences() {
        try {
            return AsyncPreferenceManager.getSharedPreferencesInBackground(this).get();
        } catch (Exception e) {
            Log.i(lg, "exception while obtaining shared preferences from AsyncPreferenceManager", e);
        }
        return null;
    }

    /**
     * Called by the service for each accepted location. Each call re-enables the pause button with
     * its Pause label, marks GPS as available, refreshes distance and time, classifies the speed
     * change and passes the location to the map manager.
     */
    @Override
    public void onDistanceChange(float distance, long elapsedSeconds, Location currentLoc) {
        enablePauseResumeButton(true);
        isGpsAvailable = true;
        String visualDistance = TextFormatter.getVisualDistance(distance, elapsedSeconds, multiplier, distanceSuffix, hoursStr);
        distanceText.setText(visualDistance);
        timeText.setText(TextFormatter.getVisualTime(elapsedSeconds, timeElapsedStr));

        // compute the current speed only when there is a location
        DistanceCalculatorMapManager.UserSpeed userSpeed = DistanceCalculatorMapManager.UserSpeed.constant;
        // Without a speed reading the track segment is marked constant and the speed text keeps
        // its last value. previousSpeed is also left untouched.
        if (currentLoc.hasSpeed()) {

            // find the change in speed
            if (previousSpeed != 0) {
                if (currentLoc.getSpeed() > previousSpeed
                        * DistanceCalculatorPrefActivity.getAccelerationMultiplier()) {
                    userSpeed = DistanceCalculatorMapManager.UserSpeed.acceleration;
                } else if (currentLoc.getSpeed() < previousSpeed
                        * DistanceCalculatorPrefActivity.getDeaccelerationMultiplier()) {
                    userSpeed = DistanceCalculatorMapManager.UserSpeed.deacceleration;
                }
            }
            timeText.setText(TextFormatter.getVisualTime(elapsedSeconds, timeElapsedStr));
            // The raw speed from the Location goes to the formatter together with the unit
            // multiplier, suffix and hour label, which produce the displayed value.
            speedText.setText(TextFormatter.getVisualCurrentSpeed(currentLoc.getSpeed(), multiplier, distanceSuffix, hoursStr, currentSpeedFormat));
            previousSpeed = currentLoc.getSpeed();
        }

        // The speed class picked above decides how the map manager records this point. The
        // notification bar is hidden afterwards because a fix just arrived.
        mapManager.addLocationToMap(currentLoc, map, userSpeed);
        NotificationBarManager.hideNotificationBar(this, R.id.notificationBar);
    }

    /**
     * An out-of-service status during a session raises the GPS-disabled dialog. For every status,
     * the bar then shows the mapped message or is hidden.
     */
    @Override
    public void onServiceStatusChange(int status) {

        Log.i(lg, "status changed. statusCode: " + status);

        // an out of service status while calculating means the GPS is gone
        if (status == LocationProvider.OUT_OF_SERVICE && isCalculatingDistance) {
            isGpsAvailable = false;
            dialogs.generateGpsDisabledAlert(ActivityUtils.GPS_SWITCHED_OFF).show();
        }

        // A positive value is used as a string resource id; zero or a negative value means the
        // status has no message and the bar is hidden.
        int errorId = ActivityUtils.getErrorTextId(status);
        if (errorId > 0) {
            NotificationBarManager.showNotificationBar(this, R.id.notificationBar, getString(errorId));
        } else {
            NotificationBarManager.hideNotificationBar(this, R.id.notificationBar);
        }
    }

    /**
     * Checks if the Google Play Services are available and shows an error dialog otherwise.
     *
     * @return true if the google play services are available
     */
    private boolean checkForGooglePlayServicesAndShowErrorDialog() {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (status == ConnectionResult.SUCCESS) {
            return true;
        }
        // The dialog is not cancelable, so the user must act on it. It is stored for onPause to
        // dismiss, and onResume repeats this check on every resume.
        playServiceErrorDialog = GoogleApiAvailability.getInstance().getErrorDialog(this, status, RequestCodes.PLAY_SERVICE_UNAVAILABLE_REQUEST_CODE);
        playServiceErrorDialog.setCancelable(false);
        playServiceErrorDialog.show();
        return false;
    }

    /**
     * The order of steps matters. Layout and helpers come first, then the MapView, the text views
     * and strings, the unit settings and the service start and bind, whose connection callback
     * reads all of these. Button, touch and gesture wiring follows, and temp-file cleanup comes
     * last.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without Play services the layout and fields are never set up. onStart returns early on
        // the same check for this reason, and the later lifecycle methods skip what was not set up.
        if (!PlayServicesManager.isPlayServiceInstalled(getApplicationContext())) {
            return;
        }

        setContentView(R.layout.main);
        setActionBar();
        MobileAds.initialize(this, initializationStatus -> {
            long count = initializationStatus.getAdapterStatusMap().values().stream()
                    .filter(it -> it.getInitializationState().equals(AdapterStatus.State.READY)).count();
            // only show ad if we have at least one successful initialization
            if (count > 0) {
                AdView adView = findViewById(R.id.adView);
                adView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        });
        dialogs = new Dialogs(this);
        mapManager = DistanceCalculatorMapManager.getInstance();
        permissions = Permissions.INSTANCE;

        Log.i(lg, "set activity as content view: " + this);
        MapView mapView = findViewById(R.id.mapview);
        // MapView has to receive onCreate, with the saved bundle, before getMapAsync; the map
        // arrives later in onMapReady.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        MapsInitializer.initialize(getApplicationContext());

        // obtain all the text views
        distanceText = findViewById(R.id.distance);
        speedText = findViewById(R.id.currentSpeed);
        timeText = findViewById(R.id.timeElapsed);
        hoursStr = getString(R.string.Hr);
        timeElapsedStr = getString(R.string.timeElapsedFormat);
        currentSpeedFormat = getString(R.string.currSpeedFormat);
        Log.i(lg, "added button click listener");

        setDistanceParameters();

        // start the service
        Intent serviceIntent = new Intent("android.intent.action.MAIN");
        serviceIntent.setClassName(getApplicationContext().getPackageName(), DistanceCalculatorService.class.getName());
        // Starting the service as well as binding it keeps it running after the unbind in
        // onDestroy, so a rotation does not end a measurement. Only stopService while finishing
        // ends it.
        startService(serviceIntent);
        bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE);

        fullscreenSemaphore = new Semaphore(1);
        isFullScreen = new AtomicBoolean(false);

        Button startButton = findViewById(R.id.startButton);
        Button pauseButton = findViewById(R.id.pauseButton);
        startButton.setOnClickListener(view -> onStartClicked());
        pauseButton.setOnClickListener(view -> onPauseClicked());

        // Touches on the map and the text bar go through onTouch into the gesture detector, where
        // a confirmed single tap toggles fullscreen.
        findViewById(R.id.mapview).setOnTouchListener(this);
        findViewById(R.id.textBar).setOnTouchListener(this);
        gestureDetector = new GestureDetector(getApplicationContext(), new DistanceCalculatorGestureListener());

        // A false result only means some temp files remained. It is logged and startup continues.
        if (!saver.deleteTempFiles(this)) {
            Log.i(lg, "Not all the temp files are removed");
        }
    }

    /**
     * The null check covers themes that provide no support action bar.
     */
    private void setActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(R.mipmap.ic_launcher1);
        }
    }

    /**
     * findViewById returns null when onCreate returned early without Play services, which is why
     * the MapView is checked before forwarding. The same check is used in onPause,
     * onSaveInstanceState and onLowMemory.
     */
    @Override
    public void onStop() {
        MapView mv = findViewById(R.id.mapview);
        if (mv != null) {
            // because need to proxy the lifecycle methods to MapView
            mv.onStop();
        }
        super.onStop();
    }

    /**
     * Returns early without Play services, as onCreate does. Otherwise it syncs the screen,
     * forwards onStart to the MapView and, when idle, clears old text and the old track so each
     * visit starts blank.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!PlayServicesManager.isPlayServiceInstalled(getApplicationContext())) {
            return;
        }

        setActivityState();

        // because need to proxy the lifecycle methods to MapView
        ((MapView) findViewById(R.id.mapview)).onStart();

        // run if we aren't calculating currently
        if (!isCalculatingDistance) {
            clearText();
            mapManager.clearMapLocations(findViewById(R.id.mapview));
        }
    }

    /**
     * The check here shows the Play services error dialog instead of returning silently. When no
     * session is running, the camera is re-centered on the last known fix.
     */
    @Override
    public void onResume() {
        super.onResume();

        // proceed only if we found a valid play service. otherwise just exit
        if (!checkForGooglePlayServicesAndShowErrorDialog()) {
            return;
        }

        // because need to proxy the lifecycle methods to MapView
        ((MapView) findViewById(R.id.mapview)).onResume();

        // run only if we aren't calculating distance currently
        if (!isCalculatingDistance) {
            Log.i(lg, "Centering camera to last known location");
            animateToLastKnownLocation();
        }
    }

    @Override
    public void onPause() {
        // Dismissed so that no dialog outlives the pause; the next onResume creates a new one if
        // the services are still unavailable.
        if (playServiceErrorDialog != null) {
            playServiceErrorDialog.dismiss();
        }
        MapView mv = findViewById(R.id.mapview);
        if (mv != null) {
            // because we are proxying the lifecycle methods to MapView
            mv.onPause();
        }
        super.onPause();
    }

    /**
     * Does nothing without fine location permission. The success listener is tied to this
     * activity, so the Tasks API removes it when the activity stops. A null location or a map that
     * is not ready yet also leaves the camera unchanged.
     */
    private void animateToLastKnownLocation() {
        if (!permissions.isPermissionGranted(this, "android.permission.ACCESS_FINE_LOCATION")) {
            return;
        }
        FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(this);
        try {
            locationClient.getLastLocation().addOnSuccessListener(this, location -> {
                if (location != null && this.map != null) {
                    // need to set the right zoom level
                    this.map.moveCamera(CameraUpdateFactory.zoomTo(Settings.DEFAULT_ZOOM_LEVEL));
                    // and then move the camera
                    this.map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                }
            });
        } catch (SecurityException e) {
            // do nothing here
        }
    }

    /**
     * Toggles the session. Starting checks permission, resets the service, clears the map and
     * text, then schedules the real start. Stopping restores the buttons, stops the service, logs
     * the report and optionally opens it. setActivityState runs after either path.
     */
    private void onStartClicked() {
        isCalculatingDistance = !isCalculatingDistance;
        if (isCalculatingDistance) {
            if (!permissions.isPermissionGranted(this, "android.permission.ACCESS_FINE_LOCATION")) {
                // The flag flips back, so a missing permission leaves the state as it was and only
                // shows the explanation dialog.
                isCalculatingDistance = !isCalculatingDistance;
                Dialog dialog = dialogs.generateLocationPermissionDialog(
                        RequestCodes.LOCATION_PERMISSION_REQUEST_CODE,
                        getString(R.string.locationPermissionExplanation));
                dialog.show();
                return;
            }
            // The argument selects the label, not enabled or disabled: false gives the Stop label
            // on an enabled button, and true on the pause button gives Pause.
            enableStartStopButton(false);
            enablePauseResumeButton(true);
            try {
                map.setMyLocationEnabled(true);
            } catch (SecurityException e) {
                // pass. not really important
            }
            // Service data, track and text are all cleared before the delayed start, so the first
            // callbacks of the new session draw on an empty screen.
            locationService.reset();
            mapManager.clearMapLocations(findViewById(R.id.mapview));
            clearText();
            startLocationServiceWithDelay();
        } else {
            enableStartStopButton(true);
            disablePauseResumeButton();

            SharedPreferences pref = getSharedPreferences();
            boolean autoReport = false;
            // Held in an AtomicBoolean because the lambda below may capture only effectively final
            // locals, and the value is set after the declaration.
            AtomicBoolean autoSave = new AtomicBoolean(false);
            if (pref != null) {
                autoReport = pref.getBoolean("autoReport", false);
                autoSave.set(pref.getBoolean("autoSave", false));
                Log.i(lg, String.format("auto report is %s and autoSave is %s", autoReport, autoSave.get()));
            }

            /*
             * Even if the autoReport is not set, we get the report because we need the event logging anyhow
             */
            locationService.removeListener(this);
            // Removing the listener first means nothing the service sends while stopping reaches
            // this activity.
            locationService.stop();
            isGpsAvailable = false;

            // Empty when the service is missing or cannot build a report; getSummaryReport has
            // already shown a toast then, and both the event log and the report screen are
            // skipped.
            Optional<DistanceCalculatorReport> distanceCalculatorReport = getSummaryReport();
            distanceCalculatorReport.ifPresent(eventLogger::logSessionEndedEvent);
            if (autoReport) {
                distanceCalculatorReport.ifPresent(report -> {
                    startReportActivity(report, autoSave.get());
                });
            }
        }

        setActivityState();
    }

    /**
     * Toggles pause without checking isCalculatingDistance; the button states decide when it can
     * be pressed. Pausing disables start/stop, destroys the map manager and pauses the service at
     * once, while resuming relabels the buttons and defers the service call.
     */
    private void onPauseClicked() {
        isPaused = !isPaused;
        if (isPaused) {
            enablePauseResumeButton(false);
            disableStartStopButton();
            mapManager.destroy();
            pauseLocationService();
        } else {
            enableStartStopButton(false);
            enablePauseResumeButton(true);
            resumeLocationServiceWithDelay();
        }

        setActivityState();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        Log.i(lg, "Options menu created");

        return true;
    }

    /**
     * Takes a map snapshot asynchronously. In the callback the text bar image is drawn onto the
     * bottom of the bitmap unless fullscreen has hidden the bar, then the result is saved and its
     * Uri passed on. A save failure shows a toast instead.
     */
    private void captureAndSaveMap(String fileName, Consumer<Uri> onUriGeneration) {
        map.snapshot(bm -> {
            Canvas canvas = new Canvas(bm);
            if (!isFullScreen.get()) {
                View textBar = findViewById(R.id.textBar);
                textBar.setDrawingCacheEnabled(true);
                // The text bar image is taken while its drawing cache is enabled; the cache is
                // turned off right after.
                Bitmap textBarImage = Bitmap.createBitmap(textBar.getDrawingCache());
                textBar.setDrawingCacheEnabled(false);
                // The bar is placed flush with the bottom edge. For example, a 1200 px snapshot
                // with a 150 px bar draws the bar starting at y = 1050.
                canvas.drawBitmap(textBarImage, 0f, bm.getHeight() - textBarImage.getHeight(), null);
            }

            try {
                Uri uri = saver.saveBitmapForSharing(this, fileName, bm);
                onUriGeneration.accept(uri);
            } catch (IllegalStateException e) {
                runOnUiThread(() -> Toast.makeText(getApplicationContext(),
                        R.string.msg_unable_to_save,
                        Toast.LENGTH_LONG).show());
            }
        });
    }

    /**
     * Handles four items: exit finishes, settings opens with a request code, share snapshots the
     * map, and report opens the summary. It returns false only when share must first ask for
     * storage permission.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_exit) {
            Log.i(lg, "Exit selected");
            finish();
        } else if (item.getItemId() == R.id.settings) {
            Log.i(lg, "Settings selected");
            startActivityForResult(
                    new Intent("action.distancecalculatorpaid.PREF"),
                    DISTANCE_CALC_PREF_CHANGE);
        } else if (item.getItemId() == R.id.share) {

            // check for permission
            if (!permissions.isPermissionGranted(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                Log.i(lg, "External storage permission not granted while sharing. Asking for it");
                Dialog dialog = dialogs.generateExternalStoragePermissionDialog(
                        RequestCodes.EXTERNAL_STORAGE_REQUEST_CODE,
                        getString(R.string.storagePermissionExplanation));
                dialog.show();
                return false;
            } else {
                Log.i(lg, "Share with selected");
                try {
                    // The surrounding catch only sees exceptions thrown while requesting the
                    // snapshot; errors inside the later callback are handled in captureAndSaveMap.
                    captureAndSaveMap(fnm.getCaptureFileName(), uri -> {
                        Intent sendInt = new Intent(Intent.ACTION_SEND);
                        // Add image as attachment
                        sendInt.putExtra(Intent.EXTRA_STREAM, uri);
                        // Lets the receiving app read the content Uri of the saved image.
                        sendInt.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Set type of attachment
                        sendInt.setDataAndType(uri, "image/png");
                        startActivity(Intent.createChooser(sendInt, getString(R.string.share)));
                    });
                } catch (IllegalStateException e) {
                    Toast.makeText(getApplicationContext(),
                            R.string.msgUnableToShare,
                            Toast.LENGTH_LONG).show();
                }
                return true;
            }
        } else if (item.getItemId() == R.id.menu_report) {
            Optional<DistanceCalculatorReport> summaryReport = getSummaryReport();
            // Opened from the menu, the report screen is never told to auto-save.
            summaryReport.ifPresent(it -> startReportActivity(it, false));
        }
        return true;
    }

    /**
     * Detaches from the service and unbinds on every destroy, stops the service only when
     * finishing, then tears down helpers and forwards onDestroy to the MapView before calling
     * super.
     */
    @Override
    public void onDestroy() {
        Log.i("lifecycle", "in destroy");
        // onCreate returned before setting up and binding anything without Play services
        if (dialogs == null) {
            super.onDestroy();
            return;
        }

        // unregister our self
        if (locationService != null) {
            locationService.removeListener(this);
        }

        // the binding made in onCreate is released on every destroy, a rotation too
        unbindService(serviceConn);

        // be sure to remove the service only when the activity is destroying
        if (isFinishing()) {
            Log.i("lifecycle", "activity is destory-finishing");

            // get the set up intent for stopping the service
            Intent serviceIntent = new Intent("android.intent.action.MAIN");
            serviceIntent.setClassName(
                    "com.garvazo.android.distancecalc",
                    DistanceCalculatorService.class.getName());

            // stop the service
            stopService(serviceIntent);
        }

        // The dialogs helper and the map manager are torn down on every destroy, including one
        // caused by rotation.
        dialogs.destroy();
        mapManager.destroy();

        // because we are proxying the lifecycle methods to MapView
        ((MapView) findViewById(R.id.mapview)).onDestroy();

        super.onDestroy();
    }

    /**
     * The MapView writes its state into the same bundle that onCreate later passes back to
     * mapView.onCreate.
     */
    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        MapView mv = findViewById(R.id.mapview);
        if (mv != null) {
            // because we are proxying the lifecycle methods to MapView
            mv.onSaveInstanceState(savedInstanceState);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onLowMemory() {
        MapView mv = findViewById(R.id.mapview);
        if (mv != null) {
            // because we are proxying the lifecycle methods to MapView
            mv.onLowMemory();
        }
        super.onLowMemory();
    }

    /**
     * Back moves the task behind others instead of finishing, so onDestroy's finishing branch is
     * not reached and a running measurement continues. Only the exit menu item calls finish.
     */
    @Override
    public void onBackPressed() {
        Log.i(lg, "BACK button pressed");
        moveTaskToBack(false);
    }

    /**
     * Callback for the results of the activities started from here or from the dialogs.
     * Request 1 toggles start/stop, request 2 toggles pause/resume and
     * DISTANCE_CALC_PREF_CHANGE reloads the distance parameters.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.i(lg, String.format("received activity result. request %s, result %s, isPaused %s, isCalculating %s",
                requestCode, resultCode, isPaused, isCalculatingDistance));

        super.onActivityResult(requestCode, resultCode, data);

        // The switch goes by requestCode alone; resultCode is only logged. The first two cases
        // re-run a toggle, so with isCalculatingDistance false the first one starts a session, and
        // with it true it stops one.
        switch (requestCode) {
            case ActivityUtils.GPS_ENABLE_ACTIVITY_START:
                onStartClicked();
                break;

            case ActivityUtils.GPS_ENABLE_ACTIVITY_RESUME:
                onPauseClicked();
                break;

            case DISTANCE_CALC_PREF_CHANGE:
                setDistanceParameters();
                break;

            default:
                Log.i(lg,
                        String.format(
                                "nothing to do. req %s, result %s",
                                requestCode,
                                resultCode));
        }
    }

    /**
     * starts the location service with a 800ms delay
     */
    private void startLocationServiceWithDelay() {
        // The runnable checks the flags when it runs, 800 ms later on the main thread. A stop or a
        // pause pressed in that window therefore cancels the start.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (isCalculatingDistance && !isPaused) {
                try {
                    locationService.start();
                    // The listener is added only after start succeeds; on failure the activity is
                    // never registered.
                    animateToLastKnownLocation();

                    // assign activity as the service's listener
                    locationService.addListener(this);
                } catch (IllegalStateException e) {
                    Log.i(lg, "GPS is not enabled. App can't be started");
                    // An IllegalStateException from start counts as GPS being off. The flag is
                    // reset first so setActivityState takes the idle branch, then the buttons and
                    // text return to idle and the GPS dialog is shown.
                    isCalculatingDistance = false;
                    setActivityState();
                    enableStartStopButton(true);
                    disablePauseResumeButton();
                    clearText();
                    dialogs.generateGpsDisabledAlert(ActivityUtils.GPS_NOT_ENABLED_START).show();
                }
            }
        }, 800);
    }

    /**
     * Uses the same deferred check as the start. On failure only the dialog is shown, and the
     * flags and buttons keep their resumed state.
     */
    private void resumeLocationServiceWithDelay() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (isCalculatingDistance && !isPaused) {
                try {
                    locationService.resume();
                } catch (IllegalStateException e) {
                    Log.i(lg, "gps is not enabled. app can't be started");
                    dialogs.generateGpsDisabledAlert(ActivityUtils.GPS_NOT_ENABLED_START).show();
                }
            }
        }, 800);
    }

    /**
     * Pausing takes effect at once with no delay, and clears isGpsAvailable so the bar logic
     * treats fixes as stopped.
     */
    private void pauseLocationService() {
        locationService.pause();
        isGpsAvailable = false;
    }

    /**
     * @param report   the report to set to the activity
     * @param autoSave indicates whether or not the report screen saves the report as an image
     */
    private void startReportActivity(final DistanceCalculatorReport report, boolean autoSave) {

        // A null report gets a toast instead of an intent.
        if (report == null) {
            Toast.makeText(this, getString(R.string.reportGenerationError), Toast.LENGTH_LONG).show();
            return;
        }

        Intent reportIntent = new Intent("action.distancecalculatorpaid.REPORT");
        reportIntent.putExtra("com.garvazo.distancecalc.report", report);
        reportIntent.putExtra("com.garvazo.distancecalc.autosave", autoSave);
        reportIntent.putExtra("com.garvazo.distancecalc.distancesuffix", distanceSuffix);
        reportIntent.putExtra("com.garvazo.distancecalc.multiplier", multiplier);

        startActivity(reportIntent);
    }

    /**
     * Never returns null. A missing service or an IllegalStateException from the service gives an
     * empty Optional after a toast; otherwise the report is wrapped.
     */
    private Optional<DistanceCalculatorReport> getSummaryReport() {
        Optional<DistanceCalculatorReport> ret = null;
        if (locationService == null) {
            Toast.makeText(this, getString(R.string.reportGenerationStateInvalid), Toast.LENGTH_LONG).show();
            ret = Optional.empty();
        } else {
            try {
                ret = Optional.of(locationService.getSummaryReport());
            } catch (IllegalStateException e) {
                Log.i(lg, "report could not be generated", e);
                Toast.makeText(this, getString(R.string.reportGenerationStateInvalid), Toast.LENGTH_LONG).show();
                return Optional.empty();
            }
        }
        return ret;
    }

    /**
     * The argument picks the label, true for Pause and false for Resume, and the button ends up
     * enabled either way.
     */
    private void enablePauseResumeButton(boolean isItForPause) {
        Button btn = findViewById(R.id.pauseButton);
        if (isItForPause) {
            btn.setText(R.string.pause);
        } else {
            btn.setText(R.string.resume);
        }
        btn.setEnabled(true);
    }

    private void disablePauseResumeButton() {
        Button btn = findViewById(R.id.pauseButton);
        if (btn.isEnabled()) {
            btn.setEnabled(false);
        }
    }

    /**
     * The argument picks the label, true for Start and false for Stop, and the button ends up
     * enabled either way.
     */
    private void enableStartStopButton(boolean isItForStart) {
        Button btn = findViewById(R.id.startButton);
        if (isItForStart) {
            btn.setText(R.string.start);
        } else {
            btn.setText(R.string.stop);
        }
        btn.setEnabled(true);
    }

    private void disableStartStopButton() {
        Button btn = findViewById(R.id.startButton);
        if (btn.isEnabled()) {
            btn.setEnabled(false);
        }
    }

    /**
     * All given animations go into one set with a linear interpolator and a 600 ms duration, and
     * start together immediately.
     */
    private void executeAnimationNow(Animation... anims) {
        AnimationSetBuilder builder = AnimationSetBuilder.getInstance(true)
                .setInterpolator(Animations.LINEAR_INTERPOLATOR)
                .setDurationInMillis(FULLSCREEN_ON_OFF_DURATION_MS);
        for (Animation anim : anims) {
            builder.addAnimation(anim);
        }
        builder.get().startNow();
    }

    /**
     * Leaving fullscreen slides the buttons in from the sides and the text bar up, then makes all
     * three visible. Entering does the reverse and sets them GONE. The semaphore makes a second
     * call during a toggle return at once.
     */
    private void toggleFullscreen() {
        Log.i(lg, "Trying to toggle the screen");
        if (!fullscreenSemaphore.tryAcquire()) {
            Log.d(lg, "could not acquire semaphore. returning");
            return;
        }

        boolean localFullScreen = isFullScreen.get();
        int newVisibility = View.VISIBLE;
        try {
            if (localFullScreen) {
                // The text bar starts half the parent's height below its place and ends in its own
                // position.
                TranslateAnimation textBarAnim = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.0f);

                findViewById(R.id.textBar).setAnimation(textBarAnim);
                executeAnimationNow(
                        Animations.getMakeInAnimationLeft(findViewById(R.id.pauseButton)),
                        Animations.getMakeInAnimationRight(findViewById(R.id.startButton)),
                        textBarAnim);
            } else {
                // hide the text bar first
                TranslateAnimation textBarAnim = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.5f);

                findViewById(R.id.textBar).setAnimation(textBarAnim);
                executeAnimationNow(
                        Animations.getMakeOutAnimationLeft(findViewById(R.id.pauseButton)),
                        Animations.getMakeOutAnimationRight(findViewById(R.id.startButton)),
                        textBarAnim
                );
                newVisibility = View.GONE;
            }

            findViewById(R.id.textBar).setVisibility(newVisibility);
            findViewById(R.id.startButton).setVisibility(newVisibility);
            findViewById(R.id.pauseButton).setVisibility(newVisibility);
        } finally {
            // Runs in finally, so the state flips and the permit is released even if an animation
            // step throws; the next call goes the other way.
            isFullScreen.set(!localFullScreen);
            fullscreenSemaphore.release();
        }
    }

    /**
     * Touches on the map and the text bar are handed to the gesture detector and reported as
     * handled; touches on any other view are left unhandled.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int vid = view.getId();
        if (vid == R.id.mapview || vid == R.id.textBar) {
            gestureDetector.onTouchEvent(event);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only a single tap that is confirmed not to be part of a double tap toggles fullscreen.
     * Returning false reports the tap as not consumed.
     */
    class DistanceCalculatorGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            toggleFullscreen();
            return false;
        }
    }
}
