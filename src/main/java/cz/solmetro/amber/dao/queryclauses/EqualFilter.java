/*
 * A ComparisonFilter testing column = value; a null value drops it.
 */
package cz.solmetro.amber.dao.queryclauses;

public class EqualFilter extends ComparisonFilter {
    public EqualFilter(String column, Object value) {
        super(column, "=", value);
    }
}
