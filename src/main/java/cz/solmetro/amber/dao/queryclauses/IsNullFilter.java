/*
 * A NullableFilter testing column IS NULL; it is never dropped.
 */
package cz.solmetro.amber.dao.queryclauses;

public class IsNullFilter extends NullableFilter {
    public IsNullFilter(String column) {
        super(column, true);
    }
}
