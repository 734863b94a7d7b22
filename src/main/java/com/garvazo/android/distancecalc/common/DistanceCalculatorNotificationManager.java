/*
 * Builds the ongoing notification shown while the distance service runs, and posts it. The three
 * public builders differ only in accent color and all go through one private builder. That builder
 * first registers the notification channel, then wraps a launch intent for the given activity and
 * fills in a high-priority, service-category notification. Nothing is shown until the result is
 * passed to notify with an id, and reusing an id replaces the notification already shown under it.
 */
package com.garvazo.android.distancecalc.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import androidx.core.app.NotificationCompat;

import com.garvazo.android.distancecalc.R;
import com.garvazo.android.distancecalc.RequestCodes;

public class DistanceCalculatorNotificationManager {
    /**
     * Opaque ARGB accent colors, one for each public builder.
     */
    private final static int serviceNotificationColor = 0xFF585858;
    private final static int serviceNotificationPausedColor = 0xFFFA5858;
    private final static int serviceNotificationStartedColor = 0xFF5FB404;

    /**
     * The builder and the registered channel use this same id, so the notification lands on that
     * channel.
     */
    private final static String mainNotificationChannelId = "com.garvazo.android.distancecalc.main";

    private final Context context;

    public DistanceCalculatorNotificationManager(final Context context) {
        this.context = context;
    }

    public <T> Notification buildServiceNotification(final Class<T> mainActivity, final String text) {
        return buildServiceNotificationWithColor(mainActivity, text, serviceNotificationColor);
    }

    public <T> Notification buildServiceNotificationPaused(final Class<T> mainActivity, final String text) {
        return buildServiceNotificationWithColor(mainActivity, text, serviceNotificationPausedColor);
    }

    public <T> Notification buildServiceNotificationStarted(final Class<T> mainActivity, final String text) {
        return buildServiceNotificationWithColor(mainActivity, text, serviceNotificationStartedColor);
    }

    /**
     * Does nothing if the system service is unavailable, so a notification can be dropped without
     * any error.
     */
    public void notify(final Notification notification, final int notificationId) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(notificationId, notification);
        }
    }

    private <T> Notification buildServiceNotificationWithColor(final Class<T> mainActivity, final String text, final int color) {
        // Runs on every build; recreating an existing channel only refreshes its name and
        // description and leaves its importance and the user's choices as they are.
        createServiceNotificationChannel();
        final Intent[] intents = new Intent[]{Intent.makeMainActivity(new ComponentName(context, mainActivity))};
        // A fixed request code with FLAG_UPDATE_CURRENT means every notification shares one
        // pending intent, whose contents the latest build replaces.
        final PendingIntent pendingIntent = PendingIntent.getActivities(context, RequestCodes.MAIN_ACTIVITY_FROM_NOTIFICATION_REQ_CODE, intents, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, mainNotificationChannelId);
        // Ongoing stops the user from swiping the notification away, and alert-once stops later
        // updates under the same id from sounding again.
        builder.setSmallIcon(R.drawable.ruler_status)
                .setOngoing(true)
                .setContentTitle(context.getString(R.string.notificationTitle))
                .setContentText(text)
                .setColor(color)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent);
        return builder.build();
    }

    private void createServiceNotificationChannel() {
        final String name = context.getResources().getString(R.string.mainNotificationChannel);
        final String description = context.getResources().getString(R.string.mainNotificationChannelDesc);
        // On systems with channels, this default importance, not the builder's high priority,
        // governs how the notification alerts.
        final NotificationChannel notificationChannel = new NotificationChannel(mainNotificationChannelId, name, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationChannel.setDescription(description);
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
    }
}
