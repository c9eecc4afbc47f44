package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.database.Cursor;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;

import java.util.UUID;

/**
 * Selects one row of a cursor (columns id and name, or a label made of the row) by its id.
 */
public final class SelectEditControl extends ControlWrap {
    public SelectEditControl(final Value<Context> context, final Value<Cursor> items, final Value<UUID> selected,
                             final Procedure<UUID> change) {
        this(context, items, cursor -> cursor.getString(cursor.getColumnIndex("name")), selected, change);
    }

    public SelectEditControl(final Value<Context> context, final Value<Cursor> items, final Function<Cursor, String> label,
                             final Value<UUID> selected, final Procedure<UUID> change) {
        super(new ChoiceControl<>(context, new CursorChoices(items, label), selected, change));
    }
}
