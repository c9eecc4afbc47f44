/*
 * Creates a new customer record from a form. onCreate binds the widgets, fills the pickers from
 * the database, seeds a fresh Customer from whichever intent extras are present (relation id,
 * parent customer id or a remote search response), and copies it into the widgets. The apply
 * button checks the required fields. It then either saves at once or first runs an ICO uniqueness
 * check in a progress dialog, whose result comes back to onFinish. save writes the customer, a SKU
 * store, one row per sale SKU and, depending on the extras, a hierarchy node, all in one database
 * transaction, and a flag makes it write only once. Registry results arrive by local broadcast,
 * and their dialogs are held back while the activity is paused.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.sql.SingleOutcome;
import cz.solmetro.amber.entities.Country;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.EntityUtils;
import cz.solmetro.amber.entities.LocationSourceType;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.filters.CountryFilter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.OnSingleClickListener;
import cz.solmetro.amber.ui.base.ActivityBase;
import cz.solmetro.amber.ui.treeview.TreeViewSpinner;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ares.AresResultListener;
import cz.solmetro.sfa.ares.AresServiceDetails;
import cz.solmetro.sfa.ares.AresServiceResult;
import cz.solmetro.sfa.entities.AreasForCurrentUser;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerChain;
import cz.solmetro.sfa.entities.CustomerDistributor;
import cz.solmetro.sfa.entities.CustomerHierarchy;
import cz.solmetro.sfa.entities.CustomerHierarchyNode;
import cz.solmetro.sfa.entities.CustomerHierarchyNodeType;
import cz.solmetro.sfa.entities.CustomerNetwork;
import cz.solmetro.sfa.entities.CustomerRelation;
import cz.solmetro.sfa.entities.CustomerSegment;
import cz.solmetro.sfa.entities.CustomerSku;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.entities.CustomerType;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuStore;
import cz.solmetro.sfa.entities.SkuType;
import cz.solmetro.sfa.entities.automax.CustomerIcoUniqueCheckResolverOilResponse;
import cz.solmetro.sfa.entities.automax.CustomerSearchResolverOilResponse;
import cz.solmetro.sfa.filters.CustomerChainFilter;
import cz.solmetro.sfa.filters.CustomerDistributorFilter;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.filters.CustomerNetworkFilter;
import cz.solmetro.sfa.filters.CustomerRelationFilter;
import cz.solmetro.sfa.filters.CustomerSegmentFilter;
import cz.solmetro.sfa.filters.CustomerTypeFilter;
import cz.solmetro.sfa.filters.SkuFilter;
import cz.solmetro.sfa.ui.ares.AresButton;
import cz.solmetro.sfa.ui.automax.CustomerIcoUniqueCheckResolverOilProgressDialog;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The activity is its own listener for the spinners and tree pickers. It exposes _customer through
 * getCustomer for ICustomerProvider, receives registry results as AresResultListener, and receives
 * ICO check results as the progress dialog's Listener through onFinish.
 */
