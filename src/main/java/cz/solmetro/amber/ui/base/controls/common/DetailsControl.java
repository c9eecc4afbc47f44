/*
 * Stacks the given controls in a scrolling page. The ScrollView holds one vertical layout, and add
 * puts each control's view into that layout at fill width, in the given order.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.base.controls.Control;

/**
 * The controls one under another in a scrolling page.
 */
public final class DetailsControl extends ContainerControl {
    private final Value<Context> context;

    public DetailsControl(final Value<Context> context, final Control... controls) {
        super(new IterableOf<>(controls));
        this.context = context;
    }

    @Override
    ViewGroup container() throws Exception {
        final ScrollView scroll = new ScrollView(context.value());
        // A ScrollView takes a single child, so the controls go into this layout and not into the
        // scroll view itself.
        scroll.addView(Views.vertical(context.value()), Views.fill());
        return scroll;
    }

    /**
     * Child 0 is the vertical layout that container() put into the scroll view.
     */
    @Override
    void add(final ViewGroup container, final View view) {
        ((LinearLayout) container.getChildAt(0)).addView(view, Views.fill());
    }
}
