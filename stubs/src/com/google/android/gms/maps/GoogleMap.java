// Stand-in for the Google Maps API (Play services can't run here): holds the markers, the camera and the
// info window adapter of a MapView; camera moves apply at once.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private final Marker.Owner owner = new Marker.Owner() {
        @Override
        public void showInfoWindow(Marker marker) {
            GoogleMap.this.showInfoWindow(marker);
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return view.infoMarker() == marker;
        }
    };

    GoogleMap(MapView view, CameraPosition camera) {
        this.view = view;
        this.camera = camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, owner);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps to the new camera at once, while Google Maps animates the move over time.
        camera = update.apply(camera, view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(view);
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stores the flag; no location dot or button is drawn, unlike Google Maps.
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The newest last-known fix of the enabled providers, or null. */
    @SuppressWarnings("MissingPermission")
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    List<Marker> markers() {
        return markers;
    }

    private void showInfoWindow(Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        // With no adapter, or when both adapter calls give null, no window opens here, whereas
        // Google Maps then shows its default window for a marker that has a title.
        view.showInfoWindow(marker, window);
    }
}
