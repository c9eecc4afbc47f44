/*
 * Edits a customer contact in a dialog, either creating a new one or changing an existing one.
 * onCreateDialog inflates the form, sets the captions, fills the type and state spinners, and then
 * copies in the stored values, which only happens for an existing contact. Args decides between
 * the two modes by whether the bundle holds a contact id. On apply, the form is validated; on
 * success the contact is loaded or created, every field is copied back, and it is saved. On
 * failure the dialog stays open and shows an information dialog.
 */
package cz.solmetro.sfa.ui.customer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.common.text.CaptionText;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.ui.InformationDialog;
import cz.solmetro.amber.ui.SfaDateTimePicker;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.base.controls.text.YesNo;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ContactType;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerContact;
import cz.solmetro.sfa.entities.base.CustomerContactBase;
import cz.solmetro.sfa.filters.ContactTypeFilter;

import java.util.List;
import java.util.UUID;

public class CustomerContactEditFragment extends DialogFragmentBase {

    private EditText txtTitle;
    private Spinner cbxType;
    private EditText txtFirstName;
    private EditText txtLastName;
    /**
     * Read-only on screen, yet its text is written back as the external code on apply. An existing
     * contact therefore keeps its code, and a new one gets whatever text the layout gives the
     * label.
     */
    private TextView lblExternalCode;
    private EditText txtPhone;
    private EditText txtFax;
    private EditText txtCellular;
    private EditText txtEmail;
    private Spinner cmbState;
    private EditText txtComment;
    private SfaDateTimePicker dpBirthdate;
    /**
     * Built by loadTypes. updateData looks up the stored type's position in it, so loadTypes must
     * run first.
     */
    private SimpleEntityAdapter<ContactType> typeAdapter;
    private SimpleObjectAdapter<EntityState> stateAdapter;
    private EditText txtJobFunction;
    /**
     * Filled only for existing contacts and never written back to the entity.
     */
    private TextView lblIsImported;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A null parent is passed because AlertDialog.Builder.setView supplies the container for
        // the inflated form.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.customer_contact_edit_fragment, null);

        findViews(view);

