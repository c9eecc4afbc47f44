/*
 * Builds the query clauses for presentations from the base criteria, a state test, an optional
 * validity window on a date, a name pattern, a list of type ids and an optional SKU subquery,
 * sorted by localized name ascending. An optional criterion that is unset leaves a null in its
 * array slot instead of a clause.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.AndFilter;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.LikeFilter;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.NullableFilter;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.PresentationSku;

import java.io.Serializable;
import java.util.UUID;

/**
 * Criteria for presentations: state, valid on a date, part of the name, types and a SKU; sorted by
 * name.
 */
public class PresentationFilter extends DaoFilterBase implements Serializable
{
	private static final long serialVersionUID = 1L;

	public EntityState state;
	/**
	 * A presentation matches when valid_from is null or on or before this date, and valid_to is
	 * null or on or after it. For example, a date of the 10th passes a range from the 1st to the
	 * 10th, because both bounds are inclusive.
	 */
	public SfaDate date;
	/**
	 * Passed as it stands to a like clause on the name column.
	 */
	public String name;
	/**
	 * Passed to an in clause on type_id.
	 */
	public Iterable<UUID> typeIds;
	/**
	 * Keeps presentations whose id is the presentation_id of some presentation SKU row with this
	 * sku_id.
	 */
	public UUID skuId;

	@Override
	public IClause[] getFilter()
	{
		return new IClause[] {
			new ClauseCollection(super.getFilter()),
			new EqualFilter("state", state),
			date == null ? null : new AndFilter(
					new OrFilter(new NullableFilter("valid_from", true), new LessThanOrEqualFilter("valid_from", date)),
					new OrFilter(new NullableFilter("valid_to", true), new GreaterThanOrEqualFilter("valid_to", date))),
			new LikeFilter("name", name),
			new InFilter("type_id", typeIds),
			skuId == null ? null : new SubQueryFilter<PresentationSku>("id", SfaApp.getInstance().<PresentationSku>getDao(PresentationSku.class).getDbDao(),
					"presentation_id", new EqualFilter("sku_id", skuId)),
			new LocalizedColumnSorting("name", SortingDirection.ASC)
		};
	}
}
