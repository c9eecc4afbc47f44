/*
 * Adds no conditions of its own: the result is only the base filter's clauses, wrapped as one
 * collection.
 */
package cz.solmetro.amber.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.*;
import cz.solmetro.amber.entities.*;

import java.util.List;
import java.util.UUID;

public class LogMessageFilter extends DaoFilterBase {
    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new ClauseCollection(super.getFilter())
        };
    }
}
