package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.RawFilter;

import java.util.List;
import java.util.UUID;

/**
 * Owner rows (e.g. catalogues, promo actions) whose customer scope takes in the customer; the owner
 * column is given with its table, e.g. tblSkuCatalogue.id.
 */
public class ScopeHoldsCustomerFilter extends FilterClause
{
	private final String ownerType;
	private final String ownerIdColumn;
	private final UUID customerId;

	public ScopeHoldsCustomerFilter(String ownerType, String ownerIdColumn, UUID customerId)
	{
		this.ownerType = ownerType;
		this.ownerIdColumn = ownerIdColumn;
		this.customerId = customerId;
	}

	@Override
	public String getSql(String table, List<Object> args)
	{
		String customer = value(customerId, args);
		String scope = new CustomerScopeDefinitionFilterClause(ownerType, new RawFilter("CSD.owner_id = " + ownerIdColumn)).getSql("SCOPE_CUSTOMER", args);
		return "EXISTS (SELECT 1 FROM tblCustomer SCOPE_CUSTOMER WHERE SCOPE_CUSTOMER.id = " + customer + " AND " + scope + ")";
	}
}
