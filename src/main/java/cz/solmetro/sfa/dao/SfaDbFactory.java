/*
 * Builds a new SfaDb for the given tenant on each call, as the tenant database factory.
 */
package cz.solmetro.sfa.dao;

import cz.solmetro.amber.dao.Db;
import cz.solmetro.amber.dao.IDbFactory;
import cz.solmetro.amber.dao.ITenant;

public class SfaDbFactory implements IDbFactory {
    @Override
    public Db newDatabase(ITenant tenant) {
        return new SfaDb(tenant);
    }
}
