package cz.solmetro.sfa.ui.contacts;

import cz.solmetro.sfa.filters.CustomerContactFilter;

/**
 * Holds the filter the contact list, overview and filter show.
 */
public interface ICustomerContactFilterProvider {
    CustomerContactFilter getCustomerContactFilter();
}
