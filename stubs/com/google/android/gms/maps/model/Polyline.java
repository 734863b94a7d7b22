// Stand-in for Google Maps: a polyline drawn on the map, kept as its options.
package com.google.android.gms.maps.model;

public class Polyline {
    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public int getColor() {
        return options.getColor();
    }
}
