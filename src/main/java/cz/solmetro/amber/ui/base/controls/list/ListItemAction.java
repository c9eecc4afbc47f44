/*
 * One button of a row's action bar. view() builds a TextView with the label, a tinted icon above
 * it and a click listener. update() stores the row's entity and position in the button's tag and
 * applies the entity's ControlState. A click reads the tag back through RowEntity.of and passes
 * the entity to the action, so a recycled view acts on the row last bound to it; exceptions from
 * the action are logged, not thrown.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlId;
import cz.solmetro.amber.utils.ScreenUtils;

/**
 * A button of a row's action bar: an icon over a label, coloured by a colour selector, in the
 * state the row's entity gives; a click runs the action with that entity.
 */
final class ListItemAction<ENTITY> implements ListItemControl<ENTITY> {
    /**
     * Id of the button, used by update() to find it inside the row view it is passed.
     */
    private final Value<Integer> id = new ControlId();
    private final Value<? extends Activity> activity;
    private final Value<Drawable> icon;
    private final int labelId;
    /**
     * Colour state list resource used to tint both the label and the icon.
     */
    private final int colorId;
    private final Function<ENTITY, ControlState> state;
    private final Procedure<ENTITY> action;

    ListItemAction(final Value<? extends Activity> activity, final Value<Drawable> icon, final int labelId, final int colorId,
                   final Function<ENTITY, ControlState> state, final Procedure<ENTITY> action) {
        this.activity = activity;
        this.icon = icon;
        this.labelId = labelId;
        this.colorId = colorId;
        this.state = state;
        this.action = action;
    }

    @Override
    public View view(final ViewGroup parent) throws Exception {
        final TextView view = new TextView(activity.value());
        view.setId(id.value());
        view.setText(labelId);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        view.setGravity(Gravity.CENTER);
        final int padding = ScreenUtils.dpToPixels(activity.value(), 8);
        view.setPadding(padding, padding, padding, padding);
        view.setTextColor(ContextCompat.getColorStateList(activity.value(), colorId));
        // mutate() keeps the tint from changing other users of the same drawable resource.
        final Drawable drawable = icon.value().mutate();
        drawable.setTintList(ContextCompat.getColorStateList(activity.value(), colorId));
        // Places the icon above the text at its intrinsic size.
        view.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        // The listener reads the entity from the tag at click time instead of capturing one, so it
        // stays correct after the view is rebound.
        view.setOnClickListener(v -> {
            try {
                action.execute(RowEntity.of(v));
            } catch (final Exception e) {
                // A failing action is logged, and the exception does not leave the click handler.
                LogMessage.logException(e);
            }
        });
        return view;
    }

    @Override
    public void update(final View view, final ENTITY entity, final int position) throws Exception {
        final View button = view.findViewById(id.value());
        // The position is kept so that a cursor entity can be moved back to this row on click.
        button.setTag(new RowEntity<>(entity, position));
        // The state returned for this entity is applied to the button again on each update.
        state.apply(entity).apply(button);
    }
}
