/*
 * One term of a select list, rendered as SQL text by toSql.
 */
package cz.solmetro.amber.dao;

public interface ISelectClause {
    String toSql();
}
