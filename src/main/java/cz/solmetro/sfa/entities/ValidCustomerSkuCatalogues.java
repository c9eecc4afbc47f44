/*
 * Lists the catalogues valid on a date whose scope includes a customer. It combines the shared
 * validity clauses of ValidSkuCatalogueItems.validOn with a scope filter. Each call of iterator()
 * runs the query again.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.filters.ScopeHoldsCustomerFilter;

import java.util.Iterator;
import java.util.UUID;

/**
 * The active catalogues valid on a date whose customer scope takes in the customer.
 */
public class ValidCustomerSkuCatalogues implements Iterable<SkuCatalogue>
{
	private final UUID customerId;
	private final SfaDate date;

	public ValidCustomerSkuCatalogues(UUID customerId, SfaDate date)
	{
		this.customerId = customerId;
		this.date = date;
	}

	@Override
	public Iterator<SkuCatalogue> iterator()
	{
		// The scope filter receives the catalogue's server type and its id column qualified by the
		// table name, and checks the customer against it.
		return SfaApp.getInstance().getDao(SkuCatalogue.class).getByFilter(ValidSkuCatalogueItems.validOn(date,
				new ScopeHoldsCustomerFilter(SfaApp.getInstance().getServerType(SkuCatalogue.class), SkuCatalogue.TABLE_NAME + ".id", customerId)))
				.iterator();
	}
}
