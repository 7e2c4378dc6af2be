/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.model), which is not served here.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /** The stand-in draws no labels, so the title is not kept. */
    public MarkerOptions title(String title) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
