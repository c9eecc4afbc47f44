// Stand-in for the Google Maps API (Play services can't run here): a marker placed on a map.
package com.google.android.gms.maps.model;

public final class Marker {
    /** The map that shows this marker's info window. */
    public interface Owner {
        void showInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final LatLng position;
    private final BitmapDescriptor icon;
    private final Owner owner;

    public Marker(MarkerOptions options, Owner owner) {
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.owner = owner;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void showInfoWindow() {
        owner.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return owner.isInfoWindowShown(this);
    }
}
