/*
 * Walks the clause array once at construction and files each clause by type into the lists and
 * fields below, recursing into collections. A TableClauseCollection sets the table that qualifies
 * filter columns for its children, while a plain ClauseCollection keeps the current one. getWhere
 * later renders the collected filters and appends parameter values to the caller's list in the
 * same order as their placeholders.
 */
package cz.solmetro.amber.dao.queryclauses;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Sorts clauses, nested collections included, into the parts of a select.
 */
class ClauseSet {
    final List<String> columns = new ArrayList<>();
    final List<String> joins = new ArrayList<>();
    final List<String> groups = new ArrayList<>();
    final List<String> sortings = new ArrayList<>();
    /**
     * filters and filterTables are parallel: entry i of filterTables qualifies filter i, or is
     * null at the top level.
     */
    final List<FilterClause> filters = new ArrayList<>();
    final List<String> filterTables = new ArrayList<>();
    /**
     * from and limit keep the last FromClause and LimitClause seen; earlier ones are overwritten.
     */
    String from;
    Long limit;

    ClauseSet(IClause[] clauses) {
        add(clauses, null);
    }

    private void add(IClause[] clauses, String table) {
        if (clauses == null) {
            return;
        }
        // Null entries and clauses of any other type match no branch and are ignored.
        for (IClause clause : clauses) {
            if (clause instanceof TableClauseCollection) {
                // Children of a table collection are qualified with its table, replacing any outer
                // table.
                add(((TableClauseCollection) clause).getClauses(), ((TableClauseCollection) clause).getTable());
            } else if (clause instanceof ClauseCollection) {
                add(((ClauseCollection) clause).getClauses(), table);
            } else if (clause instanceof FilterClause) {
                filters.add((FilterClause) clause);
                filterTables.add(table);
            } else if (clause instanceof ColumnClause) {
                columns.add(((ColumnClause) clause).getSql());
            } else if (clause instanceof FromClause) {
                from = ((FromClause) clause).getTable();
            } else if (clause instanceof JoinClause) {
                joins.add(((JoinClause) clause).getSql());
            } else if (clause instanceof GroupByClause) {
                groups.add(((GroupByClause) clause).getSql());
            } else if (clause instanceof SortingClause) {
                sortings.add(((SortingClause) clause).getSql());
            } else if (clause instanceof LimitClause) {
                limit = ((LimitClause) clause).getRows();
            }
        }
    }

    /**
     * The filters joined by AND, or null when none tests anything.
     */
    String getWhere(List<Object> args) {
        List<String> parts = new ArrayList<>();
        // Example: EqualFilter(id, 5) under table p and IsNullFilter(deleted) at the top level
        // give p.id = ? AND deleted IS NULL, with args [5].
        for (int i = 0; i < filters.size(); i++) {
            String sql = filters.get(i).getSql(filterTables.get(i), args);
            // Filters with nothing to test return null and are skipped, so they add no empty AND
            // term.
            if (sql != null) {
                parts.add(sql);
            }
        }
        return parts.isEmpty() ? null : TextUtils.join(" AND ", parts);
    }
}
