package com.garvazo.android.distancecalc;

import android.location.Location;

/*
 * 距離計測サービスとActivity(Fragment)間の通信Listener
 */
public interface DistanceCalculatorServiceListener {
    /*
     * 距離情報が変化したときに通知
     */
    void onDistanceChange(float distance, long duration, Location location);

    /*
     * サービス状態の変化を通知
     */
    void onServiceStatusChange(int serviceStatus);
}
