package cz.solmetro.amber.dao.sql;

import android.database.Cursor;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.dao.DbAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Every row of the query (current tenant), each made into an item by the mapping.
 */
public final class ListOutcome<T> implements Outcome<List<T>> {
    private final Text sql;
    private final Function<Cursor, T> row;

    public ListOutcome(Text sql, Function<Cursor, T> row) {
        this.sql = sql;
        this.row = row;
    }

    @Override
    public List<T> load() throws Exception {
        List<T> items = new ArrayList<>();
        try (Cursor cursor = DbAdapter.getInstance().getDb().getCursor(sql.asString(), StatementBuilder.StatementType.SELECT)) {
            // From the first row: a statement's cursor already stands on it.
            for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
                items.add(row.apply(cursor));
            }
        }
        return items;
    }
}
