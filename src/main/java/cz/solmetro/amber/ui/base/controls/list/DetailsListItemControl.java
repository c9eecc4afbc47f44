/*
 * Stacks several line controls vertically in one row view, each at full width, and updates every
 * line with the same entity and position.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cz.solmetro.amber.ui.base.ListItemControl;

/**
 * The lines of a row, one under another.
 */
public final class DetailsListItemControl<ENTITY> implements ListItemControl<ENTITY> {
    private final ListItemControl<ENTITY>[] lines;

    @SafeVarargs
    public DetailsListItemControl(final ListItemControl<ENTITY>... lines) {
        // Kept as given; with no lines the row is an empty vertical layout.
        this.lines = lines;
    }

    @Override
    public View view(final ViewGroup parent) throws Exception {
        final LinearLayout view = new LinearLayout(parent.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        for (final ListItemControl<ENTITY> line : lines) {
            // Lines are added in argument order, so the first line is on top.
            view.addView(line.view(view), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    @Override
    public void update(final View view, final ENTITY entity, final int position) throws Exception {
        for (final ListItemControl<ENTITY> line : lines) {
            // Each line gets the whole row view, not its own child view, so every line must find
            // its own views inside the row.
            line.update(view, entity, position);
        }
    }
}
