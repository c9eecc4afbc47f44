/*
 * Shows one customer contact read-only and opens an editor when any of its fields is tapped.
 * newInstance puts the contact id in the arguments, and onCreate reads it back. Once the activity
 * exists, a loader fetches the contact by that id. On success, updateControls writes each property
 * into its panel through the CustomerContactBase property descriptors. All fifteen panel fields
 * marked IView share this fragment as their click listener, so any tap loads the contact again and
 * opens the edit fragment only when the contact is not imported.
 */
package cz.solmetro.sfa.ui.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.ui.base.EntityLoader;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CustomerContact;
import cz.solmetro.sfa.entities.base.CustomerContactBase;
import cz.solmetro.sfa.ui.customer.CustomerContactEditFragment;

import java.util.UUID;

public class ContactDetailFragment extends FragmentBase implements LoaderManager.LoaderCallbacks<EntityResult<CustomerContact>>, View.OnClickListener {

    /**
     * newInstance writes the contact UUID under this argument key, and onCreate reads it back
     * under the same key.
     */
    public final static String EXTRA_CONTAACT_ID = "cz.solmetro.sfa.ui.contacts.ContactDetailFragment.ContactId";

    /**
     * Set once in onCreate. Both the loader and every click use it to fetch the contact.
     */
    private UUID _contactId;

    @IView
    private ViewGroup pnlType;

    @IView
    private ViewGroup pnlLastName;

    @IView
    private ViewGroup pnlFirstName;

    @IView
    private ViewGroup pnlBirthDate;

    @IView
    private ViewGroup pnlPhone;

    @IView
    private ViewGroup pnlCellular;

    @IView
    private ViewGroup pnlEmail;

    @IView
    private ViewGroup pnlFax;

    @IView
    private ViewGroup pnlComment;

    @IView
    private ViewGroup pnlCustomerName;

    @IView
    private ViewGroup pnlCustomerAddress;

    @IView
    private ViewGroup pnlTitle;

    @IView
    private ViewGroup pnlJobFunction;

    @IView
    private ViewGroup pnlExternalCode;

    @IView
    private ViewGroup pnlIsImported;


    /**
     * The id travels in the arguments Bundle because Android keeps a fragment's arguments when it
     * recreates the fragment.
     */
    public static ContactDetailFragment newInstance(UUID contactId) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRA_CONTAACT_ID, contactId);

        ContactDetailFragment fragment = new ContactDetailFragment();
        fragment.setArguments(arguments);
        return  fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Precondition: the fragment must be created through newInstance, otherwise getArguments()
        // returns null and this line cannot read the id.
        _contactId = (UUID)getArguments().getSerializable(EXTRA_CONTAACT_ID);

    }

    @Override
    protected void onConfigureView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onConfigureView(view, inflater, container, savedInstanceState);

        // All panels route to the same onClick, which ignores which view was tapped, so every
        // field opens the same editor.
        pnlType.setOnClickListener(this);
        pnlLastName.setOnClickListener(this);
        pnlFirstName.setOnClickListener(this);
        pnlBirthDate.setOnClickListener(this);
        pnlPhone.setOnClickListener(this);
        pnlCellular.setOnClickListener(this);
        pnlEmail.setOnClickListener(this);
        pnlFax.setOnClickListener(this);
        pnlComment.setOnClickListener(this);
        pnlCustomerName.setOnClickListener(this);
        pnlCustomerAddress.setOnClickListener(this);
        pnlTitle.setOnClickListener(this);
        pnlJobFunction.setOnClickListener(this);
        pnlExternalCode.setOnClickListener(this);
        pnlIsImported.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loader id 0 is this fragment's only loader. After recreation initLoader reuses the
        // existing loader with that id instead of creating a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<EntityResult<CustomerContact>> onCreateLoader(int id, Bundle args) {
        // id and args are not used. The loader always targets the single _contactId.
        return new EntityLoader<>(getActivity(), CustomerContact.class, _contactId);
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<CustomerContact>> loader, EntityResult<CustomerContact> result) {
        // A failed result is dropped without any message, so the panels keep whatever text they
        // already had.
        if (result.isSuccess()) {
            updateControls(result.getEntity());
        }
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<CustomerContact>> loader) {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.contact_detail_fragment;
    }

    /**
     * Each Properties descriptor writes one value into its matching panel: identity, then contact
     * channels, comment, customer, and job information.
     */
    private void updateControls(CustomerContact contact) {
        CustomerContactBase.Properties.TYPE.updateControlText(pnlType, contact.getType());

        CustomerContactBase.Properties.LAST_NAME.updateControlText(pnlLastName, contact.getLastName());
        CustomerContactBase.Properties.FIRST_NAME.updateControlText(pnlFirstName, contact.getFirstName());
        CustomerContactBase.Properties.BIRTH_DAY.updateControlText(pnlBirthDate, contact.getBirthDate());

        CustomerContactBase.Properties.PHONE.updateControlText(pnlPhone, contact.getPhone());
        CustomerContactBase.Properties.CELLULAR.updateControlText(pnlCellular, contact.getCellular());
        CustomerContactBase.Properties.EMAIL.updateControlText(pnlEmail, contact.getEmail());
        CustomerContactBase.Properties.FAX.updateControlText(pnlFax, contact.getFax());

        CustomerContactBase.Properties.COMMENT.updateControlText(pnlComment, contact.getComment());

        CustomerContactBase.Properties.CUSTOMER.updateControlText(pnlCustomerName, contact.getCustomer());
        // Assumes the contact has a customer, because the address is read through getCustomer().
        CustomerContactBase.Properties.ADDRESS.updateControlText(pnlCustomerAddress, contact.getCustomer().getAddress());

        CustomerContactBase.Properties.TITLE.updateControlText(pnlTitle, contact.getTitle());
        CustomerContactBase.Properties.JOB_FUNCTION.updateControlText(pnlJobFunction, contact.getJobFunction());
        CustomerContactBase.Properties.EXTERNAL_CODE.updateControlText(pnlExternalCode, contact.getExternalCode());
        CustomerContactBase.Properties.IS_IMPORTED.updateControlText(pnlIsImported, contact.getIsImported());
    }

    @Override
    public void onClick(View v) {
        // The contact is read through the DAO at click time, not taken from the loader result, so
        // the imported flag is whatever load returns now. Taps on imported contacts do nothing.
        if (((CustomerContact)getDao(CustomerContact.class).load(_contactId)).getIsImported() == false) {
            CustomerContactEditFragment fragment = new CustomerContactEditFragment();
            fragment.setArguments(new CustomerContactEditFragment.Args(null, _contactId).asBundle());
            fragment.show(getFragmentManager(), "CustomerContactEditFragment");
        }
    }
}
