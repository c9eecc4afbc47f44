/*
 * A ComparisonFilter testing column >= value; a null value drops it.
 */
package cz.solmetro.amber.dao.queryclauses;

public class GreaterThanOrEqualFilter extends ComparisonFilter {
    public GreaterThanOrEqualFilter(String column, Object value) {
        super(column, ">=", value);
    }
}
