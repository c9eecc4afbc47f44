/*
 * Builds the query clauses for SKU packages: the inherited base criteria and equality tests on
 * sku_id, unit_id and state, with no sorting.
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
 * Criteria for SKU packages.
 */
public class SkuPackageFilter extends DaoFilterBase implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Compared with sku_id, and unitUid below with unit_id.
	 */
	public UUID skuUid;
	public UUID unitUid;
	public EntityState state;

	@Override
	public IClause[] getFilter()
	{
		return new IClause[] {
			new ClauseCollection(super.getFilter()),
			new EqualFilter("sku_id", skuUid),
			new EqualFilter("unit_id", unitUid),
			new EqualFilter("state", state)
		};
	}
}
