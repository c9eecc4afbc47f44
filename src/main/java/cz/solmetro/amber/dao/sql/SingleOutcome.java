package cz.solmetro.amber.dao.sql;

import android.database.Cursor;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.dao.DbAdapter;

/**
 * The first column of the first row of the query (current tenant), as the type; null when there
 * is no row or the value is NULL.
 */
public final class SingleOutcome<T> implements Outcome<T> {
    private final Text sql;
    private final Class<T> type;

    public SingleOutcome(Text sql, Class<T> type) {
        this.sql = sql;
        this.type = type;
    }

    @Override
    public T load() throws Exception {
        try (Cursor cursor = DbAdapter.getInstance().getDb().getCursor(sql.asString(), StatementBuilder.StatementType.SELECT)) {
            if (!cursor.moveToFirst() || cursor.isNull(0)) {
                return null;
            }
            Object value;
            if (type == Integer.class) {
                value = cursor.getInt(0);
            } else if (type == Long.class) {
                value = cursor.getLong(0);
            } else if (type == Double.class) {
                value = cursor.getDouble(0);
            } else if (type == String.class) {
                value = cursor.getString(0);
            } else {
                throw new IllegalArgumentException("Unsupported type " + type.getName());
            }
            return type.cast(value);
        }
    }
}
