/*
 * Two sort directions; isAscending is true only for ASC.
 */
package cz.solmetro.amber.dao.queryclauses;

public enum SortingDirection {
    ASC,
    DESC;

    public boolean isAscending() {
        return this == ASC;
    }
}
