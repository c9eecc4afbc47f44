package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;

/**
 * Shows a text as an edit field, enabled or not by the state; the editing itself is done
 * elsewhere (a tap on the surrounding control opens an editor).
 */
public final class EditableTextValueControl implements Control {
    private final Text text;
    private final Value<ControlState> state;
    private final Value<TextView> view;

    public EditableTextValueControl(final Value<Context> context, final Text text, final Value<ControlState> state) {
        this.text = text;
        this.state = state;
        this.view = new Cached<>(() -> Views.field(context.value()));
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
        view.value().setText(text.asString());
        state.value().apply(view.value());
    }

    @Override
    public void clear() {
    }
}
