package cz.solmetro.amber.dao;

/**
 * A condition of a SelectCommand; one that is not defined is left out.
 */
public interface IWhereClause {
    boolean isDefined();

    String toSql();
}
