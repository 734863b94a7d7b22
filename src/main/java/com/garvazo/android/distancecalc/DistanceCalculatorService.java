/*
 * Bound service that measures one session at a time. It takes fused location fixes on the main
 * looper, passes each through the accuracy filter, adds the straight-line meters between
 * consecutive accepted fixes, keeps the top reported speed, and pushes the totals to listeners and
 * to its ongoing notification. Clients call start, then pause and resume any number of times, then
 * stop; getSummaryReport reads the totals and reset clears them. All times come from
 * SystemClock.elapsedRealtime, and paused time is kept apart from session time.
 */
package com.garvazo.android.distancecalc;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.garvazo.android.commons.AsyncPreferenceManager;
import com.garvazo.android.distancecalc.accuracy_filters.LocationAccuracyFilter;
import com.garvazo.android.distancecalc.accuracy_filters.NoopLocationAccuracyFilter;
import com.garvazo.android.distancecalc.common.DistanceCalculatorNotificationManager;
import com.garvazo.android.distancecalc.common.TextFormatter;
import com.garvazo.android.distancecalc.report.DistanceCalculatorReport;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * 位置情報を受け取り、距離と時間を計測するサービス
 */
public class DistanceCalculatorService extends Service {
    private static final String lg = "service";
    private static final int NOTIFICATION_ID = 1;
    /**
     * Interval in milliseconds handed to LocationRequest.Builder, so one fix per second is
     * requested.
     */
    private static final long UPDATE_INTERVAL_MS = 1000;

    private final IBinder binder = new DistanceServiceBinder();
    /**
     * The copy-on-write list lets listeners be added or removed while a callback loop is
     * iterating, without a ConcurrentModificationException. Each add copies the list.
     */
    private final List<DistanceCalculatorServiceListener> listeners = new CopyOnWriteArrayList<>();
    private DistanceCalculatorNotificationManager notificationManager;
    private FusedLocationProviderClient locationClient;
    /**
     * Screens every fix in onLocation. It can be replaced at any time through
     * setLocationAccuracyFilter, and this default is used until then.
     */
    private LocationAccuracyFilter filter = new NoopLocationAccuracyFilter();

    /**
     * True from start until stop. It decides whether getSessionMillis counts up to now or up to
     * stopTimeMillis.
     */
    private boolean isCalculating = false;
    private boolean isPaused = false;
    /**
     * True from start until reset. While it is false, getSessionMillis returns 0 and
     * getSummaryReport throws.
     */
    private boolean hasSession = false;
    private float distanceMeters = 0;
    private float maximumSpeed = 0;
    /**
     * Last accepted fix, used as the origin of the next distance stretch. It is null after pause
     * or reset, so the next fix only sets a new origin.
     */
    private Location lastLocation = null;
    private long startTimeMillis;
    private long stopTimeMillis;
    /**
     * pauseStartMillis marks the pause that is still open. pausedMillis holds only finished
     * pauses; getPausedMillis adds the open one.
     */
    private long pauseStartMillis;
    private long pausedMillis;

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(final LocationResult result) {
            // Only the newest fix of a batch is used, so earlier fixes in the same result add no
            // distance.
            onLocation(result.getLastLocation());
        }

