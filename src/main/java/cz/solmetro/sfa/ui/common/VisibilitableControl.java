/*
 * Shows or hides the wrapped control's view on each update, depending on a condition.
 */
package cz.solmetro.sfa.ui.common;

import android.content.Context;
import android.view.View;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;

/**
 * The control, shown and updated only while the condition holds.
 */
public final class VisibilitableControl extends ControlWrap {
    private final Control origin;
    private final Value<Boolean> visible;

    public VisibilitableControl(Value<Context> context, Control origin, Value<Boolean> visible) {
        super(origin);
        this.origin = origin;
        this.visible = visible;
    }

    @Override
    public void update() throws Exception {
        // Evaluated again on every update, so the control appears and disappears as the condition
        // changes.
        boolean shown = visible.value();
        // GONE rather than INVISIBLE, so the hidden control takes no room in the layout.
        origin.view().setVisibility(shown ? View.VISIBLE : View.GONE);
        if (shown) {
            // A hidden control is not updated, so it can show stale data until it becomes visible
            // again.
            origin.update();
        }
    }
}
