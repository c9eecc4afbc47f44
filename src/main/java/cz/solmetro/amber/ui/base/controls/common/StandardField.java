/*
 * Pairs a caption TextView, set from a string resource, with a control whose view is the field's
 * value. On update the state value is applied to the control's view, and the caption takes the
 * same visibility. The control is then updated only when its view is not GONE. Init and clear go
 * straight to the control.
 */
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
 * A field with a caption from a string resource and a control (or a text) as its value, shown
 * in the state the value gives (enabled by default); the caption follows the value's visibility.
 */
public final class StandardField implements Field {
    private final Control control;
    private final Value<ControlState> state;
    /**
     * Cached, so the field keeps one caption view, with its text set once from captionId.
     */
    private final Value<TextView> caption;

    public StandardField(final Value<Context> context, final int captionId, final Text text) {
        // A plain text is shown through a TextValueControl; the other text constructor does the
        // same with a given state.
        this(context, captionId, new TextValueControl(context, text));
    }

    public StandardField(final Value<Context> context, final int captionId, final Text text, final Value<ControlState> state) {
        this(context, captionId, new TextValueControl(context, text), state);
    }

    public StandardField(final Value<Context> context, final int captionId, final Control control) {
        // Without a state value, update applies a new ControlState.Enabled each time.
        this(context, captionId, control, ControlState.Enabled::new);
    }

    public StandardField(final Value<Context> context, final int captionId, final Control control, final Value<ControlState> state) {
        this.control = control;
        this.state = state;
        this.caption = new Cached<>(() -> {
            final TextView view = Views.caption(context.value());
            view.setText(captionId);
            return view;
        });
    }

    @Override
    public void init() throws Exception {
        control.init();
    }

    @Override
    public View caption() throws Exception {
        return caption.value();
    }

    @Override
    public View value() throws Exception {
        return control.view();
    }

    @Override
    public void update() throws Exception {
        // The state is applied before visibility is read, so the caption copy and the GONE check
        // see the view as the state left it.
        final ControlState state = this.state.value();
        state.apply(control.view());
        caption.value().setVisibility(control.view().getVisibility());
        // Only GONE skips the update; an INVISIBLE control is still updated, and its caption is
        // made INVISIBLE with it.
        if (control.view().getVisibility() != View.GONE) {
            control.update();
        }
    }

    @Override
    public void clear() throws Exception {
        control.clear();
    }
}
