/*
 * A row limit for a select; ClauseSet keeps the last one, and the builder passes it to ORMLite.
 */
package cz.solmetro.amber.dao.queryclauses;

/**
 * At most this many rows.
 */
public class LimitClause implements IClause {
    private final long rows;

    public LimitClause(long rows) {
        this.rows = rows;
    }

    public long getRows() {
        return rows;
    }
}
