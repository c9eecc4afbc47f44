package cz.solmetro.amber.utils;

import android.content.Context;
import android.util.TypedValue;

public class ScreenUtils {

    public static int dpToPixels(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
