/*
 * getSql returns the text unchanged, so the ASC given to the base class is never appended.
 */
package cz.solmetro.amber.dao.queryclauses;

/**
 * An ORDER BY written as SQL.
 */
public class RawSortingClause extends SortingClause {
    private final String sql;

    public RawSortingClause(String sql) {
        super(sql, SortingDirection.ASC);
        this.sql = sql;
    }

    @Override
    public String getSql() {
        return sql;
    }
}
