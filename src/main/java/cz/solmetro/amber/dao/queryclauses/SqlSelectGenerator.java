package cz.solmetro.amber.dao.queryclauses;

import android.text.TextUtils;

/**
 * Writes a SELECT statement from clauses. Its callers run the text as it is, so values are
 * written as escaped literals.
 */
public class SqlSelectGenerator {

    public String getSelect(IClause... clauses) {
        ClauseSet set = new ClauseSet(clauses);
        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(set.columns.isEmpty() ? "*" : TextUtils.join(", ", set.columns));
        sql.append("\nFROM ").append(set.from);
        for (String join : set.joins) {
            sql.append("\n").append(join);
        }
        String where = set.getWhere(null);
        if (where != null) {
            sql.append("\nWHERE ").append(where);
        }
        if (!set.groups.isEmpty()) {
            sql.append("\nGROUP BY ").append(TextUtils.join(", ", set.groups));
        }
        if (!set.sortings.isEmpty()) {
            sql.append("\nORDER BY ").append(TextUtils.join(", ", set.sortings));
        }
        if (set.limit != null) {
            sql.append("\nLIMIT ").append(set.limit);
        }
        return sql.toString();
    }
}
