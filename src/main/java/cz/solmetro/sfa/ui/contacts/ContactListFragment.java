/*
 * Lists the contacts that match the parent fragment's filter and passes a tapped contact's id to
 * the parent. The contacts are loaded off the main thread through a CustomerContactLoader.
 * onActivityCreated sets the choice mode from the creation argument and starts loader 0.
 * onFilterChanged restarts that loader, so onCreateLoader reads the parent's current filter again.
 * Each finished load builds a new adapter over the loaded list, and the parent fragment has to
 * implement both ICustomerContactFilterProvider and IContactListListener, as both are cast without
 * a check.
 */
package cz.solmetro.sfa.ui.contacts;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerContact;
import cz.solmetro.sfa.entities.base.CustomerContactBase;
import cz.solmetro.sfa.ui.customer.CustomerContactLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts of the section's filter (name, customer and type in each row). A tap tells the
 * section; beside a workspace the picked row stays marked.
 */
public class ContactListFragment extends ListFragmentBase implements LoaderManager.LoaderCallbacks<EntityResult<List<CustomerContact>>> {

    private static final String EXTRA_HAS_WORKSPACE = "cz.solmetro.sfa.ui.contacts.ContactListFragment.HasWorkspace";

    /**
     * Use this to create the fragment, because onActivityCreated reads the flag from the arguments
     * without a null check.
     */
    public static ContactListFragment newInstance(boolean hasWorkspace) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(EXTRA_HAS_WORKSPACE, hasWorkspace);
        ContactListFragment fragment = new ContactListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments().getBoolean(EXTRA_HAS_WORKSPACE)) {
            // Single choice lets the list keep the tapped row checked, and the adapter's activated
            // row layout shows that row as highlighted; without a workspace no row stays marked.
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        // initLoader reuses loader 0 if it already exists, for example after a configuration
        // change, so the last result is delivered again without a new query.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.contact_list_fragment;
    }

    public void resetSelection() {
        // Guarded because getListView needs the created view; requestLayout makes the rows redraw
        // without the activated state.
        if (getView() != null) {
            getListView().clearChoices();
            getListView().requestLayout();
        }
    }

    /**
     * Loads the contacts of the section's current filter.
     */
    public void onFilterChanged() {
        getLoaderManager().restartLoader(0, null, this);
    }

    @NonNull
    @Override
    public Loader<EntityResult<List<CustomerContact>>> onCreateLoader(int id, Bundle args) {
        // Cast to the parent without a check; the loader keeps the filter as it is at this moment,
        // so a later change needs onFilterChanged.
        return new CustomerContactLoader(getContext(), ((ICustomerContactFilterProvider) getParentFragment()).getCustomerContactFilter());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<EntityResult<List<CustomerContact>>> loader, EntityResult<List<CustomerContact>> result) {
        setEmptyText(result);
        // A failed load carries no entity, so an empty list is used instead and the adapter never
        // receives null.
        setListAdapter(new Adapter(getContext(), result.getEntity() == null ? new ArrayList<>() : result.getEntity()));
    }

    @Override
    public void onLoaderReset(@NonNull Loader<EntityResult<List<CustomerContact>>> loader) {
    }

    @Override
    public void onListItemClick(ListView list, View v, int position) {
        CustomerContact contact = (CustomerContact) getListAdapter().getItem(position);
        ((IContactListListener) getParentFragment()).onContactSelected(contact.getId());
    }

    private static class Adapter extends ArrayAdapter<CustomerContact> {
        Adapter(Context context, List<CustomerContact> contacts) {
            super(context, android.R.layout.simple_list_item_activated_2, android.R.id.text1, contacts);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // super inflates or recycles the row and fills text1 from the contact's toString; both
            // texts are overwritten below.
            View view = super.getView(position, convertView, parent);
            CustomerContact contact = getItem(position);
            Customer customer = contact.getCustomer();
            CustomerContactBase.Properties.FULL_NAME.updateControlText((TextView) view.findViewById(android.R.id.text1), contact);
            ((TextView) view.findViewById(android.R.id.text2)).setText(getContext().getString(R.string.contacts_list_row_detail,
                    CustomerContactBase.Properties.CUSTOMER.formatValue(getContext(), customer),
                    CustomerContactBase.Properties.TYPE.formatValue(getContext(), contact.getType())));
            return view;
        }
    }
}
