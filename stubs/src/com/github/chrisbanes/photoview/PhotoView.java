// Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview, served by no registry here): an ImageView
// that fits its image in the view and zooms it threefold around the tapped point on a double tap
// (a second double tap zooms back out); no pinch or fling.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private static final float ZOOM = 3f;
    private final GestureDetector detector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setScale(getScale() > 1f ? 1f : ZOOM, e.getX(), e.getY());
                return true;
            }
        });
    }

    public float getScale() {
        return getScaleX();
    }

    public void setScale(float scale, float focalX, float focalY) {
        setPivotX(focalX);
        setPivotY(focalY);
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
