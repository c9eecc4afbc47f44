/*
 * Row action for opening an entity's detail. It wraps a StandardListItemAction with the
 * information icon and the detail label, passing on the activity, the function giving each
 * entity's control state, and the procedure run for that entity.
 */
package cz.solmetro.sfa.ui.controls.list;

import android.app.Activity;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.controls.list.ListItemControlWrap;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemAction;
import cz.solmetro.sfa.R;

/**
 * The detail action of a list row.
 */
public final class DetailListItemAction<ENTITY> extends ListItemControlWrap<ENTITY> {
    public DetailListItemAction(final Value<? extends Activity> activity, final Function<ENTITY, ControlState> state, final Procedure<ENTITY> action) {
        super(new StandardListItemAction<>(activity, R.drawable.ic_information_no_circle, R.string.detail, state, action));
    }
}
