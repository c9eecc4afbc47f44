/*
 * Builds the outer LinearLayout of a list row: vertical and full width, with 16 dp side and 8 dp
 * vertical padding, and at least the theme's preferred list item height.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cz.solmetro.amber.utils.ScreenUtils;

/**
 * The frame of a list row: a vertical layout with the standard paddings and minimal height.
 */
final class RowLayout {
    private final Context context;

    RowLayout(final Context context) {
        this.context = context;
    }

    LinearLayout layout() {
        final LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final int padding = ScreenUtils.dpToPixels(context, 16);
        final int vertical = ScreenUtils.dpToPixels(context, 8);
        row.setPadding(padding, vertical, padding, vertical);
        final TypedValue height = new TypedValue();
        // The minimum height is set only if the theme resolves listPreferredItemHeight; the
        // dimension is converted to pixels with the display metrics and truncated to an int.
        if (context.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, height, true)) {
            row.setMinimumHeight((int) height.getDimension(context.getResources().getDisplayMetrics()));
        }
        return row;
    }
}
