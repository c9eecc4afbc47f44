/*
 * Builds a screen as a vertical layout with a toolbar showing the title, followed by the view of
 * the single wrapped control. ContainerControl calls container() first and then add() for the
 * control, so the toolbar always comes first. Calls to init, update and clear go through to the
 * wrapped control.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.base.controls.Control;

/**
 * A screen: an app bar with the title over the control.
 */
public final class AppBarControl extends ContainerControl {
    private final Value<Context> context;
    private final int titleId;

    public AppBarControl(final Value<Context> context, final int titleId, final Control control) {
        super(new IterableOf<>(control));
        this.context = context;
        this.titleId = titleId;
    }

    @Override
    ViewGroup container() throws Exception {
        final LinearLayout layout = Views.vertical(context.value());
        final Toolbar toolbar = new Toolbar(context.value());
        // titleId is a string resource id, which the toolbar resolves itself.
        toolbar.setTitle(titleId);
        toolbar.setTitleTextColor(ContextCompat.getColor(context.value(), R.color.app_bar_text));
        toolbar.setBackgroundColor(ContextCompat.getColor(context.value(), R.color.app_bar));
        layout.addView(toolbar, Views.fill());
        return layout;
    }

    @Override
    void add(final ViewGroup container, final View view) {
        // A height of 0 with weight 1 makes the control take all the height left under the
        // toolbar, rather than only its content height.
        container.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }
}
