/*
 * A CompositeFilter joining its filters with OR, for example (a = ? OR b = ?).
 */
package cz.solmetro.amber.dao.queryclauses;

public class OrFilter extends CompositeFilter {
    public OrFilter(FilterClause... filters) {
        super("OR", filters);
    }
}
