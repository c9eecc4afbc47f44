/*
 * Wraps another control in a FrameLayout and places an add button over the wrapped view's
 * bottom-right corner. The button and the frame are each built on first use through Cached, from
 * the activity available at that moment. view() returns the frame. update() first updates the
 * wrapped control and then applies the ControlState to the button. A click runs the add procedure,
 * and any exception it throws is logged rather than propagated out of the click listener.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.amber.value.Cached;
import cz.solmetro.amber.widget.WordFloatingActionButton;
import cz.solmetro.sfa.R;

/**
 * The control with an add button over its bottom right corner; the button's state is applied on
 * each update and a click runs the add procedure.
 */
public final class AddNewEntityControl extends ControlWrap {
    private final Control control;
    private final Value<ControlState> state;
    private final Value<FloatingActionButton> button;
    private final Value<View> view;

    /**
     * Supplies a new ControlState.Enabled on every read, so the button stays enabled.
     */
    public AddNewEntityControl(final Value<? extends FragmentActivity> activity, final Control control, final Procedure<Void> add) {
        this(activity, control, ControlState.Enabled::new, add);
    }

    public AddNewEntityControl(final Value<? extends FragmentActivity> activity, final Control control, final Value<ControlState> state,
                               final Procedure<Void> add) {
        super(control);
        this.control = control;
        this.state = state;
        // The fixed id lets code find the button as R.id.btnAddNew.
        this.button = new Cached<>(() -> {
            final FloatingActionButton fab = new WordFloatingActionButton(activity.value(), null);
            fab.setId(R.id.btnAddNew);
            fab.setContentDescription(activity.value().getString(R.string.add));
            fab.setImageResource(android.R.drawable.ic_input_add);
            fab.setOnClickListener(v -> {
                try {
                    add.execute(null);
                } catch (final Exception e) {
                    LogMessage.logException(e);
                }
            });
            return fab;
        });
        this.view = new Cached<>(() -> {
            final FrameLayout frame = new FrameLayout(activity.value());
            frame.addView(control.view());
            // Converts 16 dp to pixels, truncated by the int cast; at density 2.0 the margin is 32
            // px on each side.
            final int margin = (int) (16 * activity.value().getResources().getDisplayMetrics().density);
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
            params.setMargins(margin, margin, margin, margin);
            // Added after the wrapped view, so the frame draws the button on top of it.
            frame.addView(button.value(), params);
            return frame;
        });
    }

    @Override
    public View view() throws Exception {
        return view.value();
    }

    @Override
    public void update() throws Exception {
        // Reading button.value() here builds the button if view() has not yet been called.
        control.update();
        state.value().apply(button.value());
    }
}
