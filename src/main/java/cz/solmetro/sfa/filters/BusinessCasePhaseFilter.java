/*
 * Builds criteria for business case phases: the base criteria, then equality on state and phase
 * type, then membership of org_unit_id in the given ids. Two sorts follow, listed in this order:
 * position first, then localized name.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.entities.BusinessCasePhaseType;

import java.io.Serializable;
import java.util.UUID;

/**
 * Criteria for BusinessCasePhase rows of the given org units, sorted by position and name.
 */
public class BusinessCasePhaseFilter extends DaoFilterBase implements Serializable
{
	private static final long serialVersionUID = 1L;

	public EntityState state;
	public BusinessCasePhaseType phaseType;
	/**
	 * Any Iterable of ids is accepted and is passed unchanged to the InFilter on org_unit_id.
	 */
	public Iterable<UUID> orgUnitIds;

	@Override
	public IClause[] getFilter()
	{
		// The sorting clauses are listed after all the filtering clauses, with position ahead of
		// name.
		return new IClause[] {
			new ClauseCollection(super.getFilter()),
			new EqualFilter("state", state),
			new EqualFilter("phase_type", phaseType),
			new InFilter("org_unit_id", orgUnitIds),
			new SortingClause("position", SortingDirection.ASC),
			new LocalizedColumnSorting("name", SortingDirection.ASC)
		};
	}
}
