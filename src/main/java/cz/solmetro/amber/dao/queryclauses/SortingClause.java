/*
 * Renders the column followed by the direction name, for example name ASC; the builder joins all
 * terms with commas into one ORDER BY.
 */
package cz.solmetro.amber.dao.queryclauses;

/**
 * One ORDER BY term.
 */
public class SortingClause implements IClause {
    private final String column;
    private final SortingDirection direction;

    public SortingClause(String column, SortingDirection direction) {
        this.column = column;
        this.direction = direction;
    }

    public String getSql() {
        return column + " " + direction.name();
    }
}
