package cz.solmetro.amber.dao.queryclauses;

/**
 * Sorts a text column by the device's language rules.
 */
public class LocalizedColumnSorting extends SortingClause {
    public LocalizedColumnSorting(String column, SortingDirection direction) {
        super(column + " COLLATE LOCALIZED", direction);
    }
}
