package cz.solmetro.sfa.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.amber.value.Cached;

/**
 * Dresses the control's view for a detail pane: white background and the standard margin.
 */
public final class OutfitControl extends ControlWrap {
    private final Value<View> view;

    public OutfitControl(final Value<Context> context, final Control control) {
        super(control);
        this.view = new Cached<>(() -> {
            final FrameLayout frame = new FrameLayout(context.value());
            final int margin = (int) (8 * context.value().getResources().getDisplayMetrics().density);
            frame.setPadding(margin, margin, margin, margin);
            frame.setBackgroundColor(ContextCompat.getColor(context.value(), android.R.color.white));
            frame.addView(control.view());
            return frame;
        });
    }

    @Override
    public View view() throws Exception {
        return view.value();
    }
}
