package cz.solmetro.amber.dao.queryclauses;

import java.util.List;

/**
 * column IS NULL when isNull is true, else column IS NOT NULL.
 */
public class NullableFilter extends FilterClause {
    private final String column;
    private final boolean isNull;

    public NullableFilter(String column, boolean isNull) {
        this.column = column;
        this.isNull = isNull;
    }

    @Override
    public String getSql(String table, List<Object> args) {
        return column(table, column) + (isNull ? " IS NULL" : " IS NOT NULL");
    }
}
