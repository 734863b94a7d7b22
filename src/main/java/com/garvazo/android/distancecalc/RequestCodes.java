/*
 * Holds the integer request codes that permission, Play services and notification requests use to
 * tell their results apart.
 */
package com.garvazo.android.distancecalc;

public class RequestCodes {
     static final int LOCATION_PERMISSION_REQUEST_CODE = 1001;
     static final int EXTERNAL_STORAGE_REQUEST_CODE = 1001;
     static final int PLAY_SERVICE_UNAVAILABLE_REQUEST_CODE = 1002;
     //通知から MainActivity を開くときのリクエストコード
     public static final int MAIN_ACTIVITY_FROM_NOTIFICATION_REQ_CODE = 2001;
}
