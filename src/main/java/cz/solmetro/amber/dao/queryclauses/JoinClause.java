/*
 * Holds a JOIN as ready SQL text for ClauseSet to collect. Example: LEFT, table c, column id,
 * otherTable o and otherColumn customer give LEFT JOIN c ON c.id = o.customer.
 */
package cz.solmetro.amber.dao.queryclauses;

/**
 * operator JOIN table ON table.column = otherTable.otherColumn
 */
public class JoinClause implements IClause {
    private final String sql;

    public JoinClause(JoinOperator operator, String table, String column, String otherTable, String otherColumn) {
        this.sql = operator.name() + " JOIN " + table + " ON " + table + "." + column + " = " + otherTable + "." + otherColumn;
    }

    protected JoinClause(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }
}
