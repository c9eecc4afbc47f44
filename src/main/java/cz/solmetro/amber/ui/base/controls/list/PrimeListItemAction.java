/*
 * Builds a ListItemAction styled with the prime_list_item_action_selector color and passes the
 * activity, icon, label, state and action through unchanged. The drawable-id constructor turns the
 * resource id into a lazily loaded icon.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.graphics.drawable.Drawable;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ControlState;

import java.util.Objects;

public final class PrimeListItemAction<ENTITY> extends ListItemControlWrap<ENTITY> {
    public PrimeListItemAction(final Value<FragmentActivity> activity, final int drawableId, final int labelId,
        final Function<ENTITY, ControlState> state, final Procedure<ENTITY> action) {
        // The drawable is loaded from the activity each time the icon value is read, and
        // requireNonNull throws if it is missing.
        this(activity, () -> Objects.requireNonNull(activity.value().getDrawable(drawableId)), labelId, state, action);
    }

    public PrimeListItemAction(final Value<FragmentActivity> activity, final Value<Drawable> icon, final int labelId,
        final Function<ENTITY, ControlState> state, final Procedure<ENTITY> action) {
        super(new ListItemAction<>(
            activity,
            icon,
            labelId,
            R.color.prime_list_item_action_selector,
            state,
            action
        ));
    }
}
