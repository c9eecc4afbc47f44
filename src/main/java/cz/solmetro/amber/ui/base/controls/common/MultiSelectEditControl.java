/*
 * Shows the names of the selected cursor rows in a field that can be tapped. A tap opens a dialog
 * with a check box for each row. Apply passes the checked ids, in cursor order, to the change
 * procedure and then redraws the field. The choices are read from the cursor again on each open
 * and each update. The selected ids are copied to a fresh list every time. Init and clear do
 * nothing.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Selects any rows of a cursor (columns id and name) by their ids; the field lists the selected
 * names.
 */
public final class MultiSelectEditControl implements Control {
    private final Value<Context> context;
    private final Value<Cursor> items;
    private final Value<? extends Iterable<UUID>> selected;
    private final Procedure<List<UUID>> change;
    /**
     * Built on first request and cached; its click handler opens the dialog, and any exception
     * there is logged rather than thrown out of the click.
     */
    private final Value<TextView> view;

    public MultiSelectEditControl(final Value<Context> context, final Value<Cursor> items, final Value<? extends Iterable<UUID>> selected,
                                  final Procedure<List<UUID>> change) {
        this.context = context;
        this.items = items;
        this.selected = selected;
        this.change = change;
        this.view = new Cached<>(() -> {
            final TextView view = Views.field(context.value());
            view.setOnClickListener(v -> {
                try {
                    open();
                } catch (final Exception e) {
                    LogMessage.logException(e);
                }
            });
            return view;
        });
    }

    /**
     * Labels come from the name column, and CursorChoices supplies each row's id as the choice
     * value.
     */
    private List<ChoiceControl.Choice<UUID>> choices() throws Exception {
        return new CursorChoices(items, cursor -> cursor.getString(cursor.getColumnIndex("name"))).value();
    }

    /**
     * Copies the selected ids into a new list, empty when the value is null, so the dialog and the
     * field can both call contains on it.
     */
    private List<UUID> selected() throws Exception {
        final List<UUID> ids = new ArrayList<>();
        if (selected.value() != null) {
            for (final UUID id : selected.value()) {
                ids.add(id);
            }
        }
        return ids;
    }

    private void open() throws Exception {
        final List<ChoiceControl.Choice<UUID>> choices = choices();
        final List<UUID> selected = selected();
        final CharSequence[] labels = new CharSequence[choices.size()];
        final boolean[] checked = new boolean[choices.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = choices.get(i).label;
            // A row is checked when its id is among the selected ids; selected ids that match no
            // row are dropped on Apply, because only checked rows are collected.
            checked[i] = selected.contains(choices.get(i).value);
        }
        // The click listener writes into the same checked array the dialog started from, so on
        // Apply the array holds the final ticks; Cancel calls nothing.
        new AlertDialog.Builder(context.value())
            .setMultiChoiceItems(labels, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
            .setPositiveButton(cz.solmetro.amber.R.string.apply, (dialog, which) -> {
                // Ids are collected in cursor order, not in the order they were ticked; with
                // nothing ticked an empty list is passed, not null.
                final List<UUID> ids = new ArrayList<>();
                for (int i = 0; i < checked.length; i++) {
                    if (checked[i]) {
                        ids.add(choices.get(i).value);
                    }
                }
                try {
                    // Update redraws the field from the selected value after change has run; if
                    // change throws, update is skipped and the error is logged.
                    change.execute(ids);
                    update();
                } catch (final Exception e) {
                    LogMessage.logException(e);
                }
            })
            .setNegativeButton(cz.solmetro.amber.R.string.cancel, null)
            .show();
    }

    @Override
    public void init() {
    }

    @Override
    public View view() throws Exception {
        return view.value();
    }

    @Override
    public void update() throws Exception {
        final List<UUID> selected = selected();
        final StringBuilder names = new StringBuilder();
        for (final ChoiceControl.Choice<UUID> choice : choices()) {
            if (selected.contains(choice.value)) {
                // The separator goes before every name but the first, so the selected names A, B
                // and C give "A, B, C"; with nothing selected the field is empty.
                names.append(names.length() == 0 ? "" : ", ").append(choice.label);
            }
        }
        view.value().setText(names);
    }

    @Override
    public void clear() {
    }
}
