package cz.solmetro.sfa.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.amber.value.Cached;

/**
 * Frames one page of a row on a large layout: a margin of 4 dp.
 */
public final class InnerBorderControl extends ControlWrap {
    private final Value<View> view;

    public InnerBorderControl(final Value<Context> context, final Control control) {
        super(control);
        this.view = new Cached<>(() -> {
            final FrameLayout frame = new FrameLayout(context.value());
            final int margin = (int) (4 * context.value().getResources().getDisplayMetrics().density);
            frame.setPadding(margin, margin, margin, margin);
            frame.addView(control.view());
            return frame;
        });
    }

    @Override
    public View view() throws Exception {
        return view.value();
    }
}
