/*
 * Composes a list row from an origin row control with a horizontal bar of action controls under
 * it. view builds a vertical LinearLayout holding the origin view, followed by the bar. update
 * passes the same whole-row view, cursor and position to the origin and then to each action in
 * turn, so each action has to locate its own child view inside the row.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cz.solmetro.amber.ui.base.ListItemControl;

/**
 * A business case row with a bar of actions (connect, do not connect) always shown under it.
 */
final class BusinessCaseActionBarListItemControl implements ListItemControl<Cursor> {
    private final ListItemControl<Cursor> origin;
    private final Iterable<ListItemControl<Cursor>> actions;

    /**
     * actions is iterated in both view and update, so it must yield the same controls in the same
     * order each time.
     */
    BusinessCaseActionBarListItemControl(final ListItemControl<Cursor> origin, final Iterable<ListItemControl<Cursor>> actions) {
        this.origin = origin;
        this.actions = actions;
    }

    @Override
    public View view(final ViewGroup parent) throws Exception {
        final LinearLayout view = new LinearLayout(parent.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        view.addView(origin.view(view), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final LinearLayout bar = new LinearLayout(parent.getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        for (final ListItemControl<Cursor> action : actions) {
            // Width 0 with weight 1 shares the bar equally; with two actions, each one takes half
            // of the row's width.
            bar.addView(action.view(bar), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        view.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public void update(final View view, final Cursor cursor, final int position) throws Exception {
        origin.update(view, cursor, position);
        for (final ListItemControl<Cursor> action : actions) {
            action.update(view, cursor, position);
        }
    }
}
