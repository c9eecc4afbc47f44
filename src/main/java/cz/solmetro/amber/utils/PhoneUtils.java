package cz.solmetro.amber.utils;

import android.content.Context;

/**
 * A phone: a screen narrower than a tablet's (TabletUtils).
 */
public final class PhoneUtils {
    private PhoneUtils() {
    }

    public static boolean isPhone(Context context) {
        return !TabletUtils.isTablet(context);
    }
}
