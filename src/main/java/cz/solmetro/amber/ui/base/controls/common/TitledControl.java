/*
 * Puts a title TextView above a single child control in a vertical layout and leaves the child's
 * lifecycle to ContainerControl. container() creates the layout and the title view, add() gives
 * the child all the remaining height, and update() builds the view first so the title can be set.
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

/**
 * A page title over the control; the title is read again on each update.
 */
public final class TitledControl extends ContainerControl {
    private final Value<Context> context;
    private final Text title;
    /**
     * Assigned only in container(), so it is null until the view has been built.
     */
    private TextView caption;

    public TitledControl(final Value<Context> context, final Text title, final Control control) {
        super(new IterableOf<>(control));
        this.context = context;
        this.title = title;
    }

    @Override
    ViewGroup container() throws Exception {
        final LinearLayout layout = Views.vertical(context.value());
        caption = Views.title(context.value());
        layout.addView(caption, Views.fill());
        return layout;
    }

    @Override
    void add(final ViewGroup container, final View view) {
        // Zero height with weight 1 lets the child take all the height left under the title.
        container.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    @Override
    public void update() throws Exception {
        // Called before caption is used, since caption is assigned only in container().
        view();
        caption.setText(title.asString());
        super.update();
    }
}
