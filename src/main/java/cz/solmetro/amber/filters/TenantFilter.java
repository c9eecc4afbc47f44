/*
 * Selects tenants by state, after the base filter's clauses, which come first as one wrapped
 * collection.
 */
package cz.solmetro.amber.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.*;
import cz.solmetro.amber.entities.*;

import java.util.List;
import java.util.UUID;

public class TenantFilter extends DaoFilterBase {
    public EntityState state;

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new ClauseCollection(super.getFilter()),
                new EqualFilter("state", state)
        };
    }
}
