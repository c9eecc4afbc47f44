package cz.solmetro.amber.ui.base.controls.text.cursor;

import android.database.Cursor;

import cz.solmetro.amber.Function;

/**
 * An empty text when the column of the row is null, else the text.
 */
public final class NullAlternative implements Function<Cursor, String> {
    private final String column;
    private final Function<Cursor, String> text;

    public NullAlternative(final String column, final Function<Cursor, String> text) {
        this.column = column;
        this.text = text;
    }

    @Override
    public String apply(final Cursor cursor) throws Exception {
        return cursor.isNull(cursor.getColumnIndex(column)) ? "" : text.apply(cursor);
    }
}
