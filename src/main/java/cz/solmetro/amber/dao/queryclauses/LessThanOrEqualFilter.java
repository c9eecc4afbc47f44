/*
 * A ComparisonFilter testing column <= value; a null value drops it.
 */
package cz.solmetro.amber.dao.queryclauses;

public class LessThanOrEqualFilter extends ComparisonFilter {
    public LessThanOrEqualFilter(String column, Object value) {
        super(column, "<=", value);
    }
}
