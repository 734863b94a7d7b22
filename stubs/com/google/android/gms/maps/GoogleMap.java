// Stand-in for Google Maps: keeps the camera target and the polylines; no tiles.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final View view;
    private final List<Polyline> polylines = new ArrayList<>();
    private LatLng cameraTarget;

    GoogleMap(View view) {
        this.view = view;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        // The listener gets the camera target on any click, not the tapped point that the real map
        // passes.
        view.setOnClickListener(v -> listener.onMapClick(cameraTarget));
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
    }

    /**
     * Moves the camera at once, without the animation of the real map.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    public void clear() {
        polylines.clear();
    }

    public void snapshot(SnapshotReadyCallback callback) {
        // The snapshot is a plain grey bitmap, not the rendered map of the real GoogleMap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFE0E0E0);
        view.post(() -> callback.onSnapshotReady(bitmap));
    }
}
