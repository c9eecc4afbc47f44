/*
 * Renders an IN list with one placeholder or literal per element, in iteration order.
 */
package cz.solmetro.amber.dao.queryclauses;

import java.util.ArrayList;
import java.util.List;

/**
 * column IN (values). An empty list matches no row; a null list tests nothing.
 */
public class InFilter extends FilterClause {
    private final String column;
    private final Iterable<?> values;

    public InFilter(String column, Iterable<?> values) {
        this.column = column;
        this.values = values;
    }

    @Override
    public String getSql(String table, List<Object> args) {
        if (values == null) {
            return null;
        }
        List<String> parts = new ArrayList<>();
        for (Object v : values) {
            parts.add(value(v, args));
        }
        // Example: values [1, 2, 3] with table t and column id give t.id IN (?, ?, ?) and args 1,
        // 2, 3; an empty list gives 0 = 1, which matches no row.
        return parts.isEmpty() ? "0 = 1" : column(table, column) + " IN (" + android.text.TextUtils.join(", ", parts) + ")";
    }
}
