/*
 * A ComparisonFilter testing column <> value; a null value drops it.
 */
package cz.solmetro.amber.dao.queryclauses;

public class NotEqualFilter extends ComparisonFilter {
    public NotEqualFilter(String column, Object value) {
        super(column, "<>", value);
    }
}
