/*
 * A ComparisonFilter testing column > value; a null value drops it.
 */
package cz.solmetro.amber.dao.queryclauses;

public class GreaterThanFilter extends ComparisonFilter {
    public GreaterThanFilter(String column, Object value) {
        super(column, ">", value);
    }
}
