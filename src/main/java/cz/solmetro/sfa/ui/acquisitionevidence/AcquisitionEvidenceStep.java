/*
 * Lets the user edit the customer of the current realization activity: name, address, city, ZIP,
 * ICO, customer type, segment and country. onAttach must run first to get the hosting
 * IRealizationActivity. onCreateView binds the views and fills the type, segment and country
 * lists. onViewCreated records the customer id, subscribes to the customer's property changes and
 * to registry-lookup broadcasts, then fills the controls. Reads go through getCustomer, which
 * loads the customer by that id. Edits are written back by save, which also runs when the step
 * becomes invisible. Registry-lookup dialogs are held while the fragment is paused and shown on
 * resume.
 */
package cz.solmetro.sfa.ui.acquisitionevidence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.entities.Country;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.filters.CountryFilter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.properties.PropertyChange;
import cz.solmetro.amber.properties.PropertyChangeEvent;
import cz.solmetro.amber.properties.PropertyChangeListener;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.treeview.TreeViewSpinner;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ares.AresResultListener;
import cz.solmetro.sfa.ares.AresServiceDetails;
import cz.solmetro.sfa.ares.AresServiceResult;
import cz.solmetro.sfa.entities.AcquisitionResultReasonType;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerSegment;
import cz.solmetro.sfa.entities.CustomerType;
import cz.solmetro.sfa.entities.ILocationChangedListener;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.filters.CustomerSegmentFilter;
import cz.solmetro.sfa.filters.CustomerTypeFilter;
import cz.solmetro.sfa.ui.activity.IRealizationActivity;
import cz.solmetro.sfa.ui.activity.IRealizationStep;
import cz.solmetro.sfa.ui.ares.AresButton;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Serves as its own realization step (createFragment returns this), customer provider and registry
 * result listener, and reacts to customer property changes and tree-view selections.
 */
