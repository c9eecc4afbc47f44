/*
 * Builds the query clauses for orders: the inherited base criteria wrapped as one element,
 * followed by equality tests on the type_id, state and customer_id columns. No sorting clause is
 * added.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.sfa.entities.OrderState;

import java.io.Serializable;
import java.util.UUID;

/**
 * Criteria for orders by type, state and customer.
 */
public class OrderFilterExtended extends DaoFilterBase implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Each of these three fields feeds one equality clause, on type_id, state and customer_id in
	 * that order.
	 */
	public UUID typeId;
	public OrderState state;
	public UUID customerId;

	@Override
	public IClause[] getFilter()
	{
		return new IClause[] {
			new ClauseCollection(super.getFilter()),
			new EqualFilter("type_id", typeId),
			new EqualFilter("state", state),
			new EqualFilter("customer_id", customerId)
		};
	}
}
