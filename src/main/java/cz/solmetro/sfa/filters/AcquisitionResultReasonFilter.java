/*
 * Builds the query clauses for listing acquisition result reasons: the base filter's clauses,
 * equality on state and reason type from the public fields, and an ascending sort on the localized
 * name.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.entities.AcquisitionResultReasonType;

import java.io.Serializable;

/**
 * Criteria for acquisition result reasons: state and result type, sorted by name.
 */
public class AcquisitionResultReasonFilter extends DaoFilterBase implements Serializable
{
	private static final long serialVersionUID = 1L;

	public EntityState state;
	public AcquisitionResultReasonType reasonType;

	@Override
	public IClause[] getFilter()
	{
		// The inherited clauses are wrapped in one ClauseCollection so they sit as a single
		// element next to this class's own conditions.
		return new IClause[] {
			new ClauseCollection(super.getFilter()),
			new EqualFilter("state", state),
			new EqualFilter("reason_type", reasonType),
			new LocalizedColumnSorting("name", SortingDirection.ASC)
		};
	}
}
