/*
 * Offers the nodes of a hierarchy cursor as choices of a ChoiceControl, each name indented by four
 * spaces per level below the top. A first choice with a null value stands for no selection. The
 * selected id and the change procedure go to the ChoiceControl unchanged.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.database.Cursor;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;

import java.util.List;
import java.util.UUID;

/**
 * Selects one node of a hierarchy (columns id, name and hierarchy_path like "/1/4/"), or none;
 * the names are indented by their level.
 */
public final class HierarchySelectEditControl extends ControlWrap {
    public HierarchySelectEditControl(final Value<Context> context, final Value<Cursor> items, final Value<UUID> selected,
                                      final Procedure<UUID> change) {
        // The choices are made by this lambda, so the cursor is only read when the ChoiceControl
        // asks for them, not during construction.
        super(new ChoiceControl<>(context, () -> {
            final List<ChoiceControl.Choice<UUID>> choices = new CursorChoices(items, cursor -> {
                final String path = cursor.getString(cursor.getColumnIndex("hierarchy_path"));
                // split drops trailing empty strings, so "/1/4/" gives "", "1", "4", which is 3
                // parts, minus 2 is level 1; a top node "/1/" gives level 0, and a null path also
                // counts as 0.
                final int level = path == null ? 0 : Math.max(0, path.split("/").length - 2);
                // The string of level NUL characters has each one replaced by four spaces, so
                // level 2 puts eight spaces before the name.
                return new String(new char[level]).replace("\0", "    ") + cursor.getString(cursor.getColumnIndex("name"));
            }).value();
            // The none choice is put at index 0, so it is listed before all nodes.
            choices.add(0, new ChoiceControl.Choice<>(null, context.value().getString(R.string.no_selection)));
            return choices;
        }, selected, change));
    }
}
