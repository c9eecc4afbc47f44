/*
 * Passes every call of an ActionBarPreparedListItemControl unchanged to the wrapped one: view
 * building, row updates and both margins. A subclass can therefore pass a composed control to
 * super().
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Delegates to the wrapped control, so a subclass can name a control built in its constructor.
 */
public class ActionBarPreparedListItemControlWrap<ENTITY> implements ActionBarPreparedListItemControl<ENTITY> {
    /**
     * The control that all four methods forward to, set once in the constructor.
     */
    private final ActionBarPreparedListItemControl<ENTITY> origin;

    public ActionBarPreparedListItemControlWrap(final ActionBarPreparedListItemControl<ENTITY> origin) {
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

    @Override
    public int leftMargin(final Context context) throws Exception {
        // The margins are the wrapped control's own, so the action bar lines up with whatever the
        // wrapped content reports.
        return origin.leftMargin(context);
    }

    @Override
    public int rightMargin(final Context context) throws Exception {
        return origin.rightMargin(context);
    }
}
