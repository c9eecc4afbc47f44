package cz.solmetro.amber.dao.sql;

/**
 * The result of a query, read from the database on each load.
 */
public interface Outcome<T> {
    T load() throws Exception;
}
