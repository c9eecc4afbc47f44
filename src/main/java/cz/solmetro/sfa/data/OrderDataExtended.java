/*
 * Lists the orders that match an OrderFilterExtended, loads them through the Order DAO and reduces
 * each to its id, keeping the order given by the chosen sorting.
 */
package cz.solmetro.sfa.data;

import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.RawSortingClause;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.filters.OrderFilterExtended;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * An order row of a list of orders.
 */
public class OrderDataExtended
{
	public enum SortingOrder
	{
		OrderPlacementDateDesc("placement_date DESC");

		/**
		 * Raw ORDER BY text, handed as is to RawSortingClause.
		 */
		private final String sql;

		SortingOrder(String sql)
		{
			this.sql = sql;
		}
	}

	public final UUID orderId;

	public OrderDataExtended(UUID orderId)
	{
		this.orderId = orderId;
	}

	public static List<OrderDataExtended> getByFilter(OrderFilterExtended filter, SortingOrder sorting)
	{
		List<OrderDataExtended> result = new ArrayList<>();
		// The filter clauses come first and the sorting last; sorting must not be null, because
		// its sql is read before the query runs.
		for (Order order : SfaApp.getInstance().getDao(Order.class).getByFilter(new IClause[] {
				new ClauseCollection(filter.getFilter()), new RawSortingClause(sorting.sql) }))
		{
			result.add(new OrderDataExtended(order.getId()));
		}
		return result;
	}
}
