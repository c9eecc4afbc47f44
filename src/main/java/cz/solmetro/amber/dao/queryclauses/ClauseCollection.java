/*
 * ClauseSet flattens these recursively and keeps the enclosing table for their filters, so
 * collections may nest to any depth.
 */
package cz.solmetro.amber.dao.queryclauses;

/**
 * Several clauses handed on as one.
 */
public class ClauseCollection implements IClause {
    private final IClause[] clauses;

    public ClauseCollection(IClause... clauses) {
        this.clauses = clauses;
    }

    public IClause[] getClauses() {
        return clauses;
    }
}
