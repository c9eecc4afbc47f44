package cz.solmetro.sfa.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Holds a map and hands the touches over a marker's shown info window to the window's view (the
 * map shows the window only as a picture), so its controls respond. The window's bottom sits
 * bottomOffsetPixels above the marker's point.
 */
public class MapWrapperLayout extends RelativeLayout {
	private GoogleMap map;
	private int bottomOffsetPixels;
	private Marker marker;
	private View infoWindow;

	public MapWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(GoogleMap map, int bottomOffsetPixels) {
		this.map = map;
		this.bottomOffsetPixels = bottomOffsetPixels;
	}

	public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
		this.marker = marker;
		this.infoWindow = infoWindow;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = false;
		if (marker != null && marker.isInfoWindowShown() && map != null && infoWindow != null) {
			Point point = map.getProjection().toScreenLocation(marker.getPosition());
			MotionEvent copy = MotionEvent.obtain(ev);
			copy.offsetLocation(-point.x + infoWindow.getWidth() / 2f, -point.y + infoWindow.getHeight() + bottomOffsetPixels);
			handled = infoWindow.dispatchTouchEvent(copy);
			copy.recycle();
		}
		return handled || super.dispatchTouchEvent(ev);
	}
}
