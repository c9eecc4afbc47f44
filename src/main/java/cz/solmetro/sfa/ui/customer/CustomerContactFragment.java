/*
 * Lists one customer's contacts and opens an edit dialog, a detail dialog or a detail activity for
 * them. onCreate takes the customer id from an ICustomerProvider activity, or else from the
 * item_id argument. A loader with id 0 then fetches the contacts for that id into the list
 * adapter. The floating button adds a contact, and an editable customer can be renamed through its
 * title. getCustomer reloads the customer from the DAO on every call, so each check sees the
 * stored state.
 */
package cz.solmetro.sfa.ui.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ContactType;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerContact;
import cz.solmetro.sfa.filters.ContactTypeFilter;
import cz.solmetro.sfa.ui.contacts.ContactDetailActivity;
import cz.solmetro.sfa.ui.dialogs.SimpleTextFragment;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.List;
import java.util.UUID;

public class CustomerContactFragment extends ListFragmentBase implements SimpleTextFragment.Listener, LoaderManager.LoaderCallbacks<EntityResult<List<CustomerContact>>>, View.OnClickListener
{
    private UUID customerId;
    private FloatingActionButton fab;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // With no arguments the method returns before any lookup, leaving customerId null. onClick
        // and updateControls test for that.
        if(getArguments() == null)
        {
            return;
        }

        final FragmentActivity activity = getActivity();

        if(activity instanceof ICustomerProvider)
        {
            // A customer-providing host activity takes precedence over the argument id.
            customerId = ((ICustomerProvider) activity).getCustomer().getId();
        }
        else
        {
            if(getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id"))
            {
                customerId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
            }
        }
    }

    @Override
    protected void onFindViews(View mainView) {

        super.onFindViews(mainView);
        fab = mainView.findViewById(R.id.fab);
    }

    @Override
    protected void onConfigureView(final View mainView, final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        super.onConfigureView(mainView, inflater, container, savedInstanceState);

        // The button is shown only when isContactEditable(null) is true. onListItemClick applies
        // the same check to the tapped contact.
        fab.setVisibility(getCustomer().isContactEditable(null) ? View.VISIBLE : View.GONE);
        fab.setOnClickListener(this);
        updateControls(mainView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        getListView().setDivider(null);
        // The loader is started here with this fragment as its callbacks. Its id is 0, and
        // onCreateLoader ignores both the id and the args.
        this.getLoaderManager().initLoader(0, null, this);
    }

    @NonNull
    @Override
    public Loader<EntityResult<List<CustomerContact>>> onCreateLoader(final int id, final Bundle args)
    {
        // Uses the customerId resolved in onCreate.
        return new CustomerContactLoader(getContext(), customerId);
    }

    @Override
    public void onLoadFinished(@NonNull final Loader<EntityResult<List<CustomerContact>>> loader, final EntityResult<List<CustomerContact>> result)
    {
        // The empty text is set from the result before the items are handed to the adapter.
        setEmptyText(result);

        // The adapter is created once on the first result. Later results, such as reloads, only
        // replace its items.
        CustomerContactAdapter adapter = (CustomerContactAdapter) this.getListAdapter();
        if (adapter == null)
        {
            adapter = new CustomerContactAdapter(getActivity());
            setListAdapter(adapter);
        }

        // Takes the entity straight from the result, whatever status setEmptyText saw.
        adapter.setItems(result.getEntity());
    }

    /**
     * Nothing is released on reset, so the adapter keeps its last items.
     */
    @Override
    public void onLoaderReset(@NonNull final Loader<EntityResult<List<CustomerContact>>> loader)
    {

    }

    @Override
    public void onListItemClick(final ListView list, final View v, final int position)
    {
        super.onListItemClick(list, v, position);
        CustomerContact contact  = (CustomerContact)getListAdapter().getItem(position);

        // Editable contacts open the edit dialog with only the contact id, so Args.isNew is false
        // and the existing contact is loaded.
        if(getCustomer().isContactEditable(contact)) {

            CustomerContactEditFragment dlg = new CustomerContactEditFragment();
            dlg.setArguments(new CustomerContactEditFragment.Args(null, contact.getId()).asBundle());
            dlg.show(getChildFragmentManager(), "CustomerContactEditFragment");

        } else {

            //detail
            if(getResources().getBoolean(R.bool.large_layout)) {
                // On large layouts the read-only detail opens as a dialog inside this fragment.
                // Elsewhere it opens as a separate activity.
                final CustomerContactDetailDialog dlg = new CustomerContactDetailDialog();
                final CustomerContactDetailDialog.Args args = new CustomerContactDetailDialog.Args(contact.getId());
                dlg.setArguments(args.asBundle());
                dlg.show(getChildFragmentManager(), "detail");
            } else {

                ContactDetailActivity.IntentBuilder builder = new ContactDetailActivity.IntentBuilder();
                builder.setContext(getActivity()).setContactId(contact.getId());
                startActivity(builder.build());
            }
        }
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.customer_contact_fragment;
    }

    @Override
    public void onClick(View view) {

        // Without a resolved customer, the add button does nothing.
        if(customerId == null) {

            return;
        }

        // The edit dialog offers only active contact types. With none defined, a toast explains
        // this instead of opening a form whose type spinner would be empty.
        ContactTypeFilter filter = new ContactTypeFilter();
        filter.state = EntityState.Active;
        EntityCollection<ContactType> contactTypes = new EntityCollection<>(SfaApp.getInstance().getDao(ContactType.class), filter);

        if(contactTypes.size() == 0){
           ScreenUtils.showToast(this.getActivity(), R.string.no_contact_types_defined);
        }
        else {
            CustomerContactEditFragment dlg = new CustomerContactEditFragment();
            // Passing only the customer id makes the dialog create a new contact.
            dlg.setArguments(new CustomerContactEditFragment.Args(getCustomer().getId(), null).asBundle());
            dlg.show(getFragmentManager(), "CustomerContactEditFragment");
        }
    }

    @Override
    public void onPositiveClick(final SimpleTextFragment dialog, final ObjectIdentification identification, final String text) {

        // Called with the text from the rename dialog. The name is set, the customer is saved
        // through the DAO, and the title label is refreshed from the saved name.
        Customer customer = getCustomer();
        customer.setName(text);

        SfaApp.getInstance().getDao(Customer.class).save(customer);
        ((TextView) getView().findViewById(R.id.txtTitle)).setText(customer.getName());
    }

    @Override
    public void onNegativeClick(SimpleTextFragment dialog, ObjectIdentification identification) {

    }

    private void updateControls(final View mainView)
    {
        // The title is filled only when a customer id was resolved.
        if(customerId != null)
        {
            final TextView titleLabel = mainView.findViewById(R.id.txtTitle);
            titleLabel.setText(getCustomer().getName());
            // An editable customer is renamed by a tap on the title; the dialog shares this
            // fragment's manager, so it finds this fragment as its target.
            if(getCustomer().isEditable())
            {
                titleLabel.setOnClickListener(v -> SimpleTextFragment.newInstance(this, null, getString(R.string.name), null, false, true,
                        getCustomer().getName()).show(getFragmentManager(), "SimpleTextFragment"));
            }
        }
    }

    /**
     * Loads the customer by customerId each time instead of keeping a reference.
     */
    private Customer getCustomer()
    {
        return getDao(Customer.class).load(customerId);
    }
}
