/*
 * A factory whose newDatabase returns a new Db for the tenant it is given.
 */
package cz.solmetro.amber.dao;

public interface IDbFactory {
    Db newDatabase(ITenant tenant);
}
