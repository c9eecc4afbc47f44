package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.Watchdog;

import java.util.Map;

/**
 * Shows the one control that the current key selects; the others are hidden and not updated. The
 * watchdog announces a change of the key.
 */
public final class OneOfManyControl extends SwitchControl {
    private final Value<Context> context;

    public OneOfManyControl(final Value<Context> context, final Watchdog watchdog, final Value<?> current,
                            final Map<?, ? extends Control> controls) {
        super(watchdog, current, controls);
        this.context = context;
    }

    @Override
    ViewGroup container() throws Exception {
        return new FrameLayout(context.value());
    }

    @Override
    void add(final ViewGroup container, final View view) {
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    boolean all() {
        return false;
    }
}
