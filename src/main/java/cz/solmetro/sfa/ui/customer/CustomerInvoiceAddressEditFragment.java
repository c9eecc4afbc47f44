/*
 * Edits a customer's invoice address, country, payment mode, due period and credit limit inside a
 * dialog. initControls fills the country, payment-mode and due-period spinners. updateControls
 * loads the customer by the id in the fragment arguments and pushes each attribute into its panel,
 * label and control through CustomerAttribute, and it locks the credit limit, payment mode and due
 * period for branch customers. On finish the credit limit must be empty or parse as an SfaDecimal;
 * only then does save() reload the customer and write every field back, storing an empty credit
 * limit as null. The nested dialog hosts the fragment under the customer's name.
 */
package cz.solmetro.sfa.ui.customer;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.Country;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.filters.CountryFilter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.DuePeriod;
import cz.solmetro.sfa.entities.PaymentMode;
import cz.solmetro.sfa.filters.CustomerAttribute;
import cz.solmetro.sfa.ui.AdapterUtils;
import cz.solmetro.sfa.ui.SimpleActivityBase;

import java.util.List;

public class CustomerInvoiceAddressEditFragment extends SimpleActivityBase.SimpleFragmentBase {

    private TextView lblInvoiceName;
    private EditText txtInvoiceName;

    private TextView lblInvoiceCity;
    private EditText txtInvoiceCity;

    private TextView lblInvoiceStreet;
    private EditText txtInvoiceStreet;

    private TextView lblInvoiceHouseNumber;
    private EditText txtInvoiceHouseNumber;

    private TextView lblInvoiceLandRegistryNumber;
    private EditText txtInvoiceLandRegistryNumber;

    private TextView lblInvoiceZip;
    private EditText txtInvoiceZip;

    private TextView lblCountry;
    private Spinner spCountry;

    private LinearLayout pnlInvoiceName;
    private LinearLayout pnlInvoiceCity;
    private LinearLayout pnlInvoiceStreet;
    private LinearLayout pnlInvoiceHouseNumber;
    private LinearLayout pnlInvoiceLandRegistryNumber;
    private LinearLayout pnlInvoiceZip;
    private LinearLayout pnlCountry;

    private TextView lblPaymentMode;
    private Spinner spPaymentMode;
    private LinearLayout pnlPaymentMode;

    private TextView lblDuePeriod;
    private Spinner spDuePeriod;
    private LinearLayout pnlDuePeriod;

