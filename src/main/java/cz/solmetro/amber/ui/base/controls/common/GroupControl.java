/*
 * A vertical layout that starts with the group title as an upper-case caption, followed by each
 * control's view at fill width in the given order. The title is read only once, when the container
 * is built, so a later change to the Text does not show.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.utils.ScreenUtils;

/**
 * A group of controls under a group title.
 */
public final class GroupControl extends ContainerControl {
    private final Value<Context> context;
    private final Text title;

    public GroupControl(final Value<Context> context, final Text title, final Control... controls) {
        super(new IterableOf<>(controls));
        this.context = context;
        this.title = title;
    }

    @Override
    ViewGroup container() throws Exception {
        final LinearLayout group = Views.vertical(context.value());
        final TextView caption = Views.caption(context.value());
        // 16 dp of padding on the top and sides but none below, so the first control follows the
        // title directly.
        final int padding = ScreenUtils.dpToPixels(context.value(), 16);
        caption.setPadding(padding, padding, padding, 0);
        // All caps only changes how the title is displayed. The text set on the caption is the
        // title as given.
        caption.setAllCaps(true);
        caption.setText(title.asString());
        group.addView(caption, Views.fill());
        return group;
    }

    @Override
    void add(final ViewGroup container, final View view) {
        container.addView(view, Views.fill());
    }
}
