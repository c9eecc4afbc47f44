/*
 * A spinner whose single row sums up a multi-selection. Items and a boolean array of flags are
 * kept index for index, show rebuilds a one-entry adapter from them, and a click opens a
 * multi-choice dialog in place of the usual dropdown. setItems must come first, since it sizes the
 * flag array that setSelected and getSelected index. Changes in the dialog are committed only on
 * OK, and only then is the listener told.
 */
package cz.solmetro.amber.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import cz.solmetro.amber.entities.INameProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A spinner that selects any number of its items (by their names) in a dialog. It shows the
 * selected texts, or the text for all when none is selected.
 */
public class MultiSpinner<T> extends AppCompatSpinner {
    private List<T> items = new ArrayList<>();
    /**
     * setItems gives it the length of items; index i flags whether item i is selected.
     */
    private boolean[] selected = new boolean[0];
    private String allText = "";
    private Listener<T> listener;

    public MultiSpinner(final Context context) {
        super(context);
    }

    public MultiSpinner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The items to choose from, none selected; the listener (may be null) hears each change.
     */
    public void setItems(final List<T> items, final String allText, final Listener<T> listener) {
        // A null list becomes an empty one, so the dialog offers no choices and the row shows the
        // all text.
        this.items = items == null ? Collections.emptyList() : items;
        this.selected = new boolean[this.items.size()];
        this.allText = allText;
        this.listener = listener;
        show();
    }

    /**
     * Selects the items equal to the given ones (none for null), without telling the listener.
     */
    public void setSelected(final Collection<T> values) {
        for (int i = 0; i < items.size(); i++) {
            // Matching uses the collection's contains, so equals decides; given values that are
            // not among the items are ignored.
            selected[i] = values != null && values.contains(items.get(i));
        }
        show();
    }

    public List<T> getSelected() {
        final List<T> result = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (selected[i]) {
                result.add(items.get(i));
            }
        }
        return result;
    }

    @Override
    public boolean performClick() {
        final CharSequence[] texts = new CharSequence[items.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = text(items.get(i));
        }
        // The dialog edits a copy, so dismissing it without OK leaves the selection as it was; OK
        // swaps the copy in.
        final boolean[] checked = selected.clone();
        new AlertDialog.Builder(getContext())
            .setMultiChoiceItems(texts, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                selected = checked;
                show();
                if (listener != null) {
                    listener.onItemsSelected(getSelected());
                }
            })
            .show();
        // super.performClick is not called, so the spinner's own dropdown does not open; true
        // marks the click handled.
        return true;
    }

    private void show() {
        final StringBuilder text = new StringBuilder();
        for (final T item : getSelected()) {
            // Selecting items named A and C gives the text "A, C"; with nothing selected the row
            // shows allText.
            text.append(text.length() == 0 ? "" : ", ").append(text(item));
        }
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,
            new String[]{text.length() == 0 ? allText : text.toString()}));
    }

    private static String text(final Object item) {
        // Items that provide a name show it; the others use toString, and a null item shows
        // "null".
        return item instanceof INameProvider ? ((INameProvider) item).getName() : String.valueOf(item);
    }

    public interface Listener<T> {
        void onItemsSelected(List<T> selected);
    }
}
