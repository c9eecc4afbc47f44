/*
 * Lays its controls out one under another in a card that forms a segment of a page. It supplies
 * ContainerControl with the card as the container and with the way each control's view is placed
 * in it.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.utils.ScreenUtils;

/**
 * A card that holds the controls one under another, a segment of a page.
 */
public final class SegmentControl extends ContainerControl {
    private final Value<Context> context;

    public SegmentControl(final Value<Context> context, final Control... controls) {
        super(new IterableOf<>(controls));
        this.context = context;
    }

    @Override
    ViewGroup container() throws Exception {
        final Context context = this.context.value();
        final CardView card = new CardView(context);
        // 8 dp, converted to pixels for the screen density, is used both as the card's outer
        // margin and as the padding inside it.
        final int margin = ScreenUtils.dpToPixels(context, 8);
        final LinearLayout.LayoutParams params = Views.fill();
        params.setMargins(margin, margin, margin, margin);
        card.setLayoutParams(params);
        final LinearLayout content = Views.vertical(context);
        content.setPadding(margin, margin, margin, margin);
        // The card gets a single vertical LinearLayout as its only child, which add relies on.
        card.addView(content);
        return card;
    }

    /**
     * Views go into the card's first child, the vertical layout made in container, each with
     * Views.fill; the card is a frame, so adding to it directly would stack the views on top of
     * one another.
     */
    @Override
    void add(final ViewGroup container, final View view) {
        ((LinearLayout) container.getChildAt(0)).addView(view, Views.fill());
    }
}
