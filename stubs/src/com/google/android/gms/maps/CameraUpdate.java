// Stand-in for the Google Maps API (Play services can't run here): a camera move that centres on bounds and
// zooms (Web Mercator, 256 dp tiles) so that they fit the map less the padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        float zoom = current.zoom;
        if (width > 2 * padding && height > 2 * padding) {
            double dx = MapView.worldX(bounds.northeast.longitude) - MapView.worldX(bounds.southwest.longitude);
            double dy = MapView.worldY(bounds.southwest.latitude) - MapView.worldY(bounds.northeast.latitude);
            double zx = Math.log((width - 2 * padding) / (256 * density * dx)) / Math.log(2);
            double zy = Math.log((height - 2 * padding) / (256 * density * dy)) / Math.log(2);
            zoom = (float) Math.max(2, Math.min(21, Math.min(zx, zy)));
        }
        return new CameraPosition(bounds.getCenter(), zoom);
    }
}
