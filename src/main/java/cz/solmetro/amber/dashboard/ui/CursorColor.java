/*
 * Maps the current cursor row to a colour integer, taken from a text column or else from a
 * fallback computed each time it is used.
 */
package cz.solmetro.amber.dashboard.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;

/**
 * The colour ("#RRGGBB") in a cursor column. A missing column or NULL gives the default colour.
 */
public final class CursorColor implements Function<Cursor, Integer> {

    private final String column;
    private final Value<Integer> fallback;

    public CursorColor(final String column, final String fallback) {
        // The fallback string is parsed only when a row needs it, so a malformed one throws inside
        // apply rather than here.
        this(column, () -> Color.parseColor(fallback));
    }

    public CursorColor(final Value<Context> context, final String column, final int fallback) {
        // Resolves the colour resource id against the context on each use of the fallback.
        this(column, () -> ContextCompat.getColor(context.value(), fallback));
    }

    private CursorColor(final String column, final Value<Integer> fallback) {
        this.column = column;
        this.fallback = fallback;
    }

    @Override
    public Integer apply(final Cursor cursor) throws Exception {
        final int index = cursor.getColumnIndex(this.column);
        // getColumnIndex gives -1 for an absent column. A present value must be parseable by
        // Color.parseColor; for example, "#FF0000" gives opaque red, and anything else throws.
        return index == -1 || cursor.isNull(index) ? this.fallback.value() : Color.parseColor(cursor.getString(index));
    }
}
