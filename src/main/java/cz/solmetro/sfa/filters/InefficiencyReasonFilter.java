/*
 * Builds the query clauses for inefficiency reasons: the inherited base criteria wrapped as one
 * element, an equality test on the state column, and then an ascending localized sort on the name
 * column.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;

import java.io.Serializable;

/**
 * Criteria for inefficiency reasons, sorted by name.
 */
public class InefficiencyReasonFilter extends DaoFilterBase implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Compared with the state column; it stays null until a caller sets it.
	 */
	public EntityState state;

	@Override
	public IClause[] getFilter()
	{
		return new IClause[] {
			new ClauseCollection(super.getFilter()),
			new EqualFilter("state", state),
			new LocalizedColumnSorting("name", SortingDirection.ASC)
		};
	}
}
