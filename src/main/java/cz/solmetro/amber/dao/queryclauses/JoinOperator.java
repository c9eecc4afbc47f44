/*
 * Join kinds; the name of each constant is written as the SQL keyword.
 */
package cz.solmetro.amber.dao.queryclauses;

public enum JoinOperator {
    INNER,
    LEFT
}
