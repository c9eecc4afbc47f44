package cz.solmetro.amber.dao;

import android.database.Cursor;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;

/**
 * A cursor over the rows of the query on the current tenant database; the caller closes it.
 */
public final class CursorValue implements Value<Cursor> {
    private final Text query;

    public CursorValue(final Text query) {
        this.query = query;
    }

    @Override
    public Cursor value() throws Exception {
        return DbAdapter.getInstance().getDb().getCursor(query.asString(), StatementBuilder.StatementType.SELECT);
    }
}
