/*
 * Holds one select-list column; getSql renders it with its optional table and alias, and getColumn
 * gives the bare name.
 */
package cz.solmetro.amber.dao.queryclauses;

/**
 * A selected column, optionally of a table and under an alias.
 */
public class ColumnClause implements IClause {
    private final String table;
    private final String column;
    private final String alias;

    public ColumnClause(String column) {
        this(null, column, null);
    }

    public ColumnClause(String table, String column, String alias) {
        this.table = table;
        this.column = column;
        this.alias = alias;
    }

    public String getColumn() {
        return column;
    }

    public String getSql() {
        // Example: table p, column name and alias n give p.name AS n; the column name alone gives
        // name.
        return (table == null ? "" : table + ".") + column + (alias == null ? "" : " AS " + alias);
    }
}
