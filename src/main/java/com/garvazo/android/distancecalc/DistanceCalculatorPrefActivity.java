/*
 * Settings screen built from the preferences XML resource, plus static factors read by the service
 * and the report. getDistanceMultiplierForDistanceUnit returns 1 for exactly "km" and 0.621371 for
 * any other value, null included. The acceleration and deceleration factors are fixed at 1.2 and
 * 0.8 and do not depend on any setting.
 */
package com.garvazo.android.distancecalc;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.garvazo.android.distancecalc.common.R;

/*
 * 距離の単位、自動レポート、自動保存の設定画面
 */
public class DistanceCalculatorPrefActivity extends PreferenceActivity {
    private static final float METERS_TO_MILES = 0.621371f;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    /**
     * The factor that turns kilometers into the chosen unit: 1 for "km", miles for anything else.
     */
    public static float getDistanceMultiplierForDistanceUnit(final String distanceUnit) {
        return "km".equals(distanceUnit) ? 1f : METERS_TO_MILES;
    }

    public static float getAccelerationMultiplier() {
        return 1.2f;
    }

    public static float getDeaccelerationMultiplier() {
        return 0.8f;
    }
}
