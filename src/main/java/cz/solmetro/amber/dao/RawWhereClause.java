/*
 * Holds a condition written as SQL; it counts as defined only when the text is neither null nor
 * empty.
 */
package cz.solmetro.amber.dao;

public class RawWhereClause implements IWhereClause {
    private final String sql;

    public RawWhereClause(String sql) {
        this.sql = sql;
    }

    @Override
    public boolean isDefined() {
        return sql != null && !sql.isEmpty();
    }

    @Override
    public String toSql() {
        return sql;
    }
}
