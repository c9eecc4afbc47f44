/*
 * Builds the query clauses for order items: the inherited base criteria plus an equality test of
 * order_id against orderId, with no sorting.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;

import java.io.Serializable;
import java.util.UUID;

/**
 * Criteria for order items.
 */
public class OrderItemFilter extends DaoFilterBase implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Compared with the order_id column of the item rows.
	 */
	public UUID orderId;

	@Override
	public IClause[] getFilter()
	{
		return new IClause[] {
			new ClauseCollection(super.getFilter()),
			new EqualFilter("order_id", orderId)
		};
	}
}
