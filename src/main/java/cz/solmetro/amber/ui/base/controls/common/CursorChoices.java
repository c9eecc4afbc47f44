/*
 * Reads every row of the cursor into a new list on each call to value. Each choice pairs the row's
 * id, parsed as a UUID or null, with the text the label function returns for that row.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.database.Cursor;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The rows of a cursor as choices: the "id" column (null allowed) with a label made of the row.
 */
final class CursorChoices implements Value<List<ChoiceControl.Choice<UUID>>> {
    private final Value<Cursor> items;
    private final Function<Cursor, String> label;

    CursorChoices(final Value<Cursor> items, final Function<Cursor, String> label) {
        this.items = items;
        this.label = label;
    }

    @Override
    public List<ChoiceControl.Choice<UUID>> value() throws Exception {
        final Cursor cursor = items.value();
        final List<ChoiceControl.Choice<UUID>> choices = new ArrayList<>();
        // The cursor needs an "id" column holding UUID strings or nulls.
        final int id = cursor.getColumnIndex("id");
        // Moving to -1 first rewinds the cursor, so all rows are read even if an earlier pass left
        // it elsewhere. The label function sees the cursor on the current row.
        for (cursor.moveToPosition(-1); cursor.moveToNext(); ) {
            choices.add(new ChoiceControl.Choice<>(cursor.isNull(id) ? null : UUID.fromString(cursor.getString(id)), label.apply(cursor)));
        }
        return choices;
    }
}
