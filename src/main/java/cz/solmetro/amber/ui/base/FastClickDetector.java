/*
 * Reports whether a click comes sooner than a set interval after the previous call, measured with
 * elapsedRealtime and logged when it does.
 */
package cz.solmetro.amber.ui.base;

import android.os.SystemClock;
import android.util.Log;

public class FastClickDetector {

    private static final long DEFAULT_FAST_CLICK_DURATION_IN_MS = 900;

    /**
     * Starting at zero, the first call counts as fast only if fewer than _duration ms have passed
     * since boot.
     */
    private long _lastClickTime = 0;
    private final long _duration;

    public FastClickDetector(final long durationInMs) {
        _duration = durationInMs;
    }

    public FastClickDetector() {
        this(DEFAULT_FAST_CLICK_DURATION_IN_MS);
    }

    public boolean isFastClick() {
        long timeSinceLastClick = SystemClock.elapsedRealtime() - _lastClickTime;
        boolean isFastClick = (timeSinceLastClick < _duration);
        if (isFastClick) {
            Log.i("FastClickDetector",
                    "Fast click detected, duration from last click is " + timeSinceLastClick +
                            " ms");
        }
        // The time is updated on every call, fast or not. With the 900 ms default, calls at 1000,
        // 1500 and 2000 ms return false, true and true.
        _lastClickTime = SystemClock.elapsedRealtime();
        return isFastClick;
    }
}
