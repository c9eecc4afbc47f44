/*
 * Builds clauses for countries: base clauses, a state match, and a caller-chosen sort that goes
 * last.
 */
package cz.solmetro.amber.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.*;
import cz.solmetro.amber.entities.*;

import java.util.List;
import java.util.UUID;

public class CountryFilter extends DaoFilterBase {
    public EntityState state;
    public SortingClause sorting;

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new ClauseCollection(super.getFilter()),
                new EqualFilter("state", state),
                sorting
        };
    }

    /**
     * Raw SQL order text: position first, then name compared with the LOCALIZED collation, both
     * ascending.
     */
    public static SortingClause getSortByPositionAndName() {
        return new RawSortingClause("position ASC, name COLLATE LOCALIZED ASC");
    }
}
