package cz.solmetro.amber.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public final class EnvironmentUtils {
    private EnvironmentUtils() {
    }

    /**
     * Keeps the activity in the orientation it was opened in.
     */
    public static void disableOrientationChange(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }
}
