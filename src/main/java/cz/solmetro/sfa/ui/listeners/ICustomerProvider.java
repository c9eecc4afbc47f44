package cz.solmetro.sfa.ui.listeners;

import cz.solmetro.sfa.entities.Customer;

/**
 * An activity, fragment or dialog that holds the customer its children show or edit.
 */
public interface ICustomerProvider {
	Customer getCustomer();
}
