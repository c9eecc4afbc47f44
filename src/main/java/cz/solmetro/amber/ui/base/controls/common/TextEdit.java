/*
 * Binds an EditText to a value through format and parse. Update writes the formatted value into
 * the field, and each text change is parsed and handed to change. The updating flag links the two,
 * so update's own setText is not sent back through change. The edit view is built once, on first
 * request; init and clear do nothing.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;

/**
 * An edit field for a value: each change of the text that parses is passed to the change
 * procedure, a text that does not parse is marked as an error. Update does not touch the field
 * while the user edits it.
 */
final class TextEdit<T> implements Control {
    private final Value<T> value;
    private final Function<T, String> format;
    private final Value<EditText> view;
    /**
     * True only while update sets the text; the text watcher reads it.
     */
    private boolean updating;

    TextEdit(final Value<Context> context, final Value<T> value, final Function<T, String> format, final Function<String, T> parse,
             final int inputType, final Procedure<T> change) {
        this.value = value;
        this.format = format;
        this.view = new Cached<>(() -> {
            final EditText edit = new EditText(context.value());
            edit.setInputType(inputType);
            edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                }

                @Override
                public void afterTextChanged(final Editable s) {
                    // Text set by update is a copy of the value, so passing it to change would
                    // only echo the value back.
                    if (updating) {
                        return;
                    }
                    final T parsed;
                    try {
                        // If parse throws, the field shows the format error message, change is not
                        // called and the value stays as it was.
                        parsed = parse.apply(s.toString());
                    } catch (final Exception e) {
                        edit.setError(edit.getContext().getString(R.string.number_format_error));
                        return;
                    }
                    try {
                        // A failure in change is logged, not shown on the field; the text stays as
                        // typed.
                        change.execute(parsed);
                    } catch (final Exception e) {
                        LogMessage.logException(e);
                    }
                }
            });
            return edit;
        });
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
        final EditText edit = view.value();
        final String text = format.apply(value.value());
        // An unfocused field is also left alone when its text already equals the formatted value;
        // an integer field showing "007" with value 7 formats to "7", so it is rewritten to "7".
        if (!edit.hasFocus() && !text.equals(edit.getText().toString())) {
            // setText calls the text watcher before it returns, so the flag has to be raised
            // during that call and lowered right after it.
            updating = true;
            edit.setText(text);
            updating = false;
        }
    }

    @Override
    public void clear() {
    }
}
