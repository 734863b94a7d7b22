/*
 * Checks Android runtime permissions and requests a missing one through a single shared instance.
 * checkAndSeekPermission asks the system only when isPermissionGranted reports false, and the
 * result returns to the activity under requestCode.
 */
package com.garvazo.android.commons;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Permissions {

    public final static Permissions INSTANCE = new Permissions();

    private Permissions() {

    }

    public void checkAndSeekPermission(Activity activity, String permission, int requestCode) {

        if (!isPermissionGranted(activity, permission)) {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{permission},
                    requestCode
            );
        }
    }

    /**
     * Checks against the activity first and the application context second; either one reporting
     * PERMISSION_GRANTED counts as granted.
     */
    public boolean isPermissionGranted(Activity activity, String permission) {

        return ContextCompat.checkSelfPermission(
                activity,
                permission
        ) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                        activity.getApplicationContext(),
                        permission
                ) == PackageManager.PERMISSION_GRANTED;
    }
}
