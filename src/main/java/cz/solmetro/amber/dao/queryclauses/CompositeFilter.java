/*
 * Base of AndFilter and OrFilter; it renders every child with the same table and the same args
 * list.
 */
package cz.solmetro.amber.dao.queryclauses;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the filters that test something by an operator; null filters are left out.
 */
public abstract class CompositeFilter extends FilterClause {
    private final String operator;
    private final FilterClause[] filters;

    protected CompositeFilter(String operator, FilterClause... filters) {
        this.operator = operator;
        this.filters = filters;
    }

    @Override
    public String getSql(String table, List<Object> args) {
        List<String> parts = new ArrayList<>();
        for (FilterClause filter : filters) {
            // Null children and children that return null are skipped; if all are skipped the
            // composite returns null, so its parent drops it too.
            String sql = filter == null ? null : filter.getSql(table, args);
            if (sql != null) {
                parts.add(sql);
            }
        }
        // The parentheses keep precedence when nested; for example, OrFilter(a, AndFilter(b, c))
        // gives (a OR (b AND c)).
        return parts.isEmpty() ? null : "(" + android.text.TextUtils.join(" " + operator + " ", parts) + ")";
    }
}
