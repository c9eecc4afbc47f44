package cz.solmetro.amber.dao.queryclauses;

/**
 * Clauses whose columns belong to the given table of a joined select.
 */
public class TableClauseCollection extends ClauseCollection {
    private final String table;

    public TableClauseCollection(String table, IClause... clauses) {
        super(clauses);
        this.table = table;
    }

    public String getTable() {
        return table;
    }
}
