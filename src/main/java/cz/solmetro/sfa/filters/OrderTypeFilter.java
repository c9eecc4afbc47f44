/*
 * Builds the query clauses for order types in a list, because their count depends on which
 * criteria are set. The list holds the base criteria, the state test, an optional subquery on
 * active order info types, one not-equal test per excluded type and, last, the name sort. It is
 * turned into an array at the end.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.NotEqualFilter;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.OrderInfoType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Criteria for order types, sorted by name: state, having an active info type, and types left out.
 */
public class OrderTypeFilter extends DaoFilterBase implements Serializable
{
	private static final long serialVersionUID = 1L;

	public EntityState state;
	/**
	 * When true, only types whose id appears as order_type_id in some order info type row in the
	 * Active state are kept.
	 */
	public boolean existsAtLeastOneInfoType;
	public List<UUID> excludeTypes;

	@Override
	public IClause[] getFilter()
	{
		List<IClause> clauses = new ArrayList<>();
		clauses.add(new ClauseCollection(super.getFilter()));
		clauses.add(new EqualFilter("state", state));
		// The Active state of the info types is fixed here; the state field applies only to the
		// order types themselves.
		if (existsAtLeastOneInfoType)
			clauses.add(new SubQueryFilter<>("id", SfaApp.getInstance().getDao(OrderInfoType.class).getDbDao(), "order_type_id",
					new EqualFilter("state", EntityState.Active)));
		// A null list skips the loop and an empty one adds nothing; two excluded ids add two
		// separate not-equal clauses on id.
		if (excludeTypes != null)
			for (UUID type : excludeTypes)
				clauses.add(new NotEqualFilter("id", type));
		// The sort goes after every filter clause, whichever optional ones were added.
		clauses.add(new LocalizedColumnSorting("name", SortingDirection.ASC));
		return clauses.toArray(new IClause[0]);
	}
}
