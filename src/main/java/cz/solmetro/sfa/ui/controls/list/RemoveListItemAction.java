/*
 * Row action for deleting an entity. Unlike the detail and edit actions, it wraps a
 * DangerousListItemAction, using the cross icon and delete label and passing on the activity, the
 * per-entity state function, and the procedure run for the entity.
 */
package cz.solmetro.sfa.ui.controls.list;

import android.app.Activity;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.controls.list.DangerousListItemAction;
import cz.solmetro.amber.ui.base.controls.list.ListItemControlWrap;
import cz.solmetro.sfa.R;

/**
 * The delete action of a list row.
 */
public final class RemoveListItemAction<ENTITY> extends ListItemControlWrap<ENTITY> {
    public RemoveListItemAction(final Value<? extends Activity> activity, final Function<ENTITY, ControlState> state, final Procedure<ENTITY> action) {
        super(new DangerousListItemAction<>(activity, R.drawable.ic_navigate_cross, R.string.delete, state, action));
    }
}
