package cz.solmetro.amber.dao.queryclauses;

import java.util.List;

/**
 * A condition written as SQL, used as it is.
 */
public class RawFilter extends FilterClause {
    private final String sql;

    public RawFilter(String sql) {
        this.sql = sql;
    }

    @Override
    public String getSql(String table, List<Object> args) {
        return sql;
    }
}
