/*
 * Lists a distributor's catalogues that are valid on a date, using ValidSkuCatalogueItems.validOn
 * with a distributor_id match. Each call of iterator() runs the query again, so every loop sees
 * the current rows.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.SfaApp;

import java.util.Iterator;
import java.util.UUID;

/**
 * The active catalogues of a distributor valid on a date.
 */
public class ValidDistributorSkuCatalogues implements Iterable<SkuCatalogue>
{
	private final UUID distributorId;
	private final SfaDate date;

	public ValidDistributorSkuCatalogues(UUID distributorId, SfaDate date)
	{
		this.distributorId = distributorId;
		this.date = date;
	}

	@Override
	public Iterator<SkuCatalogue> iterator()
	{
		return SfaApp.getInstance().getDao(SkuCatalogue.class).getByFilter(
				ValidSkuCatalogueItems.validOn(date, new EqualFilter("distributor_id", distributorId))).iterator();
	}
}
