/*
 * Builds the query clauses for SKU categories: the base criteria, state, an optional type
 * exclusion that keeps untyped categories, a parent test, an optional roots-only test, and an
 * optional caller-supplied sorting wrapped as one clause. No default sort is applied.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.IsNullFilter;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.NotEqualFilter;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.RawSortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;

import java.io.Serializable;
import java.util.UUID;

/**
 * Criteria for SKU categories: state, a type left out, the parent or the roots, and the sorting.
 */
public class SkuCategoryFilter extends DaoFilterBase implements Serializable
{
	private static final long serialVersionUID = 1L;

	public EntityState state;
	/**
	 * Categories of this type are dropped, but those with a null type_id are kept through the
	 * is-null alternative.
	 */
	public UUID exceptTypeId;
	/**
	 * Setting this together with isRoot asks for parent_id to equal the id and to be null at once,
	 * so nothing matches.
	 */
	public UUID parentId;
	public boolean isRoot;
	/**
	 * Null adds no sorting; otherwise the clauses are wrapped together, for example the pair from
	 * getSortByPositionNameDesc.
	 */
	public IClause[] sorting;

	/**
	 * Position, then name, both descending.
	 */
	public static IClause[] getSortByPositionNameDesc()
	{
		// Position goes in as raw SQL text, while name uses localized ordering; position decides
		// first and name breaks ties.
		return new IClause[] { new RawSortingClause("position DESC"), new LocalizedColumnSorting("name", SortingDirection.DESC) };
	}

	@Override
	public IClause[] getFilter()
	{
		return new IClause[] {
			new ClauseCollection(super.getFilter()),
			new EqualFilter("state", state),
			exceptTypeId == null ? null : new OrFilter(new NotEqualFilter("type_id", exceptTypeId), new IsNullFilter("type_id")),
			new EqualFilter("parent_id", parentId),
			isRoot ? new IsNullFilter("parent_id") : null,
			sorting == null ? null : new ClauseCollection(sorting)
		};
	}
}
