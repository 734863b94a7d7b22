/*
 * Builds alert dialogs for a held Activity. One asks the user to turn on GPS and opens location
 * settings for a result. Two show a message and, on dismissal, request location or external
 * storage permission through Permissions. The Activity reference lasts until destroy() clears it,
 * after which the builders can no longer create dialogs.
 */
package com.garvazo.android.commons;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.garvazo.commons.R;

public class Dialogs {
    private static final String LOG_TAG = "dialogs";
    private Activity activity;

    public Dialogs(Activity activity) {
        this.activity = activity;
    }

    /**
     * The yes button calls startActivityForResult with selectedCode, so the activity's
     * onActivityResult can match the return from location settings; no just dismisses.
     */
    public Dialog generateGpsDisabledAlert(final int selectedCode) {
        Log.i(LOG_TAG, "generating error dialog to enable GPS");
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true)
                .setPositiveButton(activity.getString(R.string.yes),
                        (dialog, id) -> activity.startActivityForResult(
                                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), selectedCode))
                .setNegativeButton(activity.getString(R.string.no),
                        (dialog, id) -> dialog.dismiss())
                .setMessage(activity.getString(R.string.enableGpsDialogMsg));
        Log.d(LOG_TAG, "gps disabled dialog built");
        return builder.create();
    }

    /**
     * The dismiss listener fires on every dismissal, whether through OK, back or outside tap (the
     * dialog is cancelable). Each dismissal leads to checkAndSeekPermission, which asks only if
     * fine location is not yet granted.
     */
    public Dialog generateLocationPermissionDialog(final int permissionCode, final String message) {
        Log.i(LOG_TAG, "generating location permission dialog");
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true)
                .setNeutralButton(activity.getString(R.string.ok),
                        (dialog, id) -> dialog.dismiss())
                .setMessage(message);
        builder.setOnDismissListener(dialog -> Permissions.INSTANCE.checkAndSeekPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION,
                permissionCode));
        Log.d(LOG_TAG, "gps disabled dialog built");
        return builder.create();
    }

    /**
     * Same flow as the location dialog, but the permission requested after dismissal is
     * WRITE_EXTERNAL_STORAGE.
     */
    public Dialog generateExternalStoragePermissionDialog(final int permissionCode, final String message) {
        Log.i(LOG_TAG, "generating external storage permission dialog");
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true)
                .setNeutralButton(activity.getString(R.string.ok),
                        (dialog, id) -> dialog.dismiss())
                .setMessage(message);
        builder.setOnDismissListener(dialog -> Permissions.INSTANCE.checkAndSeekPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                permissionCode));
        Log.d(LOG_TAG, "gps disabled dialog built");
        return builder.create();
    }

    /**
     * Drops the activity reference; generate calls made afterwards throw NullPointerException when
     * building.
     */
    public void destroy() {
        activity = null;
    }


}
