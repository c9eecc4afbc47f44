/*
 * Shows a read-only text in a TextView that is made on first use. init and clear do nothing, and
 * each update reads the Text again and sets it on that view.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;

/**
 * Shows a text.
 */
public final class TextValueControl implements Control {
    private final Text text;
    private final Value<TextView> view;

    public TextValueControl(final Value<Context> context, final Text text) {
        this.text = text;
        // The view is made lazily through Cached, at 16 sp in the main list-item colour; view()
        // and update() both go through this Value.
        this.view = new Cached<>(() -> Views.text(context.value(), 16, cz.solmetro.amber.R.color.list_item_main_text));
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
        // The text is read on every update, so a changed source shows up after the next update.
        view.value().setText(text.asString());
    }

    @Override
    public void clear() {
    }
}
