/*
 * A vertical LinearLayout that puts a styled caption in as its first child in the constructor;
 * views added later from XML or code come after it, and setLabel only changes the caption's text.
 */
package cz.solmetro.amber.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.R;
import cz.solmetro.amber.utils.ScreenUtils;

/**
 * A group of views under a label (a header of a list section).
 */
public class GroupLayout extends LinearLayout {
    private final TextView label;

    public GroupLayout(final Context context) {
        this(context, null);
    }

    public GroupLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setAllCaps(true);
        label.setTextColor(ContextCompat.getColor(context, R.color.app_bar));
        // 8 dp is converted to pixels for the screen density, so the padding keeps its physical
        // size on every density.
        final int padding = ScreenUtils.dpToPixels(context, 8);
        label.setPadding(padding, padding, padding, padding);
        // Index 0 keeps the label above any children added afterwards.
        addView(label, 0);
    }

    public void setLabel(final String text) {
        label.setText(text);
    }
}
