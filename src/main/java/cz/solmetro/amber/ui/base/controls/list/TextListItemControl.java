/*
 * Makes one TextView for a row and, on each bind, writes the entity's text into it. The style
 * picks size and colour once, when the view is created: main text is 16sp in the main colour,
 * while info and long text are 14sp in the info colour. Every style but long text is a single
 * line, cut with an ellipsis at the end.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlId;

/**
 * One text of a row in a given style: main (dark, larger) or info (grey, smaller), single line or
 * long text.
 */
final class TextListItemControl<ENTITY> implements ListItemControl<ENTITY> {
    static final int MAIN = 0;
    static final int INFO = 1;
    static final int LONG = 2;

    /**
     * Per-instance id by which update finds the TextView that view created in the same row.
     */
    private final Value<Integer> id = new ControlId();
    private final Function<ENTITY, String> text;
    private final int style;

    TextListItemControl(final Function<ENTITY, String> text, final int style) {
        this.text = text;
        this.style = style;
    }

    @Override
    public View view(final ViewGroup parent) throws Exception {
        final Context context = parent.getContext();
        final TextView view = new TextView(context);
        view.setId(id.value());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, style == MAIN ? 16 : 14);
        view.setTextColor(ContextCompat.getColor(context, style == MAIN ? R.color.list_item_main_text : R.color.list_item_info_text));
        // Long text is left to wrap over as many lines as it needs.
        if (style != LONG) {
            view.setSingleLine(true);
            view.setEllipsize(android.text.TextUtils.TruncateAt.END);
        }
        return view;
    }

    @Override
    public void update(final View view, final ENTITY entity, final int position) throws Exception {
        final TextView text = view.findViewById(id.value());
        final String value = this.text.apply(entity);
        text.setText(value);
        // Only long text hides itself when null or empty, so the row gives it no space; main and
        // info text stay visible with an empty text.
        if (style == LONG) {
            text.setVisibility(value == null || value.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
