/*
 * A horizontal row with a date edit control that fills the free width and a clear button after it.
 * The button passes null to change and then calls update, which forwards to the date control so it
 * reads its value again and shows the cleared state. Errors from the button are logged.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;

/**
 * A date field with a button that clears the date (passes null to the change procedure).
 */
public final class CleanableSfaDateEditControl extends ContainerControl {
    private final Value<Context> context;
    private final Procedure<SfaDate> change;

    public CleanableSfaDateEditControl(final Value<Context> context, final Value<SfaDate> value, final Procedure<SfaDate> change) {
        // A singleton list makes ContainerControl call add exactly once, for the date control.
        super(java.util.Collections.singletonList(new SfaDateEditControl(context, value, change)));
        this.context = context;
        this.change = change;
    }

    @Override
    ViewGroup container() throws Exception {
        final LinearLayout layout = new LinearLayout(context.value());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        final ImageButton clean = new ImageButton(context.value());
        clean.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clean.setBackground(null);
        clean.setOnClickListener(v -> {
            try {
                change.execute(null);
                // This is ContainerControl's update, which goes on to the date control. The date
                // only shows as cleared if change stored null where the value is read.
                update();
            } catch (final Exception e) {
                LogMessage.logException(e);
            }
        });
        layout.addView(clean);
        return layout;
    }

    @Override
    void add(final ViewGroup container, final View view) {
        // Index 0 puts the date field before the clear button that container() has already added.
        // Width 0 with weight 1 gives the field all the space the button does not use.
        container.addView(view, 0, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }
}
