/*
 * Draws the user's route on the map as separate two-point line segments, each colored by the speed
 * state passed in. One shared instance keeps the previous location between calls, so each new
 * point is joined to the one before it. After clearMapLocations or destroy that memory is empty,
 * so the next point only starts a new route.
 */
package com.garvazo.android.distancecalc;

import android.graphics.Color;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;

/*
 * マップにユーザーの移動したあいを描写するクラス
 */
class DistanceCalculatorMapManager {
    private static final int deaccelerationColor = 0xFF009900;

    /**
     * Single shared instance, so every caller shares the same previous-point state.
     */
    private static final DistanceCalculatorMapManager instance = new DistanceCalculatorMapManager();

    static DistanceCalculatorMapManager getInstance() { return instance; }

    /**
     * End of the last segment; null means the next point is stored without drawing.
     */
    private Location prevPoint = null;
    public enum UserSpeed {
        constant,
        acceleration,
        deacceleration;
    }

    /*
     * マップの軌跡をクリア
     */
    void clearMapLocations(MapView mapView) {
        prevPoint = null;
        // The map is cleared only once it is ready, but prevPoint is reset at once.
        mapView.getMapAsync(googleMap -> {
            googleMap.clear();
        });
    }

    /*
     * マップの軌跡に現在の位置情報を追加
     */
    void addLocationToMap(Location point, GoogleMap googleMap, UserSpeed userSpeed ) {

        // For points A, B, C: A is only stored, B draws A to B, and C draws B to C.
        if (null != prevPoint) {

            PolylineOptions path = new PolylineOptions();
            path.add(new LatLng(prevPoint.getLatitude(), prevPoint.getLongitude()));
            path.add(new LatLng(point.getLatitude(), point.getLongitude()));
            setLineOptions(userSpeed, path);
            googleMap.addPolyline(path);
        }

        // Stored even when no line was drawn, so the next call has a start point.
        prevPoint = point;

    }
    void destroy() {
        prevPoint = null;
    }

    /*
     * 加速度情報で線の色を決定
     */
    private  void setLineOptions(UserSpeed userSpeed, PolylineOptions path) {
        path.width(10);
        path.startCap(new RoundCap());
        path.endCap(new RoundCap());
        // userSpeed must not be null, since equals is called on it; constant gives blue.
        if(userSpeed.equals(UserSpeed.acceleration)) {
            path.color(Color.RED);
        }else if(userSpeed.equals(UserSpeed.deacceleration)) {
            path.color(deaccelerationColor);

        }else {
            path.color(Color.BLUE);
        }
    }
}
