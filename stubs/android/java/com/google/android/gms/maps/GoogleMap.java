/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), which is not served here.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the markers and the camera it is given. Its view draws a plain background and one dot per
 * marker, placed around the camera target (256 px per 360 degrees at zoom 0, doubling per level).
 */
public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraUpdate camera = new CameraUpdate(new LatLng(0, 0), 0);
    private View view;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        view.invalidate();
    }

    /** Not in the real API: what the map shows, for tests. */
    public List<Marker> getMarkers() {
        return markers;
    }

    View createView(Context context) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFD03030);
        view = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawColor(0xFFE8E4D8);
                double scale = 256 / 360.0 * Math.pow(2, camera.zoom);
                for (Marker marker : markers) {
                    LatLng p = marker.getPosition();
                    canvas.drawCircle((float) (getWidth() / 2 + (p.longitude - camera.target.longitude) * scale),
                            (float) (getHeight() / 2 - (p.latitude - camera.target.latitude) * scale), 12, paint);
                }
            }
        };
        return view;
    }
}
