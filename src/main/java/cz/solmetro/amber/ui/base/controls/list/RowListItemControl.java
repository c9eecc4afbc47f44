/*
 * Lays out two single-text controls of one style side by side. The left text gets all the free
 * width, and the right text keeps its natural width, aligned to the end after an 8 dp gap. Both
 * are updated with the same row view and entity.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.utils.ScreenUtils;

/**
 * Two texts of a row in one line: the left one takes the free width, the right one is aligned to
 * the end.
 */
final class RowListItemControl<ENTITY> implements ListItemControl<ENTITY> {
    private final ListItemControl<ENTITY> left;
    private final ListItemControl<ENTITY> right;

    RowListItemControl(final Function<ENTITY, String> left, final Function<ENTITY, String> right, final int style) {
        // Both sides are built with the same style value.
        this.left = new TextListItemControl<>(left, style);
        this.right = new TextListItemControl<>(right, style);
    }

    @Override
    public View view(final ViewGroup parent) throws Exception {
        final LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Zero width with weight 1 lets the left text fill whatever the end text leaves.
        row.addView(left.view(row), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        // Relies on the right control's view being a TextView so that its gravity can be set.
        final TextView end = (TextView) right.view(row);
        end.setGravity(Gravity.END);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 8 dp gap separates the end text from the left text when the left one fills its
        // width.
        params.leftMargin = ScreenUtils.dpToPixels(parent.getContext(), 8);
        row.addView(end, params);
        return row;
    }

    @Override
    public void update(final View view, final ENTITY entity, final int position) throws Exception {
        left.update(view, entity, position);
        right.update(view, entity, position);
    }
}
