/*
 * Builds query clauses that select activity SKU rows by their store check id, on top of the base
 * filter's clauses.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;

import java.io.Serializable;
import java.util.UUID;

/**
 * Criteria for the SKUs of a store check.
 */
public class ActivitySkuFilter extends DaoFilterBase implements Serializable
{
	private static final long serialVersionUID = 1L;

	public UUID activityStoreCheckId;

	@Override
	public IClause[] getFilter()
	{
		// activityStoreCheckId is read when getFilter runs, so it has to be set before the call.
		return new IClause[] {
			new ClauseCollection(super.getFilter()),
			new EqualFilter("activity_store_check_id", activityStoreCheckId)
		};
	}
}
