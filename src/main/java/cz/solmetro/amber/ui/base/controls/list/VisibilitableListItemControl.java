/*
 * Wraps a row control in a FrameLayout with its own id and, on each bind, shows or hides that
 * frame after testing the entity. The wrapped control is updated only for entities that pass, so
 * hidden rows skip its work.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlId;

/**
 * Shows the control only in the rows whose entity passes the test.
 */
public final class VisibilitableListItemControl<ENTITY> implements ListItemControl<ENTITY> {
    /**
     * Id of the frame, which update uses to find it within the row.
     */
    private final Value<Integer> id = new ControlId();
    private final ListItemControl<ENTITY> origin;
    private final Function<ENTITY, Boolean> visible;

    public VisibilitableListItemControl(final ListItemControl<ENTITY> origin, final Function<ENTITY, Boolean> visible) {
        this.origin = origin;
        this.visible = visible;
    }

    @Override
    public View view(final ViewGroup parent) throws Exception {
        final FrameLayout view = new FrameLayout(parent.getContext());
        view.setId(id.value());
        view.addView(origin.view(view));
        return view;
    }

    @Override
    public void update(final View view, final ENTITY entity, final int position) throws Exception {
        final View holder = view.findViewById(id.value());
        // When the test fails, the frame is GONE and origin.update is skipped, so a recycled row
        // keeps the previous entity's content inside the hidden frame until the frame is shown
        // again.
        if (visible.apply(entity)) {
            holder.setVisibility(View.VISIBLE);
            origin.update(view, entity, position);
        } else {
            holder.setVisibility(View.GONE);
        }
    }
}
