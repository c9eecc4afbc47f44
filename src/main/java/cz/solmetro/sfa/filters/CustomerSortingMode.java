/*
 * Maps each sort mode to a column and produces two forms of the same ascending, localized order: a
 * SortingClause for built queries and raw ORDER BY text for hand-written SQL.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;

/**
 * The order of the customer list.
 */
public enum CustomerSortingMode {
    NAME("name");

    private final String column;

    CustomerSortingMode(String column) {
        this.column = column;
    }

    public SortingClause getClause() {
        return new LocalizedColumnSorting(column, SortingDirection.ASC);
    }

    /**
     * The text is qualified with tblCustomer; for NAME it is "tblCustomer.name COLLATE LOCALIZED
     * ASC".
     */
    public String getRawOrderBy() {
        return "tblCustomer." + column + " COLLATE LOCALIZED ASC";
    }
}
