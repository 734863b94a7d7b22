package com.garvazo.android.distancecalc.settings;

public class Settings {
    /**
     * Zoom level of the map when it moves to the user's last known location.
     */
    public static final float DEFAULT_ZOOM_LEVEL = 16f;
}
