package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.Watchdog;

import java.util.Map;

/**
 * The steps of a guide (a master and its detail): on a large layout all side by side, else only
 * the one the current key selects. The watchdog announces a change of the key.
 */
public final class GuideControl extends SwitchControl {
    private final Value<Context> context;

    public GuideControl(final Value<Context> context, final Watchdog watchdog, final Value<?> current,
                        final Map<?, ? extends Control> controls) {
        super(watchdog, current, controls);
        this.context = context;
    }

    @Override
    ViewGroup container() throws Exception {
        final LinearLayout layout = new LinearLayout(context.value());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        return layout;
    }

    @Override
    void add(final ViewGroup container, final View view) {
        container.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
    }

    @Override
    boolean all() throws Exception {
        return context.value().getResources().getBoolean(R.bool.large_layout);
    }
}