public class AcquisitionEvidenceStep extends FragmentBase implements IRealizationStep, ILocationChangedListener,
        TreeViewSpinner.TreeViewSpinnerListener, AresResultListener, PropertyChangeListener, ICustomerProvider {
    private TreeViewSpinner type;
    private TreeViewSpinner segment;
    private TextView name;
    private TextView address;
    private TextView addressLandRegistryNumber;
    private TextView addressHouseNumber;
    private TextView city;
    private EditText postNumber;
    private AresButton btnAres;
    private EditText ico;
    private Spinner country;
    private SimpleEntityAdapter<Country> countryAdapter;
    /**
     * Null until onViewCreated; getCustomer passes it to the DAO on every call, so customer reads
     * before that point use a null id.
     */
    private UUID _customerId;
    /**
     * Registry dialog waiting to be shown; set by showDialog and cleared by showPendingDialog once
     * shown.
     */
    private DialogFragment _pendingDialog;
    /**
     * True from onPause until onResume; showPendingDialog checks it to decide whether to show now
     * or defer.
     */
    private boolean _activityIsPaused;

    private IRealizationActivity _realizationActivity;
    /**
     * Package-private and set only through newInstance; when null, getTitle falls back to a fixed
     * string.
     */
    ScenarioStep _step;

    private void setStep(ScenarioStep step) {
        this._step = step;
    }

    /**
     * Creates the fragment with its scenario step already set, so getTitle can use the step's
     * name.
     */
    public static final AcquisitionEvidenceStep newInstance(ScenarioStep step) {
        AcquisitionEvidenceStep instance = new AcquisitionEvidenceStep();
        instance.setStep(step);
        return instance;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not an IRealizationActivity fails here with a message built by Utils,
        // instead of failing later at first use.
        try {
            _realizationActivity = (IRealizationActivity) context;
        } catch (ClassCastException cce) {
            throw new ClassCastException(
                    Utils.getMustImplementMessage(context, IRealizationActivity.class));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container, since the fragment manager adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.acquisition_evidence_step,
                container, false);
        segment = (TreeViewSpinner) view.findViewById(R.id.acquisition_segment);
        type = (TreeViewSpinner) view.findViewById(R.id.acquisition_type);
        name = (TextView) view.findViewById(R.id.name);
        address = (TextView) view.findViewById(R.id.address);
        addressLandRegistryNumber = (TextView) view.findViewById(R.id.address_land_registry_number);
        addressHouseNumber = (TextView) view.findViewById(R.id.addressHouseNumber_data);
        city = (TextView) view.findViewById(R.id.city_data);
        postNumber = (EditText) view.findViewById(R.id.postNumber_data);
        btnAres = (AresButton) view.findViewById(R.id.btnAres);
        ico = (EditText) view.findViewById(R.id.ico);
        // Both loaders use the segment and type fields, so those must be bound above; likewise
        // country is bound before loadCountries.
        loadSegments();
        loadTypes();
        country = (Spinner) view.findViewById(R.id.country_data);
        loadCountries();
        return view;
    }



    @SuppressWarnings("unchecked")
    private void loadTypes() {
        CustomerTypeFilter typeFilter = new CustomerTypeFilter();
        typeFilter.state = EntityState.Active;
        // The DAO result is cast through List<?> to the element type, which is why the unchecked
        // warning is suppressed on this method.
        List<CustomerType> types = (List<CustomerType>) (List<?>) SfaApp.getInstance().getDao(CustomerType.class).getByFilter(typeFilter);
        type.setItemsAtOnce(types);
        // The listener callback is onItemsSelectedByTreeView, which does nothing; the chosen type
        // is read back only in save.
        type.setListener(this);
        type.setDefaultText(getString(R.string.no_filter_select));

    }

    @SuppressWarnings("unchecked")
    private void loadSegments() {
        CustomerSegmentFilter filter = new CustomerSegmentFilter();
        filter.state = EntityState.Active;
        // Same pattern as loadTypes: only active segments are loaded, and the selection is read
        // back in save.
        List<CustomerSegment> segments = (List<CustomerSegment>) (List<?>) SfaApp.getInstance().getDao(CustomerSegment.class).getByFilter(filter);
        segment.setItemsAtOnce(segments);
        segment.setListener(this);
        segment.setDefaultText(getString(R.string.no_filter_select));
    }

    private void loadCountries() {
        CountryFilter countryFilter = new CountryFilter();
        countryFilter.state = EntityState.Active;
        // Countries are ordered by position, then by name.
        countryFilter.sorting = CountryFilter.getSortByPositionAndName();
        List<Country> countries = SfaApp.getInstance().getDao(Country.class).getByFilter(countryFilter);
        // A null entry at index 0 is the "not assigned" choice that DefaultNameFormatter renders;
        // selecting it makes save store a null country.
        countries.add(0, null);
        countryAdapter = Utils.createSimpleEntityAdapter(getContext(),
                countries,
                new DefaultNameFormatter(R.string.not_assigned));
        country.setAdapter(countryAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The customer comes from the hosting activity; only its id is kept, and later reads
        // reload it through getCustomer.
        Customer customer = _realizationActivity.getActivitySfa().getCustomer();
        _customerId = customer.getId();
        customer.addPropertyChangeListener(this);


        // Registry lookup results arrive as local broadcasts on this action and are handled by
        // aresReceiver; onDestroy unregisters the receiver.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                aresReceiver, new IntentFilter("cz.solmetro.sfa.ares.AresService.Changed"));

        // The registry button is shown only when the setting allows it, and it gets the duplicity
        // flag and this customer's id.
        btnAres.setVisibility(Setting.getDisplaySearchInRegistryButton() ? View.VISIBLE : View.GONE);
        btnAres.setCheckDuplicity(true);
        btnAres.setCustomerId(_customerId);

        // Must follow the assignment of _customerId, because updateControls reads the customer
        // through getCustomer.
        updateControls();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(aresReceiver);
        getCustomer().removePropertyChangeListener(this);
    }

    /**
     * Copies every customer field into its view, wraps the single type and segment as selection
     * lists, and selects the country. It then either disables every control (read-only) or locks
     * type and segment after a successful result and attaches the ICO watcher.
     */
    private void updateControls() {
        final Customer customer = getCustomer();
        name.setText(customer.getName());
        address.setText(customer.getAddressStreet());
        addressLandRegistryNumber.setText(customer.getAddressLandRegistryNumber());
        addressHouseNumber.setText(customer.getAddressHouseNumber());
        city.setText(customer.getAddressCity());
        postNumber.setText(customer.getAddressZip());
        ico.setText(customer.getICO());
        List selected = new ArrayList<>();
        // The single type is wrapped in a one-element list for the spinner; a null type passes
        // null and so leaves nothing selected. Segment is handled the same way below.
        selected = customer.getType() != null
                ? new ArrayList<>(Arrays.asList(customer.getType())) : null;
        type.setSelected(selected);
        selected = customer.getSegment() != null
                ? new ArrayList<>(Arrays.asList(customer.getSegment())) : null;
        segment.setSelected(selected);
        country.setSelection(countryAdapter.getPosition(customer.getAddressCountry()));

        // In read-only mode every input is disabled and the registry button hidden; no ICO watcher
        // is added.
        if (_realizationActivity.getIsReadOnly()) {
            name.setEnabled(false);
            address.setEnabled(false);
            addressLandRegistryNumber.setEnabled(false);
            addressHouseNumber.setEnabled(false);
            city.setEnabled(false);
            postNumber.setEnabled(false);
            ico.setEnabled(false);
            btnAres.setVisibility(View.GONE);
            type.setEnabled(false);
            segment.setEnabled(false);
            country.setEnabled(false);
        } else {
            AcquisitionResultReasonType resultReasonType = _realizationActivity.getActivitySfa().getAcquisitionResultReasonType();

            // Example: with reason SUCCESS, type and segment are disabled; with a null reason or
            // any other reason they stay editable.
            type.setEnabled(resultReasonType == null || !resultReasonType.equals(AcquisitionResultReasonType.SUCCESS));
            segment.setEnabled(resultReasonType == null || !resultReasonType.equals(AcquisitionResultReasonType.SUCCESS));

            // warn when another customer is already registered with the entered ICO
            ico.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every text change, including deletions, passes the current ICO to the
                    // registry button.
                    btnAres.setIco(ico.getText().toString());

                    // count is the number of characters just inserted, so typing "1" (count 1)
                    // runs the lookup, while a backspace (count 0) does not; the check also needs
                    // the resource flag to be true.
                    if (count >= 1 && AcquisitionEvidenceStep.this.getResources().getBoolean(R.bool.is_ico_duplicities_check_enabled)) {
                        CustomerFilter filter = new CustomerFilter();
                        filter.states = CustomerFilter.DEFAULT_STATES;
                        filter.Ico = ico.getText().toString();
                        // At most one matching customer is fetched, with no sorting, and only that
                        // row is compared below.
                        filter.limitRows = 1L;
                        filter.sortingMode = null;
                        List<Customer> items = getDao(Customer.class).getByFilter(filter);
                        // No dialog when the match is the edited customer itself; otherwise the
                        // dialog is titled with the other customer's name.
                        if (items.size() > 0 && !items.get(0).equals(customer)) {
                            InformationDialog dialog = InformationDialog.newInstance(items.get(0).getName(),
                                    getString(R.string.customer_already_registered, ico.getText().toString()), null);
                            dialog.show(getChildFragmentManager(), "info");
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

    }

    @Override
    public boolean canDisplay() {
        return true;
    }

    @Override
    public Fragment createFragment() {
        // The step object and its fragment are the same instance.
        return this;
    }

    @Override
    public String getTitle(Context context) {
        // The scenario step's name is preferred; without a step the generic acquisition-evidence
        // title is used.
        if (_step != null)
            return _step.getName();
        else
            return context.getString(R.string.acquistion_evidence);
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_edit;
    }


    @Override
    public boolean canLeave() {
        if (this.getActivity() != null) {
            // Hides the soft keyboard of the focused view, if any, before leaving; leaving is
            // never blocked.
            InputMethodManager imm = (InputMethodManager) this.getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (this.getActivity().getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(this.getActivity()
                        .getCurrentFocus().getWindowToken(), 2);
        }
        return true;
    }



    @Override
    public void save(IRealizationActivity activity) {
        // The customer is reloaded by id; when the DAO returns null nothing is written.
        Customer customer = getCustomer();
        if (customer == null) return;

        // Only the first selected type or segment is stored; a null selection clears the field on
        // the customer.
        customer.setType(type.getSelected() == null ? null : (CustomerType) type.getSelected().get(0));
        customer.setSegment(segment.getSelected() == null ? null : (CustomerSegment) segment.getSelected().get(0));
        customer.setName(name.getText().toString());
        customer.setAddressStreet(address.getText().toString());
        customer.setAddressLandRegistryNumber(addressLandRegistryNumber.getText().toString());
        customer.setAddressHouseNumber(addressHouseNumber.getText().toString());
        customer.setAddressCity(city.getText().toString());
        customer.setAddressZip(postNumber.getText().toString());
        customer.setICO(ico.getText().toString());
        // Index 0 of the country adapter holds null, so the "not assigned" choice clears the
        // country.
        customer.setAddressCountry((Country) country.getSelectedItem());

        SfaApp.getInstance().getDao(Customer.class).save(customer);
    }


    @Override
    public boolean preventNextSteps(ActivitySfa activity) {
        // Before onCreateView the views are unbound, so the step cannot block and returns false.
        if (name == null) return false;

        // Each empty mandatory field gets its own error, so all missing fields are marked at once
        // and not only the first.
        if (name.getText().toString().isEmpty()) {
            name.setError(getString(R.string.mandatory_mode_mandatory));
        }
        if (address.getText().toString().isEmpty()) {
            address.setError(getString(R.string.mandatory_mode_mandatory));
        }
        if (city.getText().toString().isEmpty()) {
            city.setError(getString(R.string.mandatory_mode_mandatory));
        }

        // Example: name "A", address "B", city "" marks city and returns true; all three non-empty
        // returns false.
        return name.getText().toString().isEmpty() ||
                city.getText().toString().isEmpty() ||
                address.getText().toString().isEmpty();
    }

    @Override
    public Integer getNumberOfMandatoryTask(ActivitySfa activity) {
        return null;
    }

    @Override
    public ResultCollection realizationFinishValidation(ActivitySfa activity) {
        return null;
    }

    @Override
    public boolean isEmpty(ActivitySfa activity) throws Exception {
        // The step always reports itself as not empty.
        return false;
    }

    @Override
    public void onLocationChange(Location location) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // A dialog that arrived while paused is shown now.
        _activityIsPaused = false;
        if (_pendingDialog != null)
            showPendingDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        _activityIsPaused = true;
        // Called only for its side effect of marking empty mandatory fields; the returned flag is
        // ignored here.
        preventNextSteps(_realizationActivity.getActivitySfa());
    }



    @Override
    public void onItemsSelectedByTreeView(Set<UUID> itemIds, int id) {

    }

    @Override
    public void showDialog(AresServiceResult result, DialogFragment aresDialog) {
        // The dialog is stored first, so it stays pending if the fragment is paused and onResume
        // shows it later.
        _pendingDialog = aresDialog;

        showPendingDialog();
    }

    private void showPendingDialog() {
        // While paused the dialog stays in _pendingDialog; once shown it is cleared so it is shown
        // only once.
        if (!_activityIsPaused) {
            _pendingDialog.show(getFragmentManager(), "pendingDialog");
            _pendingDialog = null;
        }
    }

    private BroadcastReceiver aresReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The serialized details from the broadcast process their own result and call back
            // into this fragment, for example through showDialog.
            AresServiceDetails details =
                    (AresServiceDetails) intent.getSerializableExtra("cz.solmetro.sfa.ares.AresService.Details");
            details.processResult(AcquisitionEvidenceStep.this);
        }
    };

    @Override
    public Customer getCustomer() {
        // Each call loads the customer from the DAO by the stored id, so onDestroy, save and
        // propertyChange all work on the loaded copy.
        return getDao(Customer.class).load(_customerId);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        Customer customer = getCustomer();
        // Events from any other customer are ignored.
        if (!customer.equals(event.getSource())) return;

        for (PropertyChange change : event.getChanges()) {

            // Only name, street, land registry number, house number, city and ZIP are mirrored
            // into the views; ICO, type and segment changes are not refreshed here.
            if (change.getProperty().equals(Customer.Properties.NAME)) {
                name.setText(customer.getName());
            } else if (change.getProperty().equals(Customer.Properties.ADDRESS_STREET)) {
                address.setText(customer.getAddressStreet());
            } else if (change.getProperty().equals(Customer.Properties.ADDRESS_LAND_REGISTRY_NUMBER)) {
                addressLandRegistryNumber.setText(customer.getAddressLandRegistryNumber());
            } else if (change.getProperty().equals(Customer.Properties.ADDRESS_HOUSE_NUMBER)) {
                addressHouseNumber.setText(customer.getAddressHouseNumber());
            } else if (change.getProperty().equals(Customer.Properties.ADDRESS_CITY)) {
                city.setText(customer.getAddressCity());
            } else if (change.getProperty().equals(Customer.Properties.ADDRESS_ZIP)) {
                postNumber.setText(customer.getAddressZip());
            }

             // Country is checked in its own if, after the chain, and moves the spinner to the
             // adapter position of the new country.
             if (change.getProperty().equals(Customer.Properties.ADDRESS_COUNTRY)) {
                country.setSelection(countryAdapter.getPosition(customer.getAddressCountry()));
            }
        }
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the step (becoming invisible) writes the current view contents back into the
        // customer through save.
        if (!isVisibleToUser) {
            save(_realizationActivity);
        }
    }
}
