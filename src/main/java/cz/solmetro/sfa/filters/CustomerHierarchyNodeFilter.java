/*
 * Builds criteria for customer hierarchy nodes: the base criteria, then equality on state, parent
 * id, customer id and hierarchy id. Unlike the other filters here, it adds no sorting clause of
 * its own.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.EntityState;

import java.io.Serializable;
import java.util.UUID;

/**
 * Criteria for customer hierarchy nodes.
 */
public class CustomerHierarchyNodeFilter extends DaoFilterBase implements Serializable
{
	private static final long serialVersionUID = 1L;

	public EntityState state;
	/**
	 * Compared by equality against parent_id, so the filter keeps nodes whose parent_id equals it.
	 */
	public UUID parentId;
	public UUID customerId;
	/**
	 * Compared against customer_hierarchy_id, which selects the nodes of one hierarchy.
	 */
	public UUID customerHierarchyId;

	@Override
	public IClause[] getFilter()
	{
		return new IClause[] {
			new ClauseCollection(super.getFilter()),
			new EqualFilter("state", state),
			new EqualFilter("parent_id", parentId),
			new EqualFilter("customer_id", customerId),
			new EqualFilter("customer_hierarchy_id", customerHierarchyId)
		};
	}
}
