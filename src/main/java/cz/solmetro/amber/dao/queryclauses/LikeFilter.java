package cz.solmetro.amber.dao.queryclauses;

import java.util.List;

/**
 * column LIKE pattern, the pattern made from the value by a format: by default it matches the
 * value anywhere, "%s%%" matches it at the start.
 */
public class LikeFilter extends FilterClause {
    private final String column;
    private final String value;
    private final String format;

    public LikeFilter(String column, String value) {
        this(column, value, "%%%s%%");
    }

    public LikeFilter(String column, String value, String format) {
        this.column = column;
        this.value = value;
        this.format = format;
    }

    @Override
    public String getSql(String table, List<Object> args) {
        return value == null ? null : column(table, column) + " LIKE " + value(String.format(format, value), args);
    }
}
