/*
 * Wraps a row control in a clickable FrameLayout. update() stores the entity and position in the
 * frame's tag, and a click reads them back through RowEntity.of to run the action, logging any
 * exception instead of throwing it.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlId;

/**
 * Runs the action with the row's entity when the control is clicked.
 */
public final class ResponsiveListItemControl<ENTITY> implements ListItemControl<ENTITY> {
    /**
     * Id of the frame, so that update() can find it inside the row view it is given.
     */
    private final Value<Integer> id = new ControlId();
    private final ListItemControl<ENTITY> origin;
    private final Procedure<ENTITY> action;

    public ResponsiveListItemControl(final ListItemControl<ENTITY> origin, final Procedure<ENTITY> action) {
        this.origin = origin;
        this.action = action;
    }

    @Override
    public View view(final ViewGroup parent) throws Exception {
        final FrameLayout view = new FrameLayout(parent.getContext());
        view.setId(id.value());
        // The content is created with the frame as its parent.
        view.addView(origin.view(view));
        view.setOnClickListener(v -> {
            try {
                action.execute(RowEntity.of(v));
            } catch (final Exception e) {
                LogMessage.logException(e);
            }
        });
        return view;
    }

    @Override
    public void update(final View view, final ENTITY entity, final int position) throws Exception {
        // The tag is replaced on each rebind before the content updates, so a click acts on the
        // entity the row last showed.
        view.findViewById(id.value()).setTag(new RowEntity<>(entity, position));
        origin.update(view, entity, position);
    }
}
