/*
 * Supplies, through getFilter, the clause array that an ISfaDao queries and counts with.
 */
package cz.solmetro.amber.dao;

import cz.solmetro.amber.dao.queryclauses.IClause;

public interface IDaoFilter {
    IClause[] getFilter();
}
