/*
 * Wraps a row control in the standard row frame from RowLayout, with its paddings and minimum
 * height, and forwards updates unchanged.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cz.solmetro.amber.ui.base.ListItemControl;

/**
 * A plain list row around the control.
 */
public final class DefaultListItemControl<ENTITY> implements ListItemControl<ENTITY> {
    private final ListItemControl<ENTITY> origin;

    public DefaultListItemControl(final ListItemControl<ENTITY> origin) {
        this.origin = origin;
    }

    @Override
    public View view(final ViewGroup parent) throws Exception {
        final LinearLayout row = new RowLayout(parent.getContext()).layout();
        // The content view is made with the row as its parent.
        row.addView(origin.view(row));
        return row;
    }

    @Override
    public void update(final View view, final ENTITY entity, final int position) throws Exception {
        // Updates receive the outer row view, and the wrapped control finds its own views inside
        // it.
        origin.update(view, entity, position);
    }
}
