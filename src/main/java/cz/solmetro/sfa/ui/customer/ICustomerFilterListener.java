package cz.solmetro.sfa.ui.customer;

import cz.solmetro.sfa.filters.CustomerFilter;

/**
 * A customer list that a filter screen filters or clears.
 */
public interface ICustomerFilterListener {
    void filterList(CustomerFilter filter);

    void removeFilteringFromList();
}
