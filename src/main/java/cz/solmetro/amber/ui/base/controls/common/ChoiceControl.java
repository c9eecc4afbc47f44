/*
 * A field that shows the label of the choice equal to the selected value. Its view is built on
 * first use through Cached. A tap opens a single-choice dialog of the current labels with the
 * selected one checked. Picking a choice runs change with its value, then update re-reads selected
 * and writes the matching label, and the dialog is dismissed whether or not change failed. init
 * and clear do nothing.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;

import java.util.List;
import java.util.Objects;

/**
 * A field showing the label of the selected choice; a tap offers the choices in a dialog and the
 * picked one is passed to the change procedure.
 */
final class ChoiceControl<T> implements Control {
    private final Value<Context> context;
    private final Value<List<Choice<T>>> choices;
    private final Value<T> selected;
    private final Procedure<T> change;
    private final Value<TextView> view;

    ChoiceControl(final Value<Context> context, final Value<List<Choice<T>>> choices, final Value<T> selected, final Procedure<T> change) {
        this.context = context;
        this.choices = choices;
        this.selected = selected;
        this.change = change;
        // The click listener is set when the view is built, so the cached view always carries it.
        // Exceptions from open are logged instead of escaping the click handler.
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

    private void open() throws Exception {
        // The list is read once and captured by the dialog callback, so the value passed to change
        // belongs to the label that was tapped, even if choices would give a different list later.
        final List<Choice<T>> choices = this.choices.value();
        final CharSequence[] labels = new CharSequence[choices.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = choices.get(i).label;
        }
        new AlertDialog.Builder(context.value())
            .setSingleChoiceItems(labels, index(choices), (dialog, which) -> {
                try {
                    change.execute(choices.get(which).value);
                    // update reads the label back from selected, so the pick only shows if change
                    // stored it where selected reads it.
                    update();
                } catch (final Exception e) {
                    LogMessage.logException(e);
                }
                dialog.dismiss();
            })
            .show();
    }

    /**
     * A linear search with Objects.equals, so a null selected value matches a choice with a null
     * value, such as a row with a null id from CursorChoices. The first match wins, and -1 means
     * no match.
     */
    private int index(final List<Choice<T>> choices) throws Exception {
        final T selected = this.selected.value();
        for (int i = 0; i < choices.size(); i++) {
            if (Objects.equals(choices.get(i).value, selected)) {
                return i;
            }
        }
        return -1;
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
        final List<Choice<T>> choices = this.choices.value();
        final int index = index(choices);
        // When nothing matches, the field is emptied instead of keeping a stale label.
        view.value().setText(index < 0 ? "" : choices.get(index).label);
    }

    @Override
    public void clear() {
    }

    static final class Choice<T> {
        final T value;
        final String label;

        Choice(final T value, final String label) {
            this.value = value;
            this.label = label;
        }
    }
}
