/*
 * A select column given as raw SQL and rendered unchanged, with no table or alias.
 */
package cz.solmetro.amber.dao.queryclauses;

public class RawColumnClause extends ColumnClause {
    private final String sql;

    public RawColumnClause(String sql) {
        super(sql);
        this.sql = sql;
    }

    @Override
    public String getSql() {
        return sql;
    }
}