        // CaptionText.asString declares a checked exception, so the caption block rethrows it
        // unchecked and dialog creation fails rather than showing blank labels.
        try {

            final TextView lblExternalCodeLabel =
                    view.findViewById(R.id.lblExternalCodeLabel);
            lblExternalCodeLabel.setText(new CaptionText(getContext(), R.string.external_code).asString());

            final TextView lblTitleLabel =
                    view.findViewById(R.id.lblTitle);
            lblTitleLabel.setText(new CaptionText(getContext(), R.string.person_title).asString());

            final TextView lblJobFunction =
                    view.findViewById(R.id.lblJobFunction);
            lblJobFunction.setText(new CaptionText(getContext(), R.string.function).asString());

            final TextView lblIsImportedLabel =
                    view.findViewById(R.id.lblIsImportedLabel);
            lblIsImportedLabel.setText(new CaptionText(getContext(), R.string.is_imported).asString());

        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

        // Order matters: both adapters must exist before updateData, which selects spinner
        // positions through them.
        loadTypes();
        loadStates();
        updateData();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title());
        builder.setView(view);
        // The button is registered with a null listener. The real handler is attached in the show
        // listener, because a listener set here would let AlertDialog dismiss the dialog on every
        // click, even when validation fails.
        builder.setPositiveButton(getString(R.string.apply), null);
        builder.setNegativeButton(R.string.cancel, null);

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(
                dialogInterface ->
                {
                    // getButton only returns the button once the dialog is shown, which is why the
                    // listener is installed in onShow.
                    Button button = ((AlertDialog)dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(view1 ->
                    {
                        try
                        {
                            ResultCollection result = validate();
                            if (result.isSuccess())
                            {
                                // The arguments are re-read on each click. Args(customer, null)
                                // takes the new-contact branch, and Args(null, contact) takes the
                                // edit branch.
                                Args args = new Args(getArguments());
                                CustomerContact ct;
                                if (args.isNew()) {

                                    // A new contact is constructed for the loaded customer and
                                    // added to its contact list before any field is set.
                                    Customer customer = getDao(Customer.class).load(args.customer());
                                    ct = new CustomerContact(customer);

                                    customer.addContact(ct);

                                } else {

                                    ct = getDao(CustomerContact.class).load(args.customerContact());
                                }

                                // The casts rely on the spinners being backed by the ContactType
                                // and EntityState adapters built in loadTypes and loadStates.
                                ct.setType((ContactType) cbxType.getSelectedItem());
                                ct.setFirstName(txtFirstName.getText().toString());
                                ct.setLastName(txtLastName.getText().toString());
                                ct.setPhone(txtPhone.getText().toString());
                                ct.setFax(txtFax.getText().toString());
                                ct.setCellular(txtCellular.getText().toString());
                                ct.setEmail(txtEmail.getText().toString());
                                ct.setComment(txtComment.getText().toString());
                                ct.setState((EntityState) cmbState.getSelectedItem());
                                ct.setExternalCode(lblExternalCode.getText().toString());
                                ct.setTitle(txtTitle.getText().toString());
                                ct.setJobFunction(txtJobFunction.getText().toString());

                                // If the chosen state is Inactive, the contact is detached from
                                // its customer's list but is still saved below with that state. A
                                // brand-new contact added above is removed again in the same
                                // click.
                                if(ct.getState() == EntityState.Inactive){
                                    ct.getCustomer().removeContact(ct);
                                }

                                ct.setBirthDate(dpBirthdate.getSelectedDate());
                                // The dialog is dismissed only after save returns. If save or any
                                // earlier step throws, control jumps to the catch and the dialog
                                // stays open.
                                ct.save();
                                dialogInterface.dismiss();
                            }
                            else
                            {
                                // On validation failure, the collected messages are shown in a
                                // child dialog and the form stays editable.
                                InformationDialog.newInstance(null, getString(R.string.contact), result.getDescriptions(), getString(R.string.ok)).show(getChildFragmentManager(), "Err");
                            }
                        }
                        catch (Exception ex)
                        {
                            // Any failure, including a load that throws, is logged and reported
                            // with a generic message instead of the exception text.
                            LogMessage.logException(ex);
                            InformationDialog.newInstance(null, getString(R.string.contact), getString(R.string.unknown_error), getString(R.string.ok)).show(getChildFragmentManager(), "Error");
                        }
                    });
                });
        return dialog;
    }

    private void findViews(final View view)
    {
        txtTitle = view.findViewById(R.id.txtTitle);
        cbxType = view.findViewById(R.id.cbxType);
        txtFirstName = view.findViewById(R.id.txtFirstName);
        txtLastName = view.findViewById(R.id.txtLastName);
        txtPhone = view.findViewById(R.id.txtPhone);
        txtFax = view.findViewById(R.id.txtFax);
        txtCellular = view.findViewById(R.id.txtCellular);
        txtEmail = view.findViewById(R.id.txtEmail);
        cmbState = view.findViewById(R.id.cmbState);
        txtComment = view.findViewById(R.id.txtComment);
        dpBirthdate = view.findViewById(R.id.dpBirthdate);
        lblExternalCode = view.findViewById(R.id.lblExternalCode);
        txtJobFunction = view.findViewById(R.id.txtJobFunction);
        lblIsImported = view.findViewById(R.id.lblIsImported);

    }

    /**
     * The dialog title is always the customer's name. For a new contact it comes from the customer
     * id, and for an existing one from the contact's own customer.
     */
    private String title()
    {
        Args args = new Args(getArguments());
        if(args.isNew()) {
            return getDao(Customer.class).load(args.customer()).getName();

        } else{

            CustomerContact customerContact = SfaApp.getInstance().getDao(CustomerContact.class).load(args.customerContact());
            return customerContact.getCustomer().getName();
        }
    }

