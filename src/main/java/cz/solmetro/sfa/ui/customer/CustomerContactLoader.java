/*
 * An AsyncTaskLoaderBase that queries the CustomerContact DAO with a fixed filter on a background
 * thread and wraps the resulting list in an EntityResult.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Context;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.AsyncTaskLoaderBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CustomerContact;
import cz.solmetro.sfa.filters.CustomerContactFilter;

import java.util.List;
import java.util.UUID;

/**
 * Loads the contacts of a filter (by default a customer's active contacts); loads again when a
 * contact is saved.
 */
public class CustomerContactLoader extends AsyncTaskLoaderBase<EntityResult<List<CustomerContact>>> {
    private final CustomerContactFilter filter;

    public CustomerContactLoader(Context context, UUID customerId) {
        this(context, activeContactsOf(customerId));
    }

    public CustomerContactLoader(Context context, CustomerContactFilter filter) {
        super(context);
        this.filter = filter;
        setObservedClasses(CustomerContact.class);
    }

    /**
     * Default filter for a customer: its id and the Active state, with the other fields left at
     * the CustomerContactFilter defaults.
     */
    private static CustomerContactFilter activeContactsOf(UUID customerId) {
        CustomerContactFilter filter = new CustomerContactFilter();
        filter.CustomerId = customerId;
        filter.State = EntityState.Active;
        return filter;
    }

    @Override
    public EntityResult<List<CustomerContact>> loadInBackground() {
        try {
            List<CustomerContact> contacts = SfaApp.getInstance().getDao(CustomerContact.class).getByFilter(filter);
            // The description is set only for an empty list, giving the contacts_none text; a
            // non-empty result carries none.
            return new EntityResult.Builder<List<CustomerContact>>(getContext()).setEntity(contacts)
                    .setDescription(contacts.isEmpty() ? getContext().getString(R.string.contacts_none) : null).build();
        } catch (Exception e) {
            // Any failure is logged and returned as an ERROR result with the unknown_error text
            // and no entity set, so callers must handle a null entity.
            LogMessage.logException(e);
            return new EntityResult.Builder<List<CustomerContact>>(getContext()).setResultType(Result.ResultType.ERROR)
                    .setDescription(R.string.unknown_error).build();
        }
    }
}
