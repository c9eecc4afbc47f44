package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CustomerContactBase;

/**
 * A contact person of a customer.
 */
@DatabaseTable(tableName = CustomerContactBase.TABLE_NAME)
public class CustomerContact extends CustomerContactBase
{
	private static final long serialVersionUID = 1L;

	public CustomerContact()
	{
		super();
	}

	public CustomerContact(Customer customer)
	{
		super(customer);
	}

	/**
	 * The full name, as PersonNameFormatter writes it: first name and last name, e.g. "Jan Novak".
	 */
	@Override
	public String toString()
	{
		String firstName = getFirstName() == null ? "" : getFirstName();
		String lastName = getLastName() == null ? "" : getLastName();
		return (firstName + " " + lastName).trim();
	}
}
