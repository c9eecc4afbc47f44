/*
 * Builds one condition as text, with the value written as an escaped literal by SqlValue.literal.
 * IN and NOT IN take an Iterable whose items are each rendered the same way. The getters expose
 * the column, operator and value separately for code that binds them itself.
 */
package cz.solmetro.amber.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * table.column operator value. A null value leaves the clause undefined. Its text holds the value
 * as an escaped literal; SfaDao hands column and value to ORMLite instead.
 */
public class WhereClause implements IWhereClause {
    /**
     * Each constant carries the SQL text written between the column and the value.
     */
    public enum Operator {
        EQUAL("="),
        NOT_EQUAL("<>"),
        LESS("<"),
        LESS_OR_EQUAL("<="),
        GREATER(">"),
        GREATER_OR_EQUAL(">="),
        LIKE("LIKE"),
        IN("IN"),
        NOT_IN("NOT IN");

        private final String sql;

        Operator(String sql) {
            this.sql = sql;
        }
    }

    private final String tableName;
    private final String columnName;
    private final Operator operator;
    private final Object value;

    public WhereClause(String tableName, String columnName, Operator operator, Object value) {
        this.tableName = tableName;
        this.columnName = columnName;
        this.operator = operator;
        this.value = value;
    }

    public WhereClause(String tableName, String columnName, Operator operator, Object value, Class<?> classOfValue) {
        this(tableName, columnName, operator, value);
    }

    public String getColumnName() {
        return columnName;
    }

    public Operator getOperator() {
        return operator;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean isDefined() {
        // Only a null value makes the clause undefined; an empty list or an empty string still
        // counts as defined.
        return value != null;
    }

    @Override
    public String toSql() {
        // Without a table name the bare column is used.
        String column = tableName == null ? columnName : tableName + "." + columnName;
        // Any Iterable value becomes a parenthesized list whatever the operator; for example,
        // column id with IN and [1, 2] gives id IN (1, 2).
        if (value instanceof Iterable) {
            List<String> items = new ArrayList<>();
            for (Object item : (Iterable<?>) value) {
                items.add(SqlValue.literal(item));
            }
            return column + " " + operator.sql + " (" + android.text.TextUtils.join(", ", items) + ")";
        }
        // Example: table p, column name, EQUAL and the value it's give p.name = 'it''s', since the
        // quote is doubled by escaping.
        return column + " " + operator.sql + " " + SqlValue.literal(value);
    }
}
