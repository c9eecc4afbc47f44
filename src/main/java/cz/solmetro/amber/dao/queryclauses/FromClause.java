/*
 * Names the table of a select; ClauseSet keeps only the last one given.
 */
package cz.solmetro.amber.dao.queryclauses;

public class FromClause implements IClause {
    private final String table;

    public FromClause(String table) {
        this.table = table;
    }

    public String getTable() {
        return table;
    }
}
