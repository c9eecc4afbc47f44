package cz.solmetro.sfa.ui.contacts;

import cz.solmetro.sfa.filters.CustomerContactFilter;

/**
 * Told when the user sets a new contact filter; refreshContacts also pushes it into the filter
 * screen.
 */
public interface IContactFilterListener {
    void onCustomerContactFilterChanged(CustomerContactFilter filter, boolean refreshContacts);
}
