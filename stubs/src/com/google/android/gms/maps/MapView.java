// Stand-in for the Google Maps API (Play services can't run here): a plain view that draws the markers of its
// GoogleMap as dots in Web Mercator around the camera, shows a marker's info window above it when the marker
// is tapped, and hides it on a tap elsewhere. No tiles are loaded.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {
    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Marker infoMarker;
    private View infoWindow;

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        CameraPosition camera = options == null ? null : options.getCamera();
        map = new GoogleMap(this, camera != null ? camera : new CameraPosition(new LatLng(0, 0), 0));
        setWillNotDraw(false);
        // A flat background and no map tiles, where Google Maps draws a base map.
        setBackgroundColor(Color.rgb(0xE8, 0xE6, 0xDF));
    }

    public GoogleMap getMap() {
        return map;
    }

    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double worldY(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    PointF toScreen(LatLng point) {
        CameraPosition c = map.getCameraPosition();
        double scale = 256 * getResources().getDisplayMetrics().density * Math.pow(2, c.zoom);
        return new PointF((float) ((worldX(point.longitude) - worldX(c.target.longitude)) * scale + getWidth() / 2.0),
                (float) ((worldY(point.latitude) - worldY(c.target.latitude)) * scale + getHeight() / 2.0));
    }

    Marker infoMarker() {
        return infoMarker;
    }

    void showInfoWindow(Marker marker, View window) {
        if (infoWindow != null) {
            removeView(infoWindow);
        }
        infoMarker = window == null ? null : marker;
        infoWindow = window;
        if (window != null) {
            if (window.getParent() != null) {
                ((ViewGroup) window.getParent()).removeView(window);
            }
            // The window is added as a live child view, while Google Maps renders an info window
            // as a still image.
            addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindow != null) {
            PointF p = toScreen(infoMarker.getPosition());
            int x = (int) p.x - infoWindow.getMeasuredWidth() / 2;
            int y = (int) p.y - infoWindow.getMeasuredHeight() - dp(12);
            infoWindow.layout(x, y, x + infoWindow.getMeasuredWidth(), y + infoWindow.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker m : map.markers()) {
            PointF p = toScreen(m.getPosition());
            paint.setColor(m.getIcon().color());
            // Dots of 8 dp radius in the hue's colour, not Google Maps' pin icon.
            canvas.drawCircle(p.x, p.y, dp(8), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // No pan or zoom gestures here, and a tapped marker is not centred as Google Maps does by
        // default.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Marker hit = null;
            float best = dp(24);
            for (Marker m : map.markers()) {
                PointF p = toScreen(m.getPosition());
                float d = (float) Math.hypot(p.x - event.getX(), p.y - event.getY());
                if (d <= best) {
                    best = d;
                    hit = m;
                }
            }
            if (hit != null) {
                hit.showInfoWindow();
            } else {
                showInfoWindow(null, null);
            }
        }
        return true;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
