package cz.solmetro.amber.dao.sql;

import android.database.Cursor;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.dao.CursorValue;

/**
 * The first column of the first row of the query as Integer, Long, Double or String; null when
 * there is no row or the value is null.
 */
public final class SingleOutcome<T> implements Outcome<T> {
    private final Text query;
    private final Class<T> type;

    public SingleOutcome(final Text query, final Class<T> type) {
        this.query = query;
        this.type = type;
    }

    @Override
    public T load() throws Exception {
        try (Cursor cursor = new CursorValue(query).value()) {
            if (!cursor.moveToFirst() || cursor.isNull(0)) {
                return null;
            }
            if (type == Integer.class) return type.cast(cursor.getInt(0));
            if (type == Long.class) return type.cast(cursor.getLong(0));
            if (type == Double.class) return type.cast(cursor.getDouble(0));
            return type.cast(cursor.getString(0));
        }
    }
}
