/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.model), which is not served here.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }
}