    private TextView lblCreditLimit;
    private EditText txtCreditLimit;
    private LinearLayout pnlCreditLimit;
    /**
     * Adapter over the active countries, with a null first item that stands for not assigned.
     */
    private SimpleEntityAdapter<Country> _countryAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.customer_invoice_address_edit_fagment;
    }

    @Override
    protected void findViews(View view) {
        this.lblInvoiceName = view.findViewById(R.id.lblInvoiceName);
        this.txtInvoiceName = view.findViewById(R.id.txtInvoiceName);
        this.lblInvoiceCity = view.findViewById(R.id.lblInvoiceCity);
        this.txtInvoiceCity = view.findViewById(R.id.txtInvoiceCity);
        this.lblInvoiceStreet = view.findViewById(R.id.lblInvoiceStreet);
        this.txtInvoiceStreet = view.findViewById(R.id.txtInvoiceStreet);
        this.lblInvoiceHouseNumber = view.findViewById(R.id.lblInvoiceHouseNumber);
        this.txtInvoiceHouseNumber = view.findViewById(R.id.txtInvoiceHouseNumber);
        this.lblInvoiceLandRegistryNumber = view.findViewById(R.id.lblInvoiceLandRegistryNumber);
        this.txtInvoiceLandRegistryNumber = view.findViewById(R.id.txtInvoiceLandRegistryNumber);
        this.lblInvoiceZip = view.findViewById(R.id.lblInvoiceZip);
        this.txtInvoiceZip = view.findViewById(R.id.txtInvoiceZip);
        this.lblCountry = view.findViewById(R.id.lblCountry);
        this.spCountry = view.findViewById(R.id.spCountry);

        this.pnlInvoiceName = view.findViewById(R.id.pnlInvoiceName);
        this.pnlInvoiceCity = view.findViewById(R.id.pnlInvoiceCity);
        this.pnlInvoiceStreet = view.findViewById(R.id.pnlInvoiceStreet);
        this.pnlInvoiceHouseNumber = view.findViewById(R.id.pnlInvoiceHouseNumber);
        this.pnlInvoiceLandRegistryNumber = view.findViewById(R.id.pnlInvoiceLandRegistryNumber);
        this.pnlInvoiceZip = view.findViewById(R.id.pnlInvoiceZip);
        this.pnlCountry = view.findViewById(R.id.pnlCountry);

        this.lblPaymentMode = view.findViewById(R.id.lblPaymentMode);
        this.spPaymentMode = view.findViewById(R.id.spPaymentMode);
        this.pnlPaymentMode = view.findViewById(R.id.pnlPaymentMode);

        this.lblDuePeriod = view.findViewById(R.id.lblDuePeriod);
        this.spDuePeriod = view.findViewById(R.id.spDuePeriod);
        this.pnlDuePeriod = view.findViewById(R.id.pnlDuePeriod);

        this.lblCreditLimit = view.findViewById(R.id.lblCreditLimit);
        this.txtCreditLimit = view.findViewById(R.id.txtCreditLimit);
        this.pnlCreditLimit = view.findViewById(R.id.pnlCreditLimit);

    }

    @Override
    protected void initControls() {

        // save() casts the selected items to Country, PaymentMode and DuePeriod, so the items
        // these three methods put into the spinners must be of those types or null.
        this.loadCountries();
        this.loadPaymentModes();
        this.loadDuePeriods();
    }

    @Override
    protected void updateControls() {

        // Loads the customer fresh by the id in the fragment arguments each time this runs.
        Customer customer = getDao(Customer.class).load(new CustomerArgs(getArguments()).customerId());

        CustomerAttribute.PAYMENT_MODE.updateControl(this.pnlPaymentMode, this.lblPaymentMode, this.spPaymentMode, customer);
        CustomerAttribute.DUE_PERIOD.updateControl(this.pnlDuePeriod, this.lblDuePeriod, this.spDuePeriod, customer);

        CustomerAttribute.INVOICE_NAME.updateControl(this.pnlInvoiceName, this.lblInvoiceName, this.txtInvoiceName, customer);
        CustomerAttribute.INVOICE_CITY.updateControl(this.pnlInvoiceCity, this.lblInvoiceCity, this.txtInvoiceCity, customer);
        CustomerAttribute.INVOICE_STREET.updateControl(this.pnlInvoiceStreet, this.lblInvoiceStreet, this.txtInvoiceStreet, customer);
        CustomerAttribute.INVOICE_HOUSE_NUMBER.updateControl(this.pnlInvoiceHouseNumber, this.lblInvoiceHouseNumber, this.txtInvoiceHouseNumber, customer);
        CustomerAttribute.INVOICE_LAND_REGISTRY_NUMBER.updateControl(this.pnlInvoiceLandRegistryNumber, this.lblInvoiceLandRegistryNumber, this.txtInvoiceLandRegistryNumber, customer);
        CustomerAttribute.INVOICE_ZIP.updateControl(this.pnlInvoiceZip, this.lblInvoiceZip, this.txtInvoiceZip, customer);

        CustomerAttribute.INVOICE_COUNTRY.updateControl(this.pnlCountry, this.lblCountry, this.spCountry, customer);

        // The credit limit is shown in an EditText; save reads it back as text and parses it to
        // SfaDecimal.
        CustomerAttribute.CREDIT_LIMIT.updateControl(this.pnlCreditLimit, this.lblCreditLimit, this.txtCreditLimit, customer);

        // branch customers cannot change credit limit, payment mode and due period
        if(customer.getRelationId() != null && customer.getRelationId().equals(CatalogContainer.AutomaxCustomerRelation.BRANCH)){
            // These controls are only disabled: for branch customers, save still reads all three
            // and writes their current values back.
            this.txtCreditLimit.setEnabled(false);
            this.spPaymentMode.setEnabled(false);
            this.spDuePeriod.setEnabled(false);
        }
    }

    @Override
    public ResultCollection onFinish() {

        // Returns the validation result; when that result reports an error, save has not run and
        // nothing was written.
        ResultCollection result = saveWithValidation();

        return result;
    }

    private void loadCountries() {
        CountryFilter filter = new CountryFilter();
        filter.state = EntityState.Active;
        // Only active countries are listed, sorted by position and then by name.
        filter.sorting = CountryFilter.getSortByPositionAndName();

        List<Country> data = SfaApp.getInstance().getDao(Country.class).getByFilter(filter);
        // add empty
        data.add(0, null);
        _countryAdapter = Utils.createSimpleEntityAdapter(getActivity(), data, new DefaultNameFormatter(R.string.not_assigned));

        spCountry.setAdapter(_countryAdapter);
    }

    private void loadPaymentModes() {
        AdapterUtils.fillPaymentModes(getActivity(), this.spPaymentMode, false);
    }

    private void loadDuePeriods() {
        AdapterUtils.fillDuePeriods(getActivity(), this.spDuePeriod, false);
    }

    private ResultCollection saveWithValidation() {
        ResultCollection result = validate();
        // save() runs only when the credit limit is empty or a number.
        if(result.isSuccess()){
            save();
        }
        return result;
    }

    private ResultCollection validate() {
        ResultCollection result = new ResultCollection();
        String creditLimitStr = this.txtCreditLimit.getText().toString();
        try {
            // The parse only tests the format and its value is discarded. An empty field skips the
            // parse and passes. Text that SfaDecimal cannot parse throws NumberFormatException,
            // which puts an error on the field and in the result and so stops save.
            if (!creditLimitStr.isEmpty()) new SfaDecimal(creditLimitStr);
        } catch (NumberFormatException ex) {
            this.txtCreditLimit.setError(getString(R.string.number_format_error));
            result.add(Result.ResultType.ERROR, getString(R.string.number_format_error));
        }
        return result;
    }

    private void save() {

        // Loads the customer again instead of reusing the one from updateControls, then writes
        // each control's value through its CustomerAttribute.
        Customer customer = getDao(Customer.class).load(new CustomerArgs(getArguments()).customerId());

        // The casts assume the spinner items are PaymentMode and DuePeriod; a null selection casts
        // without error and is passed on as null.
        CustomerAttribute.PAYMENT_MODE.updateValue(customer, (PaymentMode) this.spPaymentMode.getSelectedItem());
        CustomerAttribute.DUE_PERIOD.updateValue(customer, (DuePeriod) this.spDuePeriod.getSelectedItem());

        CustomerAttribute.INVOICE_NAME.updateValue(customer, this.txtInvoiceName.getText().toString());
        CustomerAttribute.INVOICE_CITY.updateValue(customer, this.txtInvoiceCity.getText().toString());
        CustomerAttribute.INVOICE_STREET.updateValue(customer, this.txtInvoiceStreet.getText().toString());
        CustomerAttribute.INVOICE_HOUSE_NUMBER.updateValue(customer, this.txtInvoiceHouseNumber.getText().toString());
        CustomerAttribute.INVOICE_LAND_REGISTRY_NUMBER.updateValue(customer, this.txtInvoiceLandRegistryNumber.getText().toString());
        CustomerAttribute.INVOICE_ZIP.updateValue(customer, this.txtInvoiceZip.getText().toString());
        // Selecting the leading null item passes a null country.
        CustomerAttribute.INVOICE_COUNTRY.updateValue(customer, (Country) this.spCountry.getSelectedItem());

        // validate() has already rejected a credit limit that is not a number.
        try{

            String creditLimitStr = this.txtCreditLimit.getText().toString();
            // Empty text becomes null rather than zero. If the parse throws, only the credit limit
            // update is skipped, and the attributes written above remain set on the customer.
            SfaDecimal creditLimit = creditLimitStr.isEmpty() ? null : new SfaDecimal(creditLimitStr);
            CustomerAttribute.CREDIT_LIMIT.updateValue(customer, creditLimit);
        }catch (NumberFormatException ex){
            // invalid format
        }
    }


    /**
     * Dialog titled with the customer's name that hosts the fragment. Unlike
     * CustomerIcDicEditDialog, it does not override beforeDismiss, so no extra check runs before
     * closing.
     */
    public static class CustomerInvoiceAddressEditDialog extends SimpleActivityBase.SimpleDialogBase {

        @Override
        protected String getDialogTitle() {

            return getDao(Customer.class).load(new CustomerArgs(getArguments()).customerId()).getName();
        }

        @Override
        protected SimpleActivityBase.SimpleFragmentBase getFragmentInstance(Fragment ui) {

            CustomerInvoiceAddressEditFragment fragment = new CustomerInvoiceAddressEditFragment();
            // Passing the same arguments bundle gives the fragment the same customer id that the
            // title uses.
            fragment.setArguments(getArguments());
            return fragment;
        }
    }
}