        @Override
        public void onLocationAvailability(final LocationAvailability availability) {
            // Availability is mapped onto the LocationProvider status constants, so listeners
            // receive the same int codes that the platform provider uses.
            final int status = availability.isLocationAvailable() ? LocationProvider.AVAILABLE : LocationProvider.OUT_OF_SERVICE;
            for (DistanceCalculatorServiceListener listener : listeners) {
                listener.onServiceStatusChange(status);
            }
        }
    };

    public class DistanceServiceBinder extends Binder {
        /**
         * Returns the running instance itself, so a client in the same process calls the service's
         * methods directly.
         */
        public DistanceCalculatorService getService() {
            return DistanceCalculatorService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = new DistanceCalculatorNotificationManager(this);
        locationClient = LocationServices.getFusedLocationProviderClient(this);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Updates are removed here too, so the fused client stops delivering fixes to a destroyed
        // service.
        locationClient.removeLocationUpdates(locationCallback);
        super.onDestroy();
    }

    public void addListener(final DistanceCalculatorServiceListener listener) {
        // Adding a listener that is already present does nothing, so a screen that registers again
        // is not called twice per fix.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(final DistanceCalculatorServiceListener listener) {
        listeners.remove(listener);
    }

    public void setLocationAccuracyFilter(final LocationAccuracyFilter filter) {
        this.filter = filter;
    }

    public boolean isInCalculatingMode() {
        return isCalculating;
    }

    /**
     * @throws IllegalStateException when the GPS is off
     */
    public void start() {
        // The GPS check comes first, so when it throws, no state changes and no updates are
        // requested. Distance, top speed and paused time are not cleared here; only reset clears
        // them.
        checkGpsEnabled();
        isCalculating = true;
        isPaused = false;
        hasSession = true;
        startTimeMillis = SystemClock.elapsedRealtime();
        requestUpdates();
        // startForeground keeps the service running with an ongoing notification while measuring.
        // stop removes it.
        startForeground(NOTIFICATION_ID, notificationManager.buildServiceNotificationStarted(
                DistanceCalculatorActivity.class, getNotificationText()));
    }

    public void pause() {
        isPaused = true;
        pauseStartMillis = SystemClock.elapsedRealtime();
        // The way covered while paused is not counted, so the next fix starts a new stretch.
        lastLocation = null;
        // Updates stop during a pause, so no fix arrives until resume requests them again.
        locationClient.removeLocationUpdates(locationCallback);
        notificationManager.notify(notificationManager.buildServiceNotificationPaused(
                DistanceCalculatorActivity.class, getNotificationText()), NOTIFICATION_ID);
    }

    /**
     * @throws IllegalStateException when the GPS is off
     */
    public void resume() {
        checkGpsEnabled();
        // Adds the pause that just ended. For example, paused at 20 000 ms and resumed at 30 800
        // ms adds 10 800 ms.
        pausedMillis += SystemClock.elapsedRealtime() - pauseStartMillis;
        isPaused = false;
        requestUpdates();
        notificationManager.notify(notificationManager.buildServiceNotificationStarted(
                DistanceCalculatorActivity.class, getNotificationText()), NOTIFICATION_ID);
    }

    public void stop() {
        stopTimeMillis = SystemClock.elapsedRealtime();
        // A pause still open at stop is closed here. Its time up to stopTimeMillis counts as
        // paused, and getPausedMillis stops growing.
        if (isPaused) {
            pausedMillis += stopTimeMillis - pauseStartMillis;
            isPaused = false;
        }
        isCalculating = false;
        locationClient.removeLocationUpdates(locationCallback);
        // STOP_FOREGROUND_REMOVE also takes the ongoing notification away.
        stopForeground(STOP_FOREGROUND_REMOVE);
    }

    public void reset() {
        // Clearing hasSession makes getSessionMillis return 0 without touching startTimeMillis;
        // the next start sets that value again.
        hasSession = false;
        distanceMeters = 0;
        maximumSpeed = 0;
        lastLocation = null;
        pausedMillis = 0;
    }

    public float getCurrentDistanceMeters() {
        return distanceMeters;
    }

    /**
     * The time measured so far, paused time left out.
     */
    public long getTotalElapsedTimeSeconds() {
        // The result is in whole seconds, truncated. A 40 800 ms session with 10 000 ms paused
        // gives 30 800 / 1000 = 30.
        return (getSessionMillis() - getPausedMillis()) / 1000;
    }

    /**
     * @throws IllegalStateException when no session was measured since the last reset
     */
    public DistanceCalculatorReport getSummaryReport() {
        if (!hasSession) {
            throw new IllegalStateException("no session to report");
        }
        final long movingSeconds = getTotalElapsedTimeSeconds();
        // Average speed in meters per second over moving time; 221 m in 20 s gives 11.05. A
        // session shorter than one second yields 0 instead of dividing by zero.
        final float averageSpeed = movingSeconds == 0 ? 0 : distanceMeters / movingSeconds;
        return new DistanceCalculatorReport(distanceMeters, maximumSpeed, averageSpeed, getSessionMillis(), getPausedMillis());
    }

    private long getSessionMillis() {
        if (!hasSession) {
            return 0;
        }
        // While measuring, the session runs to now. After stop it is frozen at stopTimeMillis, so
        // repeated reports give the same times.
        return (isCalculating ? SystemClock.elapsedRealtime() : stopTimeMillis) - startTimeMillis;
    }

    private long getPausedMillis() {
        // Adds the pause still in progress, so paused time keeps growing during a pause while the
        // elapsed moving time stays put.
        return pausedMillis + (isPaused ? SystemClock.elapsedRealtime() - pauseStartMillis : 0);
    }

    private void checkGpsEnabled() {
        final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the platform GPS provider is checked, even though the fixes come from the fused
        // client.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            throw new IllegalStateException("GPS is not enabled");
        }
    }

    private void requestUpdates() {
        try {
            // Callbacks are delivered on the main looper, so onLocation runs on the main thread.
            locationClient.requestLocationUpdates(new LocationRequest.Builder(UPDATE_INTERVAL_MS).build(),
                    locationCallback, Looper.getMainLooper());
        } catch (SecurityException e) {
            // Without location permission the request throws SecurityException. It is only logged,
            // so start still enters measuring mode, but no fixes arrive.
            Log.i(lg, "location permission not granted", e);
        }
    }

    private void onLocation(final Location location) {
        // A rejected fix neither adds distance nor becomes the origin, so the next accepted fix is
        // measured from the last accepted one.
        if (!filter.isLocationAcceptable(location)) {
            return;
        }
        if (lastLocation != null) {
            // distanceTo gives meters along the earth's surface. For example, 0.001 degree of
            // latitude at the equator is about 110.6 m.
            distanceMeters += lastLocation.distanceTo(location);
        }
        lastLocation = location;
        if (location.hasSpeed()) {
            // Speed is in meters per second. Fixes without a speed leave the top speed unchanged.
            maximumSpeed = Math.max(maximumSpeed, location.getSpeed());
        }
        // Computed once, so every listener gets the same time for this fix.
        final long elapsedSeconds = getTotalElapsedTimeSeconds();
        for (DistanceCalculatorServiceListener listener : listeners) {
            listener.onDistanceChange(distanceMeters, elapsedSeconds, location);
        }
        // Each accepted fix refreshes the notification under the same id, replacing the previous
        // text.
        final Notification notification = notificationManager.buildServiceNotification(
                DistanceCalculatorActivity.class, getNotificationText());
        notificationManager.notify(notification, NOTIFICATION_ID);
    }

    private String getNotificationText() {
        // The unit preference defaults to miles. Only the exact value "km" selects the km suffix,
        // which matches the factor chosen by getDistanceMultiplierForDistanceUnit.
        final String unit = AsyncPreferenceManager.getSharedPreferenceStringValue(this, "distanceUnit", "miles");
        final String suffix = getString("km".equals(unit) ? R.string.km : R.string.miles);
        return TextFormatter.getDistanceForNotification(distanceMeters,
                DistanceCalculatorPrefActivity.getDistanceMultiplierForDistanceUnit(unit), suffix);
    }
}
