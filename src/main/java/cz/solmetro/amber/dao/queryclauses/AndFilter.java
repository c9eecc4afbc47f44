/*
 * A CompositeFilter joining its filters with AND, for example (a = ? AND b = ?).
 */
package cz.solmetro.amber.dao.queryclauses;

public class AndFilter extends CompositeFilter {
    public AndFilter(FilterClause... filters) {
        super("AND", filters);
    }
}
