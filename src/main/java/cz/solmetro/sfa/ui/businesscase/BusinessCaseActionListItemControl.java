/*
 * Renders one row action as a bold, centred TextView. Its text is set once when the view is built,
 * while its colours are recomputed from the cursor on every update. When highlighted returns true
 * for the row, the colours swap to white text on the action's colour. Otherwise the text takes the
 * action's colour on a transparent background.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlId;

/**
 * An action of a business case row: its text in its colour, or white on its colour while the row's
 * state is the one the action leads to (highlighted).
 */
final class BusinessCaseActionListItemControl implements ListItemControl<Cursor> {
    /**
     * One id per instance, set on the TextView and used by update to find it within the whole row,
     * so two actions in one row need separate instances.
     */
    private final Value<Integer> id = new ControlId();
    private final Text text;
    private final Function<Cursor, Integer> color;
    private final Function<Cursor, Boolean> highlighted;

    BusinessCaseActionListItemControl(final Text text, final Function<Cursor, Integer> color, final Function<Cursor, Boolean> highlighted) {
        this.text = text;
        this.color = color;
        this.highlighted = highlighted;
    }

    @Override
    public View view(final ViewGroup parent) throws Exception {
        final TextView view = new TextView(parent.getContext());
        view.setId(id.value());
        // Converts 8 dp to pixels; at density 3.0 the padding is 24 px on each side.
        final int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setText(text.asString());
        return view;
    }

    @Override
    public void update(final View view, final Cursor cursor, final int position) throws Exception {
        final TextView action = view.findViewById(id.value());
        final int color = this.color.apply(cursor);
        // Unboxing into boolean throws a NullPointerException if highlighted returns null.
        final boolean highlighted = this.highlighted.apply(cursor);
        action.setTextColor(highlighted ? Color.WHITE : color);
        action.setBackgroundColor(highlighted ? color : Color.TRANSPARENT);
    }
}
