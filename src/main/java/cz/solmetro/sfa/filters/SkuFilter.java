/*
 * Builds the query clauses for SKUs: the base criteria, state and type equality, an optional
 * two-level subquery through presentations, and an ascending localized sort on name.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Presentation;
import cz.solmetro.sfa.entities.PresentationSku;

import java.io.Serializable;
import java.util.UUID;

/**
 * Criteria for SKUs, sorted by name.
 */
public class SkuFilter extends DaoFilterBase implements Serializable
{
	private static final long serialVersionUID = 1L;

	public EntityState state;
	/**
	 * Compared with the type_id column.
	 */
	public UUID typeUid;
	/** Only the SKUs of the presentations this filter finds. */
	public PresentationFilter presentationFilter;

	@Override
	public IClause[] getFilter()
	{
		// The presentation filter's clauses pick presentation ids, those pick presentation SKU
		// rows by presentation_id, and the rows' sku_id values must include this SKU's id. Without
		// a presentation filter, that slot is null.
		return new IClause[] {
			new ClauseCollection(super.getFilter()),
			new EqualFilter("state", state),
			new EqualFilter("type_id", typeUid),
			presentationFilter == null ? null : new SubQueryFilter<PresentationSku>("id", SfaApp.getInstance().<PresentationSku>getDao(PresentationSku.class).getDbDao(), "sku_id",
					new SubQueryFilter<Presentation>("presentation_id", SfaApp.getInstance().<Presentation>getDao(Presentation.class).getDbDao(), "id", presentationFilter.getFilter())),
			new LocalizedColumnSorting("name", SortingDirection.ASC)
		};
	}
}
