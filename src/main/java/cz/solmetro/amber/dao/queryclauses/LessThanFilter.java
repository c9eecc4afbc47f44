/*
 * A ComparisonFilter testing column < value; a null value drops it.
 */
package cz.solmetro.amber.dao.queryclauses;

public class LessThanFilter extends ComparisonFilter {
    public LessThanFilter(String column, Object value) {
        super(column, "<", value);
    }
}
