/*
 * Static factories for the plain Android views the form controls are built from. text() sets a
 * size in sp and a colour resource, and caption(), title() and field() build on it with fixed
 * sizes, colours, padding or a theme background.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.R;
import cz.solmetro.amber.utils.ScreenUtils;

/**
 * The views the form controls are made of, in the common look.
 */
final class Views {
    /**
     * No instances; only the static helpers are used.
     */
    private Views() {
    }

    static LinearLayout vertical(final Context context) {
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    /**
     * Full width with the height wrapped to the content, for views stacked in a vertical layout.
     */
    static LinearLayout.LayoutParams fill() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A text in the given size (sp) and colour.
     */
    static TextView text(final Context context, final int sp, final int colorId) {
        final TextView view = new TextView(context);
        // COMPLEX_UNIT_SP makes the size follow the user's font scale setting.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(ContextCompat.getColor(context, colorId));
        return view;
    }

    static TextView caption(final Context context) {
        return text(context, 14, R.color.list_item_info_text);
    }

    static TextView title(final Context context) {
        final TextView view = text(context, 20, R.color.list_item_main_text);
        // 16 dp converted to pixels for this screen; the bottom padding is half of it, 8 dp.
        final int padding = ScreenUtils.dpToPixels(context, 16);
        view.setPadding(padding, padding, padding, padding / 2);
        return view;
    }

    /**
     * A text that looks like an edit field.
     */
    static TextView field(final Context context) {
        final TextView view = text(context, 16, R.color.list_item_main_text);
        final TypedValue background = new TypedValue();
        // The theme's edit-text background is applied only if the attribute resolves; otherwise
        // the text keeps its default background.
        if (context.getTheme().resolveAttribute(android.R.attr.editTextBackground, background, true)) {
            view.setBackgroundResource(background.resourceId);
        }
        return view;
    }
}
