/*
 * Reports whether Google Play services are available on the device, judged by
 * isGooglePlayServicesAvailable returning SUCCESS.
 */
package com.garvazo.android.commons;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class PlayServicesManager {

    public static boolean isPlayServiceInstalled(Context mContext) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS;
    }
}
