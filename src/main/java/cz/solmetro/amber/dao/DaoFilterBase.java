package cz.solmetro.amber.dao;

import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LimitClause;

/**
 * Base of the entity filters: the row limit, 0 for none.
 */
public abstract class DaoFilterBase implements IDaoFilter {
    public long limitRows;

    @Override
    public IClause[] getFilter() {
        return new IClause[]{limitRows > 0 ? new LimitClause(limitRows) : null};
    }
}
