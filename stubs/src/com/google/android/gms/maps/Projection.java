// Stand-in for the Google Maps API (Play services can't run here): where a point lies on the map's view.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final MapView view;

    Projection(MapView view) {
        this.view = view;
    }

    public Point toScreenLocation(LatLng location) {
        PointF p = view.toScreen(location);
        return new Point(Math.round(p.x), Math.round(p.y));
    }
}
