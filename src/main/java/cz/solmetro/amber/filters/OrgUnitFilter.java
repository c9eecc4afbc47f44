/*
 * Selects OrgUnit rows whose id is in the given list and whose state matches, after the base
 * filter's clauses.
 */
package cz.solmetro.amber.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.*;
import cz.solmetro.amber.entities.*;

import java.util.List;
import java.util.UUID;

public class OrgUnitFilter extends DaoFilterBase {
    public List<UUID> ids;
    public EntityState state;

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new ClauseCollection(super.getFilter()),
                new InFilter("id", ids),
                new EqualFilter("state", state)
        };
    }
}
