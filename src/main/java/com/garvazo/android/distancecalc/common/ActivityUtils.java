/*
 * Static helpers and request and status constants for activities. One helper configures an action
 * bar; the other maps a location provider status to a message resource.
 */
package com.garvazo.android.distancecalc.common;

import android.app.ActionBar;
import android.location.LocationProvider;
import android.util.Log;

import com.garvazo.android.distancecalc.R;

public class ActivityUtils {
	private static final String logTag = "activityUtils";
	public static final int GPS_ENABLE_ACTIVITY_START=1;
	public static final int GPS_ENABLE_ACTIVITY_RESUME=2;
	
	public static final int GPS_NOT_ENABLED_START =100;
	public static final int GPS_SWITCHED_OFF =102;

	/**
	 * Always hides the title; the two flags choose whether the home button is enabled and whether
	 * it is shown as an up arrow.
	 */
	public static void setActionBar(ActionBar actionBar, final boolean showHome, final boolean showHomeAsUp)
	{
		// title
		actionBar.setDisplayShowTitleEnabled(false);
		
		// home button or not
		actionBar.setHomeButtonEnabled(showHome);
		
		// home as up or not
		actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public static int getErrorTextId(final int statusCode) {
        if (statusCode == LocationProvider.OUT_OF_SERVICE) {
            Log.d(logTag, "GPS service not available");
            return R.string.service_not_available;
        } else if (LocationProvider.TEMPORARILY_UNAVAILABLE == statusCode) {
            Log.d(logTag, "GPS service temporariliy not available");
            return R.string.service_temp_not_available;
        }
        // unknown code or GPS service is working
        Log.i(logTag, "Unknow errorCode or sevice is functioning. Code:  " + statusCode);
        // Covers AVAILABLE and any other code; callers must check for -1 before using the result
        // as a string resource id.
        return -1;
    }

}
