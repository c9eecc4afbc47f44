/*
 * Builds a ListItemAction coloured with the standard-action colour selector, from either a
 * drawable resource id or a ready icon value.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ControlState;

import java.util.Objects;

/**
 * A ListItemAction in the standard action colours.
 */
public final class StandardListItemAction<ENTITY> extends ListItemControlWrap<ENTITY> {
    public StandardListItemAction(final Value<? extends Activity> activity, final int drawableId, final int labelId,
                                  final Function<ENTITY, ControlState> state, final Procedure<ENTITY> action) {
        // The drawable is resolved from the activity when the icon is read, not at construction; a
        // missing drawable fails there with a NullPointerException.
        this(activity, () -> Objects.requireNonNull(activity.value().getDrawable(drawableId)), labelId, state, action);
    }

    public StandardListItemAction(final Value<? extends Activity> activity, final Value<Drawable> icon, final int labelId,
                                  final Function<ENTITY, ControlState> state, final Procedure<ENTITY> action) {
        // Same as DangerousListItemAction apart from the selector, which tints both the label and
        // the icon.
        super(new ListItemAction<>(activity, icon, labelId, R.color.standard_list_item_action_selector, state, action));
    }
}
