package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.EntityState;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/**
 * Criteria for promo action SKU rows: state, and rows of a SKU given either by the SKU itself or
 * by its category or a category above it.
 */
public class PromoActionSkuFilter extends DaoFilterBase implements Serializable
{
	private static final long serialVersionUID = 1L;

	public EntityState state;
	public UUID skuIdOrInCategory;

	@Override
	public IClause[] getFilter()
	{
		return new IClause[] {
			new ClauseCollection(super.getFilter()),
			new EqualFilter("state", state),
			skuIdOrInCategory == null ? null : new FilterClause() {
				@Override
				public String getSql(String table, List<Object> args) {
					String sku = value(skuIdOrInCategory, args);
					return "(" + column(table, "sku_id") + " = " + sku + " OR " + column(table, "sku_category_id") + " IN (SELECT P.id FROM tblSkuCategory P, tblSkuCategory C, tblSku S"
							+ " WHERE S.id = " + value(skuIdOrInCategory, args) + " AND C.id = S.category_id AND C.hierarchy_path LIKE P.hierarchy_path || '%'))";
				}
			}
		};
	}
}