public class CustomerEditActivity extends ActivityBase
        implements AdapterView.OnItemSelectedListener, TreeViewSpinner.TreeViewSpinnerListener, ICustomerProvider, AresResultListener, CustomerIcoUniqueCheckResolverOilProgressDialog.Listener {

    /**
     * Bundle key under which _customerSaved survives recreation, so a restored screen whose
     * customer was already written does not write it again.
     */
    private static final String SAVE_STATE_CUSTOMER_SAVED = "cz.solmetro.sfa.ui.customer.CustomerEditActivity.CustomerSaved";

    /**
     * Customer under construction, created in onCreate and owned by this activity. Widget values
     * reach it only in save, except the ICO, which the text watcher copies on every change.
     */
    private Customer _customer;

    private EditText name;
    private EditText code;
    private TreeViewSpinner type;
    private TreeViewSpinner segment;
    private TreeViewSpinner chain;
    private TreeViewSpinner network;
    private Spinner distributor;
    private Spinner relation;
    private EditText rabat;
    private EditText street;
    private EditText addressLandRegistryNumber;
    private EditText addressHouseNumber;
    private EditText city;
    private EditText zip;
    private EditText contact;
    private EditText phone;
    private EditText email;
    private EditText ico;
    private Button apply;
    private Spinner cbxArea;
    private SimpleEntityAdapter<OrgUnit> areaAdapter;
    /**
     * Set just before the save transaction and reset only if it throws. save reads it as a
     * write-once guard.
     */
    private boolean _customerSaved;
    private SimpleEntityAdapter<CustomerRelation> relationAdapter;
    private Spinner country;
    private SimpleEntityAdapter<Country> countryAdapter;
    private AresButton btnAres;
    private View distributorLabel;
    private SimpleEntityAdapter<CustomerDistributor> distributorAdapter;

    /**
     * UUID of the relation for the new customer. It also turns on branch mode in updateControls
     * and picks the prospect node and the toast text in save.
     */
    public static final String EXTRA_RELATION_ID = "cz.solmetro.sfa.ui.customer.CustomerEditActivity.RelationId";
    /**
     * UUID of an existing customer whose identity and commercial fields seed the form. In save,
     * the new customer is attached as a store node under that customer's headquarters node.
     */
    public static final String EXTRA_PARENT_CUSTOMER_ID = "cz.solmetro.sfa.ui.customer.CustomerEditActivity.ParentCustomerId";
    /**
     * Serializable search response. It fills the customer in onCreate and the new hierarchy node
     * in save.
     */
    public static final String EXTRA_REMOTE_CUSTOMER_JSON = "cz.solmetro.sfa.ui.customer.CustomerEditActivity.RemoteCustomerJson";

    /**
     * True while the ICO text is being set by code rather than typed, so the duplicate lookup in
     * the text watcher is skipped. The watcher clears it after each change.
     */
    private boolean updatingIco;
    /**
     * Set in onPause and cleared in onResumeFragments. showPendingDialog reads it to avoid showing
     * registry dialogs while paused.
     */
    private boolean _activityIsPaused;

    /**
     * Receives the registry service's change broadcast, which carries the result details, and
     * hands them back with this activity as the listener. processResult may in turn call
     * showDialog. The receiver is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver aresReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            AresServiceDetails details = (AresServiceDetails) intent
                    .getSerializableExtra("cz.solmetro.sfa.ares.AresService.Details");
            details.processResult(CustomerEditActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_edit_view);

        // On recreation the saved flag is restored. updatingIco is raised so that ICO text set
        // during onCreate does not start a duplicate lookup.
        if (savedInstanceState != null) {
            _customerSaved = savedInstanceState.getBoolean(SAVE_STATE_CUSTOMER_SAVED);
            updatingIco = true;
        }

        name = (EditText) this.findViewById(R.id.name);
        code = (EditText) this.findViewById(R.id.customer_detail_data_id);
        type = (TreeViewSpinner) this.findViewById(R.id.customer_detail_data_type);
        segment = (TreeViewSpinner) this.findViewById(R.id.customer_detail_data_segment);
        chain = (TreeViewSpinner) this.findViewById(R.id.customer_detail_data_chain);
        network = (TreeViewSpinner) this.findViewById(R.id.customer_detail_data_network);
        distributor = (Spinner) this.findViewById(R.id.customer_detail_data_distributor);
        relation = (Spinner) this.findViewById(R.id.customer_detail_data_relation);
        rabat = (EditText) this.findViewById(R.id.customer_detail_data_rabat);
        street = (EditText) this.findViewById(R.id.address_data);
        city = (EditText) this.findViewById(R.id.city_data);
        zip = (EditText) this.findViewById(R.id.postNumber_data);
        contact = (EditText) this.findViewById(R.id.contact_data);
        phone = (EditText) this.findViewById(R.id.contactTelephone_data);
        email = (EditText) this.findViewById(R.id.email_data);
        ico = (EditText) this.findViewById(R.id.customer_detail_data_ico);
        apply = (Button) this.findViewById(R.id.apply);
        btnAres = (AresButton) this.findViewById(R.id.btnAres);
        cbxArea = (Spinner) this.findViewById(R.id.cbxArea);
        distributorLabel = (View) this.findViewById(R.id.customer_detail_distributor);
        addressLandRegistryNumber = (EditText) this.findViewById(R.id.addressLandRegistryNumber_data);
        addressHouseNumber = (EditText) this.findViewById(R.id.addressHouseNumber_data);

        // The activity's own item callbacks do nothing, so selections in these pickers are read
        // only when save runs.
        type.setOnItemSelectedListener(this);
        segment.setOnItemSelectedListener(this);
        chain.setOnItemSelectedListener(this);
        network.setOnItemSelectedListener(this);
        country = (Spinner) this.findViewById(R.id.customer_detail_data_country);
        // Picking any country restores the label colour that the apply check turns red when no
        // country is chosen.
        country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                TextView labelCountry = CustomerEditActivity.this.findViewById(R.id.country);
                labelCountry.setTextColor(Color.parseColor("#257BAE"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


        // The same colour reset for the segment label, which the apply check turns red when a
        // PROSPECT or CUSTOMER relation has no segment.
        segment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                TextView labelCountry = CustomerEditActivity.this.findViewById(R.id.customer_detail_segment);
                labelCountry.setTextColor(Color.parseColor("#257BAE"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        apply.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                // Every check runs even after one fails, so all missing fields are flagged in one
                // pass. Only after that does the click stop.
                boolean canProceed = true;
                if (name.getText().toString().isEmpty()) {
                    name.setError(getString(R.string.required_value));
                    canProceed = false;
                }
                if (street.getText().toString().isEmpty()) {
                    street.setError(getString(R.string.required_value));
                    canProceed = false;
                }
                if (city.getText().toString().isEmpty()) {
                    city.setError(getString(R.string.required_value));
                    canProceed = false;
                }
                if (zip.getText().toString().isEmpty()) {
                    zip.setError(getString(R.string.required_value));
                    canProceed = false;
                }

                // A null selection, such as the null entry that loadCountries puts first, counts
                // as no country and marks the label red.
                if (country.getSelectedItem() == null) {
                    TextView labelCountry = CustomerEditActivity.this.findViewById(R.id.country);
                    labelCountry.setTextColor(Color.RED);
                    canProceed = false;
                }

                // Segment is required only for the PROSPECT and CUSTOMER relations. For example, a
                // BRANCH customer may be saved with no segment.
                if (
                        (((CustomerRelation) relation.getSelectedItem()).getId().equals(CatalogContainer.AutomaxCustomerRelation.PROSPECT)
                        || ((CustomerRelation) relation.getSelectedItem()).getId().equals(CatalogContainer.AutomaxCustomerRelation.CUSTOMER))
                        && segment.getSelected() == null)
                {
                    TextView labelCountry = CustomerEditActivity.this.findViewById(R.id.customer_detail_segment);
                    labelCountry.setTextColor(Color.RED);
                    canProceed = false;
                }

                if (!canProceed) {
                    return;
                }

                // Branches, and customers with an empty ICO, skip the uniqueness check and save at
                // once. Otherwise the progress dialog checks the typed ICO, and onFinish continues
                // from the result.
                if (((CustomerRelation) relation.getSelectedItem()).getId().equals(CatalogContainer.AutomaxCustomerRelation.BRANCH)
                        || ico.getText().toString().isEmpty()) {
                    // The activity finishes only when save returns true. A refused or failed save
                    // keeps the form open.
                    if (save()) { // check not performed
                        finish();
                    }
                } else {
                    CustomerIcoUniqueCheckResolverOilProgressDialog dialog = new CustomerIcoUniqueCheckResolverOilProgressDialog();
                    dialog.setArguments(new CustomerIcoUniqueCheckResolverOilProgressDialog.Args(ico.getText().toString()).asBundle());
                    dialog.show(getSupportFragmentManager(), "CustomerIcoUniqueCheckResolverOilProgressDialog");
                }
            }
        });

        // Keeps the ICO on _customer and on the registry button in step with every edit, including
        // edits made by setText.
        ico.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                _customer.setICO(ico.getText().toString());

                btnAres.setIco(ico.getText().toString());

                // count is the number of characters just inserted, so typing or pasting runs the
                // lookup and pure deletions do not. For example, deleting the last digit gives
                // count 0. A boolean resource can also switch the lookup off.
                if (count > 0 && !updatingIco && getResources().getBoolean(R.bool.is_ico_duplicities_check_enabled)) {
                    CustomerFilter filter = new CustomerFilter();
                    filter.states = CustomerFilter.DEFAULT_STATES;
                    filter.Ico = ico.getText().toString();
                    // One row is enough, because only the first match's name is shown in the
                    // warning.
                    filter.limitRows = 1;
                    List<Customer> customers = getDao(Customer.class).getByFilter(filter);
                    if (customers.size() > 0) {
                        InformationDialog
                                .newInstance(
                                        customers.get(0).getName(),
                                        getString(R.string.customer_already_registered, ico.getText().toString()),
                                        null).show(getSupportFragmentManager(), "info");
                    }
                }

                // Cleared after every change, so a suppression raised before a programmatic
                // setText covers that one change only.
                updatingIco = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The adapters must exist before updateControls runs, since it looks up positions in the
        // area, relation and country adapters.
        loadAreas();
        loadTypes();
        loadSegments();
        loadChains();
        loadDistributors();
        loadRelations();
        loadNetworks();

        // The extras below are applied to _customer before the end of onCreate copies it into the
        // widgets through updateControls.
        _customer = new Customer(true);
        // The registry button is shown only when the setting allows it. updateControls may hide it
        // again in branch mode.
        btnAres.setVisibility(Setting.getDisplaySearchInRegistryButton() ? View.VISIBLE : View.GONE);
        LocalBroadcastManager.getInstance(this).registerReceiver(aresReceiver,
                new IntentFilter("cz.solmetro.sfa.ares.AresService.Changed"));
        loadCountries();

        // The relation extra also marks the new customer UNDECIDED.
        if(getIntent().hasExtra(EXTRA_RELATION_ID)){
            UUID relationId =(UUID)getIntent().getSerializableExtra(EXTRA_RELATION_ID);

            _customer.setRelationId(relationId);
            _customer.setState(CustomerState.UNDECIDED);
        }

        if(getIntent().hasExtra(EXTRA_PARENT_CUSTOMER_ID)){
            // Copies name, segment, ICO, DIC, network, payment terms, employee count and area from
            // the parent. No address or contact fields are copied, so the user must fill those in.
            Customer parentCustomer = getDao(Customer.class).load((UUID)getIntent().getSerializableExtra(EXTRA_PARENT_CUSTOMER_ID));

            _customer.setName(parentCustomer.getName());
            _customer.setSegment(parentCustomer.getSegment());
            _customer.setICO(parentCustomer.getICO());
            _customer.setDIC(parentCustomer.getDIC());
            _customer.setNetwork(parentCustomer.getNetwork());
            _customer.setCreditLimit(parentCustomer.getCreditLimit());
            _customer.setDuePeriod(parentCustomer.getDuePeriod());
            _customer.setPaymentMode(parentCustomer.getPaymentMode());
            _customer.setEmployeesCount(parentCustomer.getEmployeesCount());
            _customer.setAreaId(parentCustomer.getAreaId());
        }

        if(getIntent().hasExtra(EXTRA_REMOTE_CUSTOMER_JSON)){

            CustomerSearchResolverOilResponse customerSearchInfoResolverOilJson = (CustomerSearchResolverOilResponse)getIntent().getSerializableExtra(EXTRA_REMOTE_CUSTOMER_JSON);
            // The response object writes its own data into the customer. What it sets is decided
            // by that class.
            customerSearchInfoResolverOilJson.updateCustomerBranch(_customer);

        }

        // Code and relation are read-only here. The relation is set only through the extras.
        code.setEnabled(false);
        relation.setEnabled(false);

        btnAres.setCheckDuplicity(true);
        btnAres.setCustomerId(_customer.getId());

        updateControls();
        // updateControls has already used up its own suppression. The flag is raised again only on
        // recreation, so the ICO text the framework restores after onCreate does not trigger a
        // duplicate lookup. On a fresh start, the first typed character is checked.
        updatingIco = savedInstanceState != null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Paired with the registration in onCreate. Without it, the receiver would keep a
        // reference to this activity after it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(aresReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVE_STATE_CUSTOMER_SAVED, _customerSaved);
    }

    /**
     * Runs once in onCreate and fills the widgets from _customer. _customer holds user input only
     * for the ICO until save() copies the other fields.
     */
    public void updateControls() {
        // Suppresses the duplicate lookup for the ico.setText call below, which fires the text
        // watcher once.
        updatingIco = true;

        name.setText( _customer.getName() );
        street.setText( _customer.getAddressStreet() );
        city.setText( _customer.getAddressCity() );
        zip.setText( _customer.getAddressZip() );
        addressLandRegistryNumber.setText( _customer.getAddressLandRegistryNumber() );
        addressHouseNumber.setText( _customer.getAddressHouseNumber() );
        // The distributor picker and its label are shown only when customer-assigned distributors
        // are turned off in settings.
        distributor.setVisibility(Setting.getCustomerAssignedDistributorsEnabled() ? View.GONE : View.VISIBLE);
        distributorLabel.setVisibility(Setting.getCustomerAssignedDistributorsEnabled() ? View.GONE : View.VISIBLE);

        // When the customer has no area, the area spinner keeps its default selection.
        if(_customer.getArea() != null){
            cbxArea.setSelection(areaAdapter.getPosition(_customer.getArea()));
        }

        // The tree pickers take a list, here holding zero or one segment. The network list below
        // works the same way.
        List<CustomerSegment> segments = new ArrayList<CustomerSegment>();
        if(_customer.getSegment() != null) {
            segments.add(_customer.getSegment());
        }
        segment.setSelected(segments);

        List<CustomerNetwork> networks = new ArrayList<CustomerNetwork>();
        if(_customer.getNetwork() != null){
            networks.add(_customer.getNetwork());
        }
        network.setSelected(networks);
        // Relation and country are matched by position in the adapters built by loadRelations and
        // loadCountries. Both lists start with a null entry.
        relation.setSelection(relationAdapter.getPosition(_customer.getRelation()));
        country.setSelection(countryAdapter.getPosition(_customer.getAddressCountry()));
        ico.setText(_customer.getICO());

        // Branch mode applies when the relation extra equals BRANCH. ICO, segment and network are
        // locked and the registry button is hidden, so these keep the values seeded from the
        // parent or the remote response.
        if (getIntent().hasExtra(EXTRA_RELATION_ID) && getIntent().getSerializableExtra(EXTRA_RELATION_ID).equals(CatalogContainer.AutomaxCustomerRelation.BRANCH)) {
            ico.setEnabled(false);
            btnAres.setVisibility(View.GONE);
            segment.setEnabled(false);
            network.setEnabled(false);
        }
    }

    /**
     * Fetches the Active types and hands them to the picker in one call. It then sets the activity
     * as tree listener and not_assigned as the empty text. loadSegments, loadChains and
     * loadNetworks follow the same steps.
     */
    private void loadTypes() {
        List<CustomerType> items;

        CustomerTypeFilter filter = new CustomerTypeFilter();
        filter.state = EntityState.Active;
        items = SfaApp.getInstance().getDao(CustomerType.class).getByFilter(filter);

        type.setItemsAtOnce(items);
        type.setListener(this);
        type.setDefaultText(getString(R.string.not_assigned));
    }

    private void loadSegments() {
        List<CustomerSegment> items;
        CustomerSegmentFilter filter = new CustomerSegmentFilter();
        filter.state = EntityState.Active;
        items = SfaApp.getInstance().getDao(CustomerSegment.class).getByFilter(filter);
        segment.setItemsAtOnce(items);
        segment.setListener(this);
        segment.setDefaultText(getString(R.string.not_assigned));
    }

    private void loadChains() {
        List<CustomerChain> items;
        CustomerChainFilter filter = new CustomerChainFilter();
        filter.state = EntityState.Active;
        items = SfaApp.getInstance().getDao(CustomerChain.class).getByFilter(filter);
        chain.setItemsAtOnce(items);
        chain.setListener(this);
        chain.setDefaultText(getString(R.string.not_assigned));
    }

    private void loadNetworks() {
        List<CustomerNetwork> items;
        CustomerNetworkFilter filter = new CustomerNetworkFilter();
        filter.state = EntityState.Active;
        items = SfaApp.getInstance().getDao(CustomerNetwork.class).getByFilter(filter);
        network.setItemsAtOnce(items);
        network.setListener(this);
        network.setDefaultText(getString(R.string.not_assigned));
    }

    /**
     * Active distributors are loaded through an EntityCollection built from the DAO and filter.
     * The null inserted at index 0 is the "not assigned" choice, and save maps it to a null
     * distributor.
     */
    private void loadDistributors() {
        CustomerDistributorFilter filter = new CustomerDistributorFilter();
        filter.state = EntityState.Active;
        EntityCollection<CustomerDistributor> customerDistributors = new EntityCollection<>(SfaApp.getInstance().getDao(CustomerDistributor.class), filter);
        customerDistributors.add(0, null);
        distributorAdapter = Utils.createSimpleEntityAdapter(this, customerDistributors, new DefaultNameFormatter(R.string.not_assigned));
        distributorAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        distributor.setAdapter(distributorAdapter);
    }

    private void loadRelations() {
        CustomerRelationFilter filter = new CustomerRelationFilter();
        filter.state = EntityState.Active;
        List<CustomerRelation> customerRelations = SfaApp.getInstance().getDao(CustomerRelation.class).getByFilter(filter);
        // A null first entry stands for "not assigned" among the relations, shown by the formatter
        // with the not_assigned text.
        customerRelations.add(0, null);
        relationAdapter = Utils.createSimpleEntityAdapter(this, customerRelations, new DefaultNameFormatter(R.string.not_assigned));
        relation.setAdapter(relationAdapter);
    }

    private void loadAreas() {

        // Areas come from AreasForCurrentUser. The empty text here is filter_all rather than
        // not_assigned.
        areaAdapter = Utils.createSimpleEntityAdapter(this, new ListOf<OrgUnit>(new AreasForCurrentUser()), new DefaultNameFormatter(R.string.filter_all));
        cbxArea.setAdapter(areaAdapter);
    }

    private void loadCountries() {
        CountryFilter filter = new CountryFilter();
        filter.state = EntityState.Active;
        // Countries are sorted by position, then name. The null entry is inserted after loading,
        // so it stays first.
        filter.sorting = CountryFilter.getSortByPositionAndName();
        List<Country> countries = SfaApp.getInstance().getDao(Country.class).getByFilter(filter);
        countries.add(0, null);
        countryAdapter = Utils.createSimpleEntityAdapter(this, countries, new DefaultNameFormatter(R.string.not_assigned));
        country.setAdapter(countryAdapter);
    }

    /**
     * Copies every widget into _customer and writes it, together with its dependent rows, inside
     * one database transaction. It returns true when the transaction completes. It returns false
     * when a write already happened, or when an exception was caught, in which case an error
     * dialog is shown.
     */
    private boolean save() {
        // The flag is set before the transaction and cleared only when it fails. A second call,
        // such as a repeated click or a late check result, returns false without writing. A failed
        // save can run again, and the flag survives recreation through the saved state.
        if (_customerSaved) {
            return false;
        }
        _customerSaved = true;

        try {
        // Everything written inside the lambda belongs to one doTransaction call. Any exception
        // thrown out of it reaches the catch below.
        DbAdapter.getInstance().getDb().doTransaction(() -> {
            SfaDecimal invoiceRabat = SfaDecimal.ZERO;

            // Rabat accepts a decimal comma, so "2,5" becomes "2.5". An empty field gives zero,
            // and so does text the SfaDecimal constructor rejects with NumberFormatException.
            if (rabat.getText().toString().length() > 0) {
                try {
                    invoiceRabat = new SfaDecimal(rabat.getText().toString().replace(',', '.'));
                } catch (NumberFormatException e) {
                    invoiceRabat = SfaDecimal.ZERO;
                }
            }

            // A tree picker returns null when nothing is selected. Otherwise it returns a list,
            // and only its first item is used.
            CustomerType typeItem = (type.getSelected() == null) ? null : (CustomerType) type.getSelected().get(0);
            CustomerChain parentItem = (chain.getSelected() == null) ? null : (CustomerChain) chain.getSelected().get(0);
            // The local network shadows the field of the same name, hence the qualified field
            // access on both sides.
            CustomerNetwork network = CustomerEditActivity.this.network.getSelected() == null ? null
                    : (CustomerNetwork) CustomerEditActivity.this.network.getSelected().get(0);
            CustomerRelation relation = (CustomerRelation) CustomerEditActivity.this.relation.getSelectedItem();
            CustomerSegment segmentItem = (segment.getSelected() == null) ? null : (CustomerSegment) segment.getSelected().get(0);

            _customer.setCode(code.getText().toString());
            _customer.setName(name.getText().toString());
            _customer.setAddressStreet(street.getText().toString());
            _customer.setAddressCity(city.getText().toString());
            _customer.setAddressZip(zip.getText().toString());
            _customer.setContactName(contact.getText().toString());
            _customer.setPhone(phone.getText().toString());
            _customer.setEmail(email.getText().toString());
            _customer.setLocationSource(LocationSourceType.UNKNOWN);
            _customer.setType(typeItem);
            _customer.setSegment(segmentItem);
            _customer.setChain(parentItem);
            _customer.setNetwork(network);
            _customer.setDistributor(distributor.getSelectedItem() == null ? null : (CustomerDistributor) distributor.getSelectedItem());
            _customer.setInvoiceRabat(invoiceRabat);
            _customer.setVisitFrequency(30);
            _customer.setRelation(relation);
            _customer.setICO(ico.getText().toString());
            _customer.setAreaId(EntityUtils.getNullableId((OrgUnit)cbxArea.getSelectedItem()));
            _customer.setAddressLandRegistryNumber(addressLandRegistryNumber.getText().toString());
            _customer.setAddressHouseNumber(addressHouseNumber.getText().toString());
            _customer.setAddressCountry((Country) country.getSelectedItem());
            _customer.requestUpload();

            // The customer is saved before the SKU store, area, compensation account and SKU rows
            // that reference its id.
            SfaApp.getInstance().getDao(Customer.class).save(this._customer);
            SkuStore skuStore = new SkuStore();
            skuStore.setOwnerId(_customer.getId());
            skuStore.setOwnerType("SFA;Customer");
            skuStore.setState(EntityState.Active);
            skuStore.setTypeId(CatalogContainer.SkuStoreTypes.CUSTOMER);
            skuStore.setCode("");
            skuStore.setDescription("");
            // The store name joins the customer name and code, e.g. "Shop A - 123", or "Shop A - "
            // when the code field is empty.
            skuStore.setName(_customer.getName()+" - "+_customer.getCode());
            SfaApp.getInstance().getDao(SkuStore.class).save(skuStore);
            _customer.createCustomerArea();
            // The compensation account is created for the current calendar year, taken from
            // today's calendar.
            _customer.CreateCompensationAccount(DateUtils.getTodayCalendar().get(Calendar.YEAR));
            // index numbers the rows 0, 1, 2 … in the order the DAO returns active sale SKUs. Each
            // row copies that SKU's price per basic unit and the current time.
            int index = 0;
            SkuFilter filter = new SkuFilter();
            filter.state = EntityState.Active;
            filter.typeUid = SkuType.SaleTypeUid;
            for (Sku sku : SfaApp.getInstance().getDao(Sku.class).getByFilter(filter)) {
                CustomerSku customerSku = new CustomerSku();
                customerSku.updateProperties(
                        "",
                        index,
                        sku.getPricePerBasicUnit(),
                        new Date(),
                        false,
                        _customer.getId(),
                        sku.getId(),
                        "");
                SfaApp.getInstance().getDao(CustomerSku.class).save(customerSku);
                index++;
            }

            // Only one of three node-creation branches runs, in this priority: parent customer id,
            // then remote response, then relation id. With none of these extras, no hierarchy node
            // is created.
            if(getIntent().hasExtra(EXTRA_PARENT_CUSTOMER_ID)){

                // The new index is one above the highest in the whole node table, e.g. a maximum
                // of 41 gives 42. On an empty table, COALESCE yields 0 and the index is 1.
                SingleOutcome<Integer> query = new SingleOutcome<>(() ->"SELECT COALESCE(MAX(hierarchy_index), 0) FROM tblCustomerHierarchyNode", Integer.class);
                int newHeirarchyIndex = query.load() + 1;

                Customer parentCustomer = getDao(Customer.class).load((UUID)getIntent().getSerializableExtra(EXTRA_PARENT_CUSTOMER_ID));
                CustomerHierarchyNode parentHeadquaters = null;

                // Takes the first node of the parent in the OWNER hierarchy whose type is
                // HEADQUARTERS. If there is none, no node is created for the new customer.
                for(CustomerHierarchyNode parentCustomerHierarchyNode : parentCustomer.getCustomerHierarchyNode(CatalogContainer.CustomerHierarchies.OWNER)){
                    if(parentCustomerHierarchyNode.getNodeTypeId().equals(CatalogContainer.CustomerHierarchyNodeTypes.HEADQUARTERS)){
                        parentHeadquaters = parentCustomerHierarchyNode;
                        break;
                    }
                }

                if( parentHeadquaters != null ){
                    CustomerHierarchyNode heirarchyNode = new CustomerHierarchyNode();
                    heirarchyNode.setCode("");
                    heirarchyNode.setName("");
                    heirarchyNode.setDescription("");
                    heirarchyNode.setState(EntityState.Active);
                    heirarchyNode.setParentId(parentHeadquaters.getId());
                    heirarchyNode.setHierarchyIndex(newHeirarchyIndex);
                    // The path extends the parent's path with the new index, e.g. parent "/7/" and
                    // index 42 give "/7/42/".
                    heirarchyNode.setHierarchyPath(parentHeadquaters.getHierarchyPath()+newHeirarchyIndex+"/");
                    heirarchyNode.setHierarchyName("");
                    heirarchyNode.setCustomerHierarchy(parentHeadquaters.getCustomerHierarchy());
                    heirarchyNode.setNodeType(getDao(CustomerHierarchyNodeType.class).load(CatalogContainer.CustomerHierarchyNodeTypes.STORE));
                    heirarchyNode.setCustomer(_customer);
                    heirarchyNode.save();
                }
            }
            else if(getIntent().hasExtra(EXTRA_REMOTE_CUSTOMER_JSON)){

                // Unlike the parent branch, no parent, path or hierarchy is set here before the
                // response object updates the node.
                SingleOutcome<Integer> query = new SingleOutcome<>(() ->"SELECT COALESCE(MAX(hierarchy_index), 0) FROM tblCustomerHierarchyNode", Integer.class);
                int newHeirarchyIndex = query.load() + 1;

                CustomerHierarchyNode customerHierarchyNode = new CustomerHierarchyNode();
                customerHierarchyNode.setCode("");
                customerHierarchyNode.setName("");
                customerHierarchyNode.setDescription("");
                customerHierarchyNode.setState(EntityState.Active);
                customerHierarchyNode.setHierarchyIndex(newHeirarchyIndex);
                customerHierarchyNode.setHierarchyName("");
                customerHierarchyNode.setNodeType(getDao(CustomerHierarchyNodeType.class).load(CatalogContainer.CustomerHierarchyNodeTypes.STORE));
                customerHierarchyNode.setCustomer(_customer);
                CustomerSearchResolverOilResponse customerSearchInfoResolverOilJson = (CustomerSearchResolverOilResponse)getIntent().getSerializableExtra(EXTRA_REMOTE_CUSTOMER_JSON);
                customerSearchInfoResolverOilJson.updateCustomerBranchNode(customerHierarchyNode);
                customerHierarchyNode.save();
            }
            else if(getIntent().hasExtra(EXTRA_RELATION_ID)){
                // Only a PROSPECT relation gets a node. It becomes a root HEADQUARTERS node in the
                // OWNER hierarchy, with path "/42/" for index 42.
                if(getIntent().getSerializableExtra(EXTRA_RELATION_ID).equals(CatalogContainer.AutomaxCustomerRelation.PROSPECT) ){
                    SingleOutcome<Integer> query = new SingleOutcome<>(() ->"SELECT COALESCE(MAX(hierarchy_index), 0) FROM tblCustomerHierarchyNode", Integer.class);
                    int newHeirarchyIndex = query.load() + 1;

                    CustomerHierarchyNode heirarchyNode = new CustomerHierarchyNode();
                    heirarchyNode.setCode("");
                    heirarchyNode.setName("");
                    heirarchyNode.setDescription("");
                    heirarchyNode.setState(EntityState.Active);
                    heirarchyNode.setHierarchyIndex(newHeirarchyIndex);
                    heirarchyNode.setHierarchyPath("/"+newHeirarchyIndex+"/");
                    heirarchyNode.setHierarchyName("");
                    heirarchyNode.setCustomerHierarchy(getDao(CustomerHierarchy.class).load(CatalogContainer.CustomerHierarchies.OWNER));
                    heirarchyNode.setNodeType(getDao(CustomerHierarchyNodeType.class).load(CatalogContainer.CustomerHierarchyNodeTypes.HEADQUARTERS));
                    heirarchyNode.setCustomer(_customer);
                    heirarchyNode.save();
                }
            }



            // The prospect message is shown only for a PROSPECT relation extra. Every other case,
            // including no extras at all, shows the branch message.
            ScreenUtils.showToast(this,
                    getIntent().hasExtra(EXTRA_RELATION_ID)
                            && getIntent().getSerializableExtra(EXTRA_RELATION_ID).equals(CatalogContainer.AutomaxCustomerRelation.PROSPECT)
                            ? R.string.new_customer_created_info_prospect
                            : R.string.new_customer_created_info_branch
            );
            return null;
        });
        return true;
        } catch (Exception e) {
            // Clearing the guard lets the user press apply again after the error dialog.
            _customerSaved = false;
            InformationDialog.newInstance(getString(R.string.new_customer), getString(R.string.unknown_error), getString(android.R.string.ok)).show(getSupportFragmentManager(),
                        "ErrDialog");
            return false;
        }
    }

    /**
     * These callbacks do nothing. save reads the current selections directly from the widgets.
     */
    @Override
    public void onItemsSelectedByTreeView(Set<UUID> ids, int id) {}

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {}

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}

    /**
     * The deferred registry dialog is shown here because a result may arrive while the activity is
     * paused.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // Cleared here rather than in onResume, so a pending dialog is shown only once the
        // activity's fragments have been resumed.
        _activityIsPaused = false;

        if (_pendingDialog != null) {
            showPendingDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here on, showDialog only stores the dialog, which is shown on the next
        // onResumeFragments.
        _activityIsPaused = true;
    }

    /**
     * Called while the registry result is processed. The newest dialog replaces any still pending,
     * so at most one waits while paused.
     */
    @Override
    public void showDialog(AresServiceResult result, DialogFragment dialog) {
        _pendingDialog = dialog;
        showPendingDialog();

    }

    private DialogFragment _pendingDialog;

    private void showPendingDialog() {
        if (_activityIsPaused) {
            return;
        }

        // Cleared after showing, so onResumeFragments does not show the same dialog again.
        _pendingDialog.show(getSupportFragmentManager(), "pendingDialog");
        _pendingDialog = null;
    }

    /**
     * Returns the live customer object, so callers see ICO edits made by the text watcher at once.
     */
    @Override
    public Customer getCustomer() {
        return _customer;
    }

    /**
     * Continues the apply click after the ICO check. A successful, unique result saves and closes
     * the screen. A non-unique result shows the response's own text. A failed result shows and
     * logs its description. Any exception shows unknown_error and is logged.
     */
    @Override
    public void onFinish(CustomerIcoUniqueCheckResolverOilProgressDialog dialog,
                         EntityResult<CustomerIcoUniqueCheckResolverOilResponse> result) {
        String errorMessage = null;
        try {
            if (result.isSuccess()) {
                if (result.getEntity().isIcoUnique()) {
                    // If save returns false because the customer was already written, the screen
                    // stays open and no message is shown here. save's own failures show their own
                    // dialog.
                    if (save()){
                        CustomerEditActivity.this.finish();
                    }
                } else {
                    errorMessage = result.getEntity().resultInfoText();
                }
            } else {
                errorMessage = result.getDescription();
                LogMessage.logError(errorMessage);
            }
        } catch (Exception e) {
            errorMessage = getString(R.string.unknown_error);
            LogMessage.logException(e);
        }

        if (errorMessage != null) {
            InformationDialog.newInstance(getString(R.string.customer_check_ic_title), errorMessage, getString(android.R.string.ok))
                    .show(getSupportFragmentManager(), "InfoDialog");
        }
    }
}
