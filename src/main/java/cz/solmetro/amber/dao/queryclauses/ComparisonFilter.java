/*
 * Base of the binary comparison filters; each subclass only supplies the operator text.
 */
package cz.solmetro.amber.dao.queryclauses;

import java.util.List;

/**
 * Compares a column with a value by an operator.
 */
public abstract class ComparisonFilter extends FilterClause {
    private final String column;
    private final String operator;
    private final Object value;

    protected ComparisonFilter(String column, String operator, Object value) {
        this.column = column;
        this.operator = operator;
        this.value = value;
    }

    @Override
    public String getSql(String table, List<Object> args) {
        // A null value drops the filter; otherwise table p, column qty, operator > and value 3
        // give p.qty > ? and append 3 to args.
        return value == null ? null : column(table, column) + " " + operator + " " + value(value, args);
    }
}
