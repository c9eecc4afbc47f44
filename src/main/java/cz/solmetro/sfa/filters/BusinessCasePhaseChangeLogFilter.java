/*
 * Builds criteria for the phase change log of one business case: the base criteria, then equality
 * on business case id and on valid_to, then ascending order by valid_from, so the entry with the
 * earliest start comes first.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.entities.SfaDate;

import java.io.Serializable;
import java.util.UUID;

/**
 * Criteria for BusinessCasePhaseChangeLog rows of a business case, by valid from.
 */
public class BusinessCasePhaseChangeLogFilter extends DaoFilterBase implements Serializable
{
	private static final long serialVersionUID = 1L;

	public UUID businessCaseId;
	/**
	 * Compared by equality against valid_to; it is not used as a range bound.
	 */
	public SfaDate validTo;

	@Override
	public IClause[] getFilter()
	{
		return new IClause[] {
			new ClauseCollection(super.getFilter()),
			new EqualFilter("business_case_id", businessCaseId),
			new EqualFilter("valid_to", validTo),
			new SortingClause("valid_from", SortingDirection.ASC)
		};
	}
}
