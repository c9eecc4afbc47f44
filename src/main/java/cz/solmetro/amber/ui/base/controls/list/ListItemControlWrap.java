package cz.solmetro.amber.ui.base.controls.list;

import android.view.View;
import android.view.ViewGroup;

import cz.solmetro.amber.ui.base.ListItemControl;

/**
 * Delegates to the wrapped control, so a subclass can name a control built in its constructor.
 */
public class ListItemControlWrap<ENTITY> implements ListItemControl<ENTITY> {
    private final ListItemControl<ENTITY> origin;

    public ListItemControlWrap(final ListItemControl<ENTITY> origin) {
        this.origin = origin;
    }

    @Override
    public View view(final ViewGroup parent) throws Exception {
        return origin.view(parent);
    }

    @Override
    public void update(final View view, final ENTITY entity, final int position) throws Exception {
        origin.update(view, entity, position);
    }
}
