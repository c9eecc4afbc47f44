package cz.solmetro.amber.utils;

import android.content.Context;
import android.util.TypedValue;
import android.widget.Toast;

public class ScreenUtils {

    public static int dpToPixels(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * The dimension of a theme attribute (e.g. android.R.attr.listPreferredItemHeight) in pixels.
     */
    public static float getItemHeight(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.getDimension(context.getResources().getDisplayMetrics());
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