    /**
     * Does nothing for a new contact, so the form keeps the layout's default values.
     */
    private void updateData() {

        Args args = new Args(getArguments());

        if(!args.isNew()) {

            CustomerContact contact = SfaApp.getInstance().getDao(CustomerContact.class).load(args.customerContact());

            txtTitle.setText(contact.getTitle());
            // Selects the entry that matches the stored type in the list of active types built by
            // loadTypes.
            cbxType.setSelection(this.typeAdapter.getPosition(contact.getType(), true));
            txtFirstName.setText(contact.getFirstName());
            txtLastName.setText(contact.getLastName());
            txtPhone.setText(contact.getPhone());
            txtFax.setText(contact.getFax());
            txtCellular.setText(contact.getCellular());
            txtEmail.setText(contact.getEmail());
            cmbState.setSelection(this.stateAdapter.getPosition(contact.getState(), true));
            txtComment.setText(contact.getComment());
            dpBirthdate.setSelectedDate(contact.getBirthDate());
            lblExternalCode.setText(contact.getExternalCode());
            txtJobFunction.setText(contact.getJobFunction());

            try {
                // YesNo turns the imported flag into text. Its asString declares a checked
                // exception, which is rethrown unchecked.
                lblIsImported.setText((new YesNo(this::requireContext, contact::getIsImported)).asString());
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Only contact types in the Active state are offered, which is the same filter
     * CustomerContactFragment checks before opening this dialog.
     */
    private void loadTypes() {

        ContactTypeFilter filter = new ContactTypeFilter();
        filter.state = EntityState.Active;
        EntityCollection<ContactType> items = new EntityCollection<>(SfaApp.getInstance().getDao(ContactType.class), filter);
        this.typeAdapter = Utils.createSimpleEntityAdapter(getActivity(), items, CustomerContactBase.Properties.TYPE.getFormatter());
        cbxType.setAdapter(typeAdapter);
    }

    private void loadStates()
    {
        // The states come from EntityState.getAllowed and are shown by name through
        // DefaultContextNameFormatter.
        List<EntityState> states = EntityState.getAllowed();
        this.stateAdapter = Utils.createSimpleObjectAdapter(getActivity(), states, new DefaultContextNameFormatter());
        this.stateAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        this.cmbState.setAdapter(this.stateAdapter);
    }

    /**
     * The only rule is that the last name is not empty. The check is not trimmed, so "  " passes
     * while "" fails. A failure marks the field with an error and adds the same message as an
     * ERROR result, which makes isSuccess false.
     */
    private ResultCollection validate() {

        ResultCollection result = new ResultCollection();

        String lastNameStr = txtLastName.getText().toString();

        if(lastNameStr.isEmpty())
        {
            txtLastName.setError(getString(R.string.field_is_required, getString(R.string.last_name)));
            result.add(Result.ResultType.ERROR, getString(R.string.field_is_required, getString(R.string.last_name)));
        }

        return result;
    }

    /**
     * Typed view over the fragment's argument bundle. Ids are stored as Serializable UUIDs under
     * fully qualified keys.
     */
    public static final class Args implements BundleEx
    {
        private static final String EXTRAS_CUSTOMER_CONTACT_ID = "cz.solmetro.sfa.ui.customer.CustomerContactEditFragment.Args.CustomerContactId";
        private static final String EXTRAS_CUSTOMER_ID = "cz.solmetro.sfa.ui.customer.CustomerContactEditFragment.Args.CustomerId";

        private final Bundle args;

        /**
         * Null ids are not put into the bundle at all, so a missing key later reads back as null.
         * This absence is also what isNew tests.
         */
        public Args(final UUID customer, final UUID customerContact)
        {
            this(new Bundle());
            if(customer != null)
            {
                this.args.putSerializable(EXTRAS_CUSTOMER_ID, customer);
            }

            if(customerContact != null)
            {
                this.args.putSerializable(EXTRAS_CUSTOMER_CONTACT_ID, customerContact);
            }
        }

        /**
         * Wraps the given bundle directly, so reads see the fragment's current arguments.
         */
        Args(final Bundle args)
        {
            this.args = args;
        }

        boolean isNew()
        {
            // Only the contact key decides the mode. An edit needs no customer id, because the
            // customer is reached through the contact.
            return !args.containsKey(EXTRAS_CUSTOMER_CONTACT_ID);
        }

        UUID customer()
        {
            // Returns null when the key was never stored, as in edit mode.
            return (UUID) this.args.getSerializable(EXTRAS_CUSTOMER_ID);
        }

        UUID customerContact(){ return (UUID) this.args.getSerializable(EXTRAS_CUSTOMER_CONTACT_ID); }

        @Override
        public Bundle asBundle()
        {
            return args;
        }
    }
}
