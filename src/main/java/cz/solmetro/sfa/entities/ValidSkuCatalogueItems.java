/*
 * Lists the items of one catalogue that are valid on a date. It also provides validOn, the clause
 * set that both catalogue lists use too. Each call of iterator() queries the DAO again, with
 * nothing cached.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.IsNullFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.SfaApp;

import java.util.Iterator;
import java.util.UUID;

/**
 * The active items of a catalogue valid on a date.
 */
public class ValidSkuCatalogueItems implements Iterable<SkuCatalogueItem>
{
	private final UUID catalogueId;
	private final SfaDate date;

	public ValidSkuCatalogueItems(UUID catalogueId, SfaDate date)
	{
		this.catalogueId = catalogueId;
		this.date = date;
	}

	@Override
	public Iterator<SkuCatalogueItem> iterator()
	{
		// Matches the catalogue through the id column name defined in SkuCatalogueItem.
		return SfaApp.getInstance().getDao(SkuCatalogueItem.class).getByFilter(
				validOn(date, new EqualFilter(SkuCatalogueItem.FIELD_NAME_SKU_CATALOGUE_ID, catalogueId))).iterator();
	}

	/**
	 * Active rows whose validity (an open side when not set) holds the date, and the given filter.
	 */
	static IClause[] validOn(SfaDate date, FilterClause filter)
	{
		// Both bounds are inclusive, and a null bound counts as open. Example: for date D, a row
		// with valid_from null and valid_to D passes, while a row with valid_to D-1 is left out. A
		// row in any state other than Active is dropped regardless of its dates.
		return new IClause[] {
			new EqualFilter("state", EntityState.Active),
			new OrFilter(new LessThanOrEqualFilter("valid_from", date), new IsNullFilter("valid_from")),
			new OrFilter(new GreaterThanOrEqualFilter("valid_to", date), new IsNullFilter("valid_to")),
			filter
		};
	}
}
