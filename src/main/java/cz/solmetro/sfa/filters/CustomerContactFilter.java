/*
 * Builds criteria for customer contacts from up to five optional inputs. Blank name texts add no
 * clause: a name text matches the last or the first name, and a customer-name text keeps contacts
 * whose customer_id is among the ids of customers whose name matches. The results are sorted by
 * localized last name, then by first name.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LikeFilter;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.base.CustomerContactBase;

import java.io.Serializable;
import java.util.UUID;

/**
 * Criteria for customer contacts: state, customer, type, a part of the first or last name and a
 * part of the customer's name; sorted by last and first name.
 */
public class CustomerContactFilter extends DaoFilterBase implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The field names are capitalized as they stand; callers set them directly.
	 */
	public EntityState State;
	public UUID CustomerId;
	public UUID TypeId;
	public String Name;
	public String CustomerName;

	/**
	 * True when no criterion is set.
	 */
	public boolean isEmpty()
	{
		return State == null && CustomerId == null && TypeId == null && isBlank(Name) && isBlank(CustomerName);
	}

	@Override
	public IClause[] getFilter()
	{
		// Both text clauses are guarded by isBlank, so trim() is never called on null. For
		// example, Name "  abc " gives two LikeFilters on "abc" joined by OrFilter; a blank Name
		// leaves this slot null.
		return new IClause[] {
			new ClauseCollection(super.getFilter()),
			new EqualFilter(CustomerContactBase.FIELD_NAME_STATE, State),
			new EqualFilter(CustomerContactBase.FIELD_NAME_CUSTOMER_ID, CustomerId),
			new EqualFilter(CustomerContactBase.FIELD_NAME_TYPE_ID, TypeId),
			isBlank(Name) ? null : new OrFilter(new LikeFilter(CustomerContactBase.FIELD_NAME_LAST_NAME, Name.trim()),
					new LikeFilter(CustomerContactBase.FIELD_NAME_FIRST_NAME, Name.trim())),
			isBlank(CustomerName) ? null : new SubQueryFilter<>(CustomerContactBase.FIELD_NAME_CUSTOMER_ID,
					SfaApp.getInstance().getDao(Customer.class).getDbDao(), Customer.Fields.ID,
					new LikeFilter(Customer.Fields.NAME, CustomerName.trim())),
			new LocalizedColumnSorting(CustomerContactBase.FIELD_NAME_LAST_NAME, SortingDirection.ASC),
			new LocalizedColumnSorting(CustomerContactBase.FIELD_NAME_FIRST_NAME, SortingDirection.ASC)
		};
	}

	/**
	 * True for null, empty or whitespace-only text.
	 */
	private static boolean isBlank(String value)
	{
		return value == null || value.trim().isEmpty();
	}
}
