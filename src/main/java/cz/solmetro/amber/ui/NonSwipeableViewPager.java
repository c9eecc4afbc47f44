/*
 * A ViewPager with a switch for user swiping. When it is off, both touch hooks return false
 * without calling ViewPager, so drags are neither taken from child views nor turn pages; the flag
 * does not touch page changes made from code.
 */
package cz.solmetro.amber.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A view pager whose pages can be turned by swiping only while that is allowed.
 */
public class NonSwipeableViewPager extends ViewPager {
    private boolean canScrollHorizontally = true;

    public NonSwipeableViewPager(final Context context) {
        super(context);
    }

    public NonSwipeableViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScrollHorizontally(final boolean canScrollHorizontally) {
        this.canScrollHorizontally = canScrollHorizontally;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // Short-circuit: with swiping off, super is skipped and children keep the gesture.
        return canScrollHorizontally && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return canScrollHorizontally && super.onTouchEvent(event);
    }
}
