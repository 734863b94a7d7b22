// Stand-in for Google Maps: how a polyline ends.
package com.google.android.gms.maps.model;

public class Cap {
}
