package cz.solmetro.amber.utils;

import android.content.Context;

public final class TabletUtils {
    private TabletUtils() {
    }

    /**
     * A screen at least 600 dp wide at its narrowest, where master and detail show side by side.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
