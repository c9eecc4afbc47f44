/*
 * A NullableFilter testing column IS NOT NULL; it is never dropped.
 */
package cz.solmetro.amber.dao.queryclauses;

public class IsNotNullFilter extends NullableFilter {
    public IsNotNullFilter(String column) {
        super(column, false);
    }
}
