package cz.solmetro.amber.utils;

import android.content.Context;
import android.content.res.Configuration;

public final class TabletUtils {
    private TabletUtils() {
    }

    /**
     * A large or extra large screen.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
