// Stand-in for the Google Maps API (Play services can't run here): a marker's look, here just its hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /** The colour the stand-in map draws the marker in. */
    public int color() {
        return android.graphics.Color.HSVToColor(new float[]{hue, 1f, 1f});
    }
}
