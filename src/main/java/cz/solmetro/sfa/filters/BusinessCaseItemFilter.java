/*
 * Builds criteria for the items of one business case: the base criteria, equality on business case
 * id and state, then ascending order by position.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.entities.EntityState;

import java.io.Serializable;
import java.util.UUID;

/**
 * Criteria for BusinessCaseItem rows of a business case, by position.
 */
public class BusinessCaseItemFilter extends DaoFilterBase implements Serializable
{
	private static final long serialVersionUID = 1L;

	public UUID businessCaseId;
	public EntityState state;

	@Override
	public IClause[] getFilter()
	{
		// The base criteria come first, wrapped into one ClauseCollection element; this class adds
		// its own clauses after them.
		return new IClause[] {
			new ClauseCollection(super.getFilter()),
			new EqualFilter("business_case_id", businessCaseId),
			new EqualFilter("state", state),
			new SortingClause("position", SortingDirection.ASC)
		};
	}
}
