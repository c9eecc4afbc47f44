/*
 * A GROUP BY term in raw SQL; the builder joins all such terms with commas.
 */
package cz.solmetro.amber.dao.queryclauses;

public class GroupByClause implements IClause {
    private final String sql;

    public GroupByClause(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }
}
