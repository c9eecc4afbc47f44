/*
 * Builds, once through Cached, a vertical layout with padding on both sides. For each field in the
 * given order it adds the caption view and then the value view. init, update and clear go to every
 * field in that same order.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.value.Cached;

/**
 * Editable fields one under another, each caption above its value, so the value has the whole
 * width.
 */
public final class EditableFieldsControl implements Control {
    private final Field[] fields;
    private final Value<LinearLayout> view;

    public EditableFieldsControl(final Value<Context> context, final Field... fields) {
        this.fields = fields;
        this.view = new Cached<>(() -> {
            final LinearLayout view = Views.vertical(context.value());
            // 8 dp converted to pixels for the screen's density. The same number is used for the
            // side padding and for the gap above each caption.
            final int padding = ScreenUtils.dpToPixels(context.value(), 8);
            view.setPadding(padding, 0, padding, 0);
            for (final Field field : this.fields) {
                final LinearLayout.LayoutParams caption = Views.fill();
                // Only the caption gets a top margin, so every caption, the first one included,
                // sits 8 dp below what comes before it, while a caption and its value stay
                // together.
                caption.topMargin = padding;
                view.addView(field.caption(), caption);
                // The value view is added directly after its caption and takes the full width.
                view.addView(field.value(), Views.fill());
            }
            return view;
        });
    }

    @Override
    public void init() throws Exception {
        for (final Field field : fields) {
            field.init();
        }
    }

    @Override
    public View view() throws Exception {
        return view.value();
    }

    @Override
    public void update() throws Exception {
        for (final Field field : fields) {
            field.update();
        }
    }

    @Override
    public void clear() throws Exception {
        for (final Field field : fields) {
            field.clear();
        }
    }
}
