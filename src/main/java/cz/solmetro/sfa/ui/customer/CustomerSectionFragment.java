/*
 * Shows a list of customers filtered by a CustomerFilter and reports the chosen customer to the
 * hosting IMasterContainer, which shows its details. A loader with ID 1 fetches the list rows:
 * readData restarts it with the current filter, and onLoadFinished hands the rows to the list
 * adapter. The options menu gets one extra entry for each active business scenario. Picking one,
 * or confirming it in a conflict dialog, creates and starts an activity for the selected customer.
 * The date picker callback instead plans a visit for a chosen day. Shared state is the selected
 * customer ID, the filter, the filtering flag and the planning-context flag. onCreate must store
 * the allowed relation IDs in the arguments before createFilter, getTitle or onPrepareOptionsMenu
 * read them.
 */
package cz.solmetro.sfa.ui.customer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.collections.CollectionUtils;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.amber.ui.DatePickerFragment;
import cz.solmetro.amber.ui.DefaultCheckedProcedure;
import cz.solmetro.amber.ui.FragmentOrActivity;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.amber.utils.PermissionUtils;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.config.SfaConfig;
import cz.solmetro.sfa.data.CustomerListItem;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivityAction;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.ActivityTypeCategory;
import cz.solmetro.sfa.entities.AreasForCurrentUser;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.entities.OwnedAreas;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.entities.ScenarioState;
import cz.solmetro.sfa.entities.UserDayInfo;
import cz.solmetro.sfa.entities.automax.BranchToCustomerConversion;
import cz.solmetro.sfa.entities.automax.CancelSuspect;
import cz.solmetro.sfa.entities.automax.CustomerSearchResolverOilResponse;
import cz.solmetro.sfa.entities.automax.ProspectToCustomerConversion;
import cz.solmetro.sfa.entities.automax.SuspectToProspectConversion;
import cz.solmetro.sfa.filters.ActivitySfaFilter;
import cz.solmetro.sfa.filters.ActivityTypeFilter;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.filters.ScenarioFilter;
import cz.solmetro.sfa.filters.UserDayInfoFilter;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IMasterFragment;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.SectionListLoader;
import cz.solmetro.sfa.ui.activity.ActivityUtils;
import cz.solmetro.sfa.ui.automax.CustomerSearchResolverOilProgressDialog;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;
import cz.solmetro.sfa.ui.dialogs.SimpleTextFragment2;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class CustomerSectionFragment extends FragmentBase
        implements
        IMasterFragment,
        ICustomerFilterListener,
        ConfirmationDialogFragment.Listener,
        LoaderManager.LoaderCallbacks<EntityResult<CollectionBase<CustomerListItem>>>,
        ICustomerProvider,
        SimpleTextFragment2.Listener,
        CustomerSearchResolverOilProgressDialog.Listener,
        DatePickerDialog.OnDateSetListener {

    /**
     * Menu identifier of this section; getMenuId returns it as a string.
     */
    public static final int MENU_ID = 1;
    /**
     * Scenario menu items get IDs from ACTION_SETTINGS + 2 upward. The first scenario gets ID 61
     * with order 60, the second ID 62 with order 61. onOptionsItemSelected treats IDs above 60 and
     * below 100 as scenario items.
     */
    public static final int ACTION_SETTINGS = 59; // start of action menu items id

    public static final int MENU_ID_SUSPECT = 1010;

    /**
     * Argument key for a list of relation UUID strings. onCreate fills in a default list, and
     * createFilter, getTitle and onPrepareOptionsMenu read it.
     */
    public static final String ALLOWED_RELATION_IDS = "cz.solmetro.sfa.ui.customer.CustomerSectionFragment.RelationIds";

    private static final String FILTER = "filter";
    private static final String FILTER_DATA = "filter_data";

    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * Row currently checked in the list, kept across recreation through the saved state;
     * INVALID_POSITION means no row.
     */
    private int _activatedPosition = AdapterView.INVALID_POSITION;
    /**
     * ID of the chosen customer. getCustomer reloads the entity from it on each call, and null
     * means nothing is selected.
     */
    private UUID _selectedCustomerId = null;
    /**
     * Current filter. It is restored from the saved state, created lazily by getFilter and
     * replaced by filterList.
     */
    private CustomerFilter _filterData;
    /**
     * True after filterList and false after removeFilteringFromList; it is saved and restored with
     * the instance state.
     */
    private boolean _filtering;
    private CustomerDetailFragmentProvider _detailProvider = new CustomerDetailFragmentProvider();
    private ListView listview;
    /**
     * Set when the planning date picker is opened, so that onDateSet plans an activity only for
     * that picker and then clears the flag.
     */
    private boolean _activityPlanningContext = false;

    /**
     * Called from the list click handler with the fully loaded customer; the stored ID drives
     * getCustomer and the menu state.
     */
    public void onCustomerListItemSelected(Customer customer) {
        _selectedCustomerId = customer.getId();
        _detailProvider.setCustomer(customer);
        loadSelectedContent();
    }

    @Override
    public String getMenuId() {
        return Integer.toString(MENU_ID);
    }

    @Override
    public DetailFragmentProvider getDetailProvider() {
        return _detailProvider;
    }

    public CustomerSectionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default list is stored only when the caller supplied none, so a caller's own list,
        // for example a single relation, is kept. createFilter reads this key without checking for
        // it.
        if (getArguments() == null || !getArguments().containsKey(CustomerSectionFragment.ALLOWED_RELATION_IDS)) {
            if (getArguments() == null)
                setArguments(new Bundle());
            // Default allowed relations are prospect, customer and branch; default filters later
            // drop branch again.
            ArrayList<String> relationIds = new ArrayList<String>();
            relationIds.add(CatalogContainer.AutomaxCustomerRelation.PROSPECT.toString());
            relationIds.add(CatalogContainer.AutomaxCustomerRelation.CUSTOMER.toString());
            relationIds.add(CatalogContainer.AutomaxCustomerRelation.BRANCH.toString());
            getArguments().putStringArrayList(CustomerSectionFragment.ALLOWED_RELATION_IDS, relationIds);
        }

        // Without this call onCreateOptionsMenu and onPrepareOptionsMenu would not be called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.customer_section_fragment, container, false);

        listview = (ListView) view.findViewById(R.id.listview);
        listview.setFastScrollEnabled(true);
        // A fresh, empty adapter for each view; onLoadFinished fills it once the loader delivers
        // rows.
        CustomerListAdapter2 adapter = new CustomerListAdapter2(getActivity());
        listview.setAdapter(adapter);

        // The filter must be restored before updateControls, because readData serializes getFilter
        // into the loader arguments.
        if (savedInstanceState != null && savedInstanceState.containsKey(FILTER_DATA))
            _filterData = (CustomerFilter) savedInstanceState.getSerializable(FILTER_DATA);

        if (savedInstanceState != null && savedInstanceState.containsKey(FILTER))
            _filtering = savedInstanceState.getBoolean(FILTER);
        else
            _filtering = false;

        // Starts the first load; onResume calls updateControls again.
        updateControls();

        listview.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // List rows are lightweight CustomerListItem objects, so the full Customer is
                // loaded by the row's ID before being selected.
                final Customer customer = getDao(Customer.class).load(
                        ((CustomerListAdapter2) listview.getAdapter()).getItem(position).getId()
                );
                onCustomerListItemSelected(customer);
            }
        });
        // Reports the current selection, possibly null, to the container so that the detail pane
        // matches this fragment after recreation.
        loadSelectedContent();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restore the previously serialized activated item position.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            // Restores the checked row saved in onSaveInstanceState.
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }

        setActivateOnItemClick(true);
    }

    /**
     * In single-choice mode, only one row at a time shows the activated state.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        listview.setChoiceMode(activateOnItemClick
                ? AbsListView.CHOICE_MODE_SINGLE
                : AbsListView.CHOICE_MODE_NONE);
    }


    /**
     * INVALID_POSITION unchecks the previously stored row. Any other position checks that row,
     * which in single-choice mode unchecks the old one.
     */
    public void setActivatedPosition(int position) {
        if (position == AdapterView.INVALID_POSITION) {
            listview.setItemChecked(_activatedPosition, false);
        } else {
            listview.setItemChecked(position, true);
        }

        _activatedPosition = position;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The position is written only when a row is checked, so a restore without the key leaves
        // the list unselected.
        if (_activatedPosition != AdapterView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, _activatedPosition);
        }

        // save the state of the filter
        outState.putBoolean(FILTER, _filtering);
        // The filter is saved even when null, so a recreated fragment falls back to createFilter
        // through getFilter.
        outState.putSerializable(FILTER_DATA, _filterData);
    }

    /**
     * Returns active scenarios whose activity type is active and in the business category.
     * onCreateOptionsMenu, onPrepareOptionsMenu, onOptionsItemSelected and onPositiveClick all map
     * menu IDs to positions in this list, so they rely on the query returning the same scenarios
     * in the same order each time.
     */
    private List<Scenario> getScenarios() {
        ActivityTypeFilter atFilter = new ActivityTypeFilter();
        atFilter.state = EntityState.Active;
        atFilter.category = ActivityTypeCategory.BUSINESS;

        ScenarioFilter filter = new ScenarioFilter();
        filter.state = ScenarioState.ACTIVE;
        filter.relatedActivityTypes = atFilter;
        return SfaApp.getInstance().getDao(Scenario.class).getByFilter(filter);
    }

    @Override
    public void filterList(CustomerFilter filter) {
        // Stores the filter, reloads and sets the flag. invalidateOptionsMenu makes
        // onPrepareOptionsMenu run again so the clear-filter item follows the new filter.
        _filterData = filter;
        readData();
        _filtering = true;
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void removeFilteringFromList() {
        // createFilter rebuilds the default filter from the allowed relations before the reload.
        createFilter();
        readData();
        _filtering = false;
        getActivity().invalidateOptionsMenu();
    }

    /**
     * When an item was selected load details
     */
    private void loadSelectedContent() {
        // The container always receives the current ID, or null when nothing is selected, so it
        // can clear its detail pane.
        if (_selectedCustomerId == null)
            ((IMasterContainer) getActivity()).onItemSelected(null);
        else
            ((IMasterContainer) getActivity()).onItemSelected(_selectedCustomerId);
    }

    @Override
    public String getTitle() {
        // Exactly one allowed relation gives the suspect title. Any other count, including the
        // three defaults, gives the customers title.
        if (getArguments() != null && getArguments().containsKey(CustomerSectionFragment.ALLOWED_RELATION_IDS)) {
            ArrayList<String> list = getArguments().getStringArrayList(CustomerSectionFragment.ALLOWED_RELATION_IDS);
            if (list != null && list.size() == 1) {
                return SfaApp.getContext().getString(R.string.suspect);
            }
        }

        return SfaApp.getContext().getString(R.string.customers);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.customer_bar, menu);

        // Adds one scenario entry to the inflated menu for each scenario; onPrepareOptionsMenu
        // decides which of them are visible.
        List<Scenario> scenarios = getScenarios();

        // idx runs from 1 to the scenario count. With three scenarios it adds IDs 61, 62 and 63
        // with orders 60, 61 and 62, and ID 61 maps back to list index 0.
        for (int idx = 1; idx < scenarios.size() + 1; idx++) {
            int index = idx;
            Scenario scenario = scenarios.get(idx - 1);
            MenuItem item = menu.add(0, ACTION_SETTINGS + 1 + index, ACTION_SETTINGS + index, scenario.getName());
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem clearFilterItem = menu.findItem(R.id.menu_item_clear_filter);
        // The clear-filter item is visible only when a filter exists and is not empty.
        clearFilterItem.setVisible(_filterData != null && !_filterData.isEmpty(false));

        // Loads today's active day record, at most one row; it may be null, and both realization
        // checks below receive it as is.
        UserDayInfoFilter filterToday = new UserDayInfoFilter();
        filterToday.date = SfaDate.getToday();
        filterToday.state = EntityState.Active;
        filterToday.limitRows = 1L;
        UserDayInfo todayDayInfo = (UserDayInfo) new EntityCollection<UserDayInfo>(SfaApp.getInstance().getDao(UserDayInfo.class),
                filterToday).singleOrNull();

        Customer customer = getCustomer();
        MenuItem activityPlanning = menu.findItem(R.id.menu_item_visit_activity_planning);
        // Planning needs a customer, because onDateSet builds the activity for the selected one.
        activityPlanning.setEnabled(customer != null);

        List<Scenario> scenarios = getScenarios();
        List<Scenario> availableScenarios = new ArrayList<Scenario>();

        boolean canVisitsRealizationByDayState = ActivityAction.canRealizeVisit(todayDayInfo);
        boolean canVisitsRealizationByVanSelling = ActivityAction.canRealizeVisitByVanSelling(todayDayInfo);

        // Scenario entries can become visible only with full realization permission, or with
        // limited permission while the number of customers does not exceed the configured limit.
        if (User.getCurrent().hasPermission(CatalogContainer.Permission.ACTIVITY_REALIZATION) ||
                (User.getCurrent().hasPermission(CatalogContainer.Permission.ACTIVITY_REALIZATION_LIMITED)
                        && !Customer.existMoreThan(SfaConfig.activityRealizationLimitedLimit))) {
            // With no customer selected, only scenarios of the acquisition visit type are offered.
            if (customer == null) {
                ActivityTypeFilter atFilter = new ActivityTypeFilter();
                atFilter.id = CatalogContainer.ActivityTypes.ACQUISITION_VISIT;
                atFilter.state = EntityState.Active;
                // When either today check fails, the type filter sets workDayMustBeStarted to
                // false; otherwise that field is left untouched.
                if (!canVisitsRealizationByDayState || !canVisitsRealizationByVanSelling)
                    atFilter.workDayMustBeStarted = false;

                ScenarioFilter filter = new ScenarioFilter();
                filter.state = ScenarioState.ACTIVE;
                filter.relatedActivityTypes = atFilter;
                availableScenarios.addAll(SfaApp.getInstance().getDao(Scenario.class).getByFilter(filter));
            } else {
                // With a customer selected, this collects distinct activity type IDs of scenarios
                // that pass two checks. First, the day state allows realization or the type does
                // not need a started workday. Second, the van-selling check allows realization.
                List<UUID> activityTypeIds = new ArrayList<UUID>();
                for (Scenario scenario : scenarios) {
                    if (!activityTypeIds.contains(scenario.getRelatedActivityTypeId())) {
                        if (canVisitsRealizationByDayState || !scenario.getRelatedActivityType().getWorkdayMustBeStarted()) {
                            if (canVisitsRealizationByVanSelling) {
                                activityTypeIds.add(scenario.getRelatedActivityTypeId());
                            }
                        }
                    }
                }
                // For each area of the current user that the customer belongs to, this adds the
                // customer's scenarios for every collected type in that area. Duplicates do no
                // harm, because the list is only queried with contains below.
                for (OrgUnit unit : new AreasForCurrentUser()) {
                    if (customer.getAreaIds().contains(unit.getId())) {
                        for (UUID activityTypeId : activityTypeIds)
                            availableScenarios.addAll(customer.getScenarios(activityTypeId, unit.getId()));
                    }
                }
            }
        }
        // id follows the numbering from onCreateOptionsMenu: the nth scenario's item has ID 60 + 1
        // + n and is visible only when that scenario was found available above.
        int id = 0;
        for (Scenario scenario : scenarios) {
            id++;
            menu.findItem(ACTION_SETTINGS + 1 + id).setVisible(availableScenarios.contains(scenario));
        }

        // Plain customer creation is always hidden; new records are created through the prospect
        // and branch entries.
        menu.findItem(R.id.new_customer).setVisible(false);

        // Creation and quick-filter entries follow the allowed relations. Prospect covers the
        // new-prospect and prospect-filter entries, branch covers the new-branch and branch-filter
        // entries, and customer covers the active and inactive customer filters.
        if (getArguments() != null &&
                getArguments().containsKey(CustomerSectionFragment.ALLOWED_RELATION_IDS)) {
            ArrayList<String> allowedRelations = getArguments().getStringArrayList(CustomerSectionFragment.ALLOWED_RELATION_IDS);
            menu.findItem(R.id.new_prospect).setVisible(allowedRelations.contains(CatalogContainer.AutomaxCustomerRelation.PROSPECT.toString()));
            menu.findItem(R.id.new_branch).setVisible(allowedRelations.contains(CatalogContainer.AutomaxCustomerRelation.BRANCH.toString()));
            menu.findItem(R.id.custom_filter_customers).setVisible(allowedRelations.contains(CatalogContainer.AutomaxCustomerRelation.CUSTOMER.toString()));
            menu.findItem(R.id.custom_filter_prospect).setVisible(allowedRelations.contains(CatalogContainer.AutomaxCustomerRelation.PROSPECT.toString()));
            menu.findItem(R.id.custom_filter_branches).setVisible(allowedRelations.contains(CatalogContainer.AutomaxCustomerRelation.BRANCH.toString()));
            menu.findItem(R.id.custom_filter_inactive_customers).setVisible(allowedRelations.contains(CatalogContainer.AutomaxCustomerRelation.CUSTOMER.toString()));
        }

        // Conversion entries depend on the selected customer. A suspect can become a prospect, an
        // undecided prospect or undecided branch can become a customer, and a suspect that is not
        // discarded can be cancelled. Each of these runs through DefaultCheckedProcedure with the
        // stored customer ID.
        menu.findItem(R.id.convert_to_prospect).setVisible(customer != null && customer.getRelationId().equals(CatalogContainer.AutomaxCustomerRelation.SUSPECT));
        menu.findItem(R.id.convert_to_customer).setVisible(customer != null &&
                customer.getRelationId().equals(CatalogContainer.AutomaxCustomerRelation.PROSPECT) && customer.getState() == CustomerState.UNDECIDED);
        menu.findItem(R.id.convert_branch_to_customer).setVisible(customer != null &&
                customer.getRelationId().equals(CatalogContainer.AutomaxCustomerRelation.BRANCH) && customer.getState() == CustomerState.UNDECIDED);
        menu.findItem(R.id.cancel_suspect).setVisible(customer != null &&
                customer.getRelationId().equals(CatalogContainer.AutomaxCustomerRelation.SUSPECT) && customer.getState() != CustomerState.DISCARDED);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Scenario items are IDs 61 to 99. The list index is the ID minus 61, so ID 62 selects the
        // second scenario.
        if ((item.getItemId()) > (ACTION_SETTINGS + 1) && (item.getItemId()) < 100) {

            List<Scenario> scenarios = getScenarios();
            Scenario selectedScenario = scenarios.get(item.getItemId() - ACTION_SETTINGS - 1 - 1);

            // Searches today's activities of the current user in their areas for a business
            // activity on the same customer. When the chosen scenario's type is the acquisition
            // visit, no activity matches, so no conflict is reported.
            ActivitySfa currentActivity = null;
            ActivitySfaFilter filterActivity = ActivitySfaFilter.getForDay(SfaDate.getToday(),
                    User.getCurrent().getId(), new AreasForCurrentUser());
            List<ActivitySfa> currentActivities = SfaApp.getInstance().getDao(ActivitySfa.class).getByFilter(filterActivity);
            for (ActivitySfa activity : currentActivities)
                if (activity.getType().getCategory().equals(ActivityTypeCategory.BUSINESS) &&
                        !selectedScenario.getRelatedActivityType().equals(ActivityType.getAcquisitionVisitType()) &&
                        activity.getCustomer() != null &&
                        activity.getCustomer().equals(getCustomer())) {
                    currentActivity = activity;
                    break;
                }

            // Without a conflict the activity is created at once, after checking that the ID lies
            // within the current scenario count. With a conflict, a confirmation dialog carries
            // the item ID as its value, and onPositiveClick maps it back to the scenario.
            if (currentActivity == null) {
                if (item.getItemId() <= scenarios.size() + ACTION_SETTINGS + 1)
                    createActivityAndStartRealization(selectedScenario.getRelatedActivityType(), selectedScenario);
            } else {
                ConfirmationDialogFragment.newInstance(this,
                        null,
                        item.getItemId(),
                        currentActivity.getName(),
                        getString(R.string.conflict_activity_confirmation, currentActivity.getName(),
                                currentActivity.getType().getName()),
                        getString(R.string.yes),
                        getString(R.string.no)).show(getFragmentManager(), "dialog");
            }
            return true;
        } else if (item.getItemId() == R.id.menu_item_show_overview) {
            // The overview fragment receives the current filter and replaces the master container.
            // The back-stack entry lets the back button return to this list.
            Fragment fragment = _detailProvider.getOverview().getFragment();
            ((CustomerOverviewFragment) fragment).setFilter(_filterData);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.master_container, fragment);
            transaction.addToBackStack("customer_overview");
            transaction.commit();
            return true;
        } else if (item.getItemId() == R.id.new_customer) {
            Intent intent = new Intent(getActivity(), CustomerEditActivity.class);
            // Request code 1188 is shared by every editor launch here; onActivityResult reloads
            // the list whatever the code.
            startActivityForResult(intent, 1188);
            return true;
        } else if (item.getItemId() == R.id.menu_item_clear_filter) {
            removeFilteringFromList();
            return true;
        } else if (item.getItemId() == R.id.menu_item_visit_activity_planning) {
            try {
                // The picker starts on today's date. The flag is set only after the dialog is
                // shown, so onDateSet knows this picker is for planning.
                final Calendar currentDate = Calendar.getInstance();
                DatePickerFragment datePickerFragment =
                        DatePickerFragment.newInstance(this, getString(R.string.activity_date), currentDate);
                datePickerFragment.show(getFragmentManager(), "datePicker");
                _activityPlanningContext = true;
            } catch (Exception e) {
                // A failure is only logged, and the item still counts as handled.
                LogMessage.logError("An error occurred while planning activity " + e.getMessage());
            }
            return true;
        } else if (item.getItemId() == R.id.convert_to_prospect) {
            (new DefaultCheckedProcedure<>(
                    new SuspectToProspectConversion(
                            new FragmentOrActivity(() -> CustomerSectionFragment.this), _selectedCustomerId)
            ,this::requireActivity)).execute(null);
            return true;
        } else if (item.getItemId() == R.id.convert_to_customer) {
            (new DefaultCheckedProcedure<>(
                    new ProspectToCustomerConversion(
                            new FragmentOrActivity(() -> CustomerSectionFragment.this), _selectedCustomerId)
            ,this::requireActivity)).execute(null);
            return true;
        } else if (item.getItemId() == R.id.convert_branch_to_customer) {
            (new DefaultCheckedProcedure<>(
                    new BranchToCustomerConversion(
                            new FragmentOrActivity(() -> CustomerSectionFragment.this), _selectedCustomerId)
            ,this::requireActivity)).execute(null);
            return true;
        }
        else if (item.getItemId() == R.id.new_prospect) {
            // Opens the editor preset to the prospect relation; the result reloads the list
            // through onActivityResult.
            Intent intent = new Intent(getActivity(), CustomerEditActivity.class);
            intent.putExtra("cz.solmetro.sfa.ui.customer.CustomerEditActivity.RelationId", CatalogContainer.AutomaxCustomerRelation.PROSPECT);
            startActivityForResult(intent, 1188);
            return true;
        } else if (item.getItemId() == R.id.new_branch) {
            // Asks for a text value for the new branch; the answer arrives in onPositiveClick with
            // a SimpleTextFragment2.
            SimpleTextFragment2.newInstance(null,
                    getString(R.string.new_branch),
                    getString(R.string.new_branch_ico_question),
                            false,
                            true,
                            ""
                )
                    .show(getChildFragmentManager(), "NewBranchDialog");
            return true;
        } else if (item.getItemId() == R.id.custom_filter_customers) {
            // Each quick filter first resets the MainActivity filter, then overwrites the
            // relations and states of the current filter and applies it through filterList.
            // Customers get active, prospects get new or undecided, branches get new, active or
            // undecided, and inactive customers get inactive.
            if (getActivity() != null && getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).resetFilter();

            _filterData.relationIds = Collections.singletonList(CatalogContainer.AutomaxCustomerRelation.CUSTOMER);
            _filterData.states = Collections.singletonList(CustomerState.ACTIVE);
            filterList(_filterData);
            return true;
        } else if (item.getItemId() == R.id.custom_filter_prospect) {
            if (getActivity() != null && getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).resetFilter();

            _filterData.relationIds = Collections.singletonList(CatalogContainer.AutomaxCustomerRelation.PROSPECT);
            _filterData.states = Arrays.asList(CustomerState.NEW, CustomerState.UNDECIDED);
            filterList(_filterData);
            return true;
        } else if (item.getItemId() == R.id.custom_filter_branches) {
            if (getActivity() != null && getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).resetFilter();

            _filterData.relationIds = Collections.singletonList(CatalogContainer.AutomaxCustomerRelation.BRANCH);
            _filterData.states = Arrays.asList(CustomerState.NEW, CustomerState.ACTIVE, CustomerState.UNDECIDED);
            filterList(_filterData);
            return true;
        } else if (item.getItemId() == R.id.custom_filter_inactive_customers) {
            if (getActivity() != null && getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).resetFilter();

            _filterData.relationIds = Collections.singletonList(CatalogContainer.AutomaxCustomerRelation.CUSTOMER);
            _filterData.states = Collections.singletonList(CustomerState.INACTIVE);
            filterList(_filterData);
            return true;
        } else if (item.getItemId() == R.id.cancel_suspect) {
            (new DefaultCheckedProcedure<>(
                    new CancelSuspect(
                            new FragmentOrActivity(() -> CustomerSectionFragment.this), _selectedCustomerId)
            ,this::requireActivity)).execute(null);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever the request or result code, a new adapter replaces the old one and the list
        // reloads, so changes made in the editor appear.
        CustomerListAdapter2 adapter = new CustomerListAdapter2(getActivity());
        listview.setAdapter(adapter);
        readData();
    }

    @Override
    public void onPositiveClick(ConfirmationDialogFragment dialog, UUID objectId, Integer value) {
        List<Scenario> scenarios = getScenarios();
        // The value is the menu item ID from onOptionsItemSelected. Value 61 gives index 0, and
        // the same upper bound as in that method applies.
        Scenario selectedScenario = scenarios.get((value - ACTION_SETTINGS - 1 - 1));
        if (value != null && value <= scenarios.size() + ACTION_SETTINGS + 1) {
            createActivityAndStartRealization(selectedScenario.getRelatedActivityType(), selectedScenario);
        }
    }

    @Override
    public void onNegativeClick(ConfirmationDialogFragment dialog, UUID objectId, Integer value) {
    }

    /**
     * Builds an activity of the given type for today, runs several checks that can stop it, then
     * saves it, starts realization and opens the realization screen.
     */
    private void createActivityAndStartRealization(ActivityType type, Scenario scenario) {
        ActivitySfa activity = null;

        // Today's day record is fetched or created and saved before the activity is built from it.
        UserDayInfoProxy dayInfo = UserDayInfoProxy.getOrCreate(SfaDate.getToday());
        dayInfo.save();

        UserDayInfo info = dayInfo.getDayInfo(DbAdapter.getInstance().getCurrent());

        // An acquisition visit gets no customer; every other type gets the selected customer.
        activity = new ActivitySfa(
                info,
                type,
                type.equals(ActivityType.getAcquisitionVisitType()) ? null : getCustomer(),
                0,
                scenario);
        // Without a resolvable area the activity is not saved. A warning names the customer, or
        // uses an empty name when none is selected.
        if (activity.getAreaId() == null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.setTitle(R.string.warning);
            Customer selectedCustomer = getCustomer();
            alert.setMessage(getActivity().getString(R.string.cannot_resolve_activit_area_for_customer, selectedCustomer != null ? selectedCustomer.getName() : ""));
            alert.setNeutralButton(R.string.confirm, null);
            alert.show();
            return;
        }

        if (scenario != null)
            activity.setScenarioDefinition(scenario);

        // A conflicting activity for the day stops the flow here.
        if (ActivitySfa.hasConflictingActivity(activity, dayInfo, getActivity()))
            return;

        // Without fine location permission the permission is requested and the flow stops; the
        // user has to pick the scenario again afterwards.
        if (!PermissionUtils.checkLocatonPermission(getActivity())) {
            getActivity().requestPermissions(
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION
                    },
                    PermissionUtils.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            return;
        }

        // Only users who have the limited permission but not the full one for the activity's area
        // and tenant hit the customer-count limit, and they see a toast with that limit.
        if (!User.getCurrent().hasPermission(
                CatalogContainer.Permission.ACTIVITY_REALIZATION,
                activity.getAreaId(),
                activity.getTenant()) &&
                User.getCurrent().hasPermission(CatalogContainer.Permission.ACTIVITY_REALIZATION_LIMITED,
                        activity.getAreaId(),
                        activity.getTenant())) {
            if (Customer.existMoreThan(SfaConfig.activityRealizationLimitedLimit)) {
                ScreenUtils.showToast(getContext(),
                        getString(R.string.permissions_activity_realization_error_message,
                                String.valueOf(SfaConfig.activityRealizationLimitedLimit)));
                return;
            }
        }

        // The activity is saved before realization starts, and only a PLANNED activity is switched
        // to realization.
        SfaApp.getInstance().getDao(ActivitySfa.class).save(activity);

        if (activity.getState() == ActivityState.PLANNED)
            activity.startRealization(dayInfo);

        // The realization screen opens even when the activity was not in the PLANNED state.
        Intent intent = ActivityUtils.createActivityRealizationIntent(getActivity(), activity);
        getActivity().startActivity(intent);
    }

    @Override
    public CustomerFilter getFilter() {
        // Lazy creation guarantees a non-null filter for readData and isFilterActive.
        if (_filterData == null) {
            createFilter();
        }
        return _filterData;
    }

    private void readData() {
        // Loader 1 is destroyed first because initLoader with an existing ID keeps the old loader
        // and its old arguments; destroying it forces a new loader with the current filter.
        getLoaderManager().destroyLoader(1);

        // setup the loader
        Bundle args = new Bundle();
        args.putSerializable(FILTER_DATA, getFilter());
        getLoaderManager().initLoader(1, args, this);
    }

    @Override
    public Loader<EntityResult<CollectionBase<CustomerListItem>>> onCreateLoader(int id, Bundle args) {
        // The select clauses come from the filter serialized into the arguments, and the convertor
        // turns result rows into CustomerListItem objects.
        return new SectionListLoader<CustomerListItem>(
                getActivity(),
                new CustomerListItem.ClauseProvider().getSelectClauses((CustomerFilter) args.getSerializable(FILTER_DATA)),
                null,
                new CustomerListItem.CursorConvertor());
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<CollectionBase<CustomerListItem>>> loader, EntityResult<CollectionBase<CustomerListItem>> data) {
        ((CustomerListAdapter2) listview.getAdapter()).setItems(data.getEntity());
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<CollectionBase<CustomerListItem>>> loader) {

    }

    @Override
    public Customer getCustomer() {
        // The customer is reloaded by the stored ID on each call, so the menu sees its current
        // relation and state, for example after a conversion.
        return getDao(Customer.class).load(_selectedCustomerId);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        try {
            if (_activityPlanningContext) {
                // The flag is cleared before any work, so a later date callback does not plan a
                // second activity.
                _activityPlanningContext = false;

                Customer customer = getCustomer();
                // Looks for active scenarios that include this customer, can be realized on the
                // mobile client, are assigned to the user's owned areas and relate to an active
                // business type other than acquisition.
                ScenarioFilter filter = new ScenarioFilter();
                filter.state = ScenarioState.ACTIVE;
                filter.customerIdInScope = customer.getId();
                filter.enableRealizationOnMobileClient = true;
                filter.assignedToAreasId = new ListOf<>(new Mapped<>(SfaEntity::getId, new OwnedAreas()));
                filter.relatedActivityTypes = new ActivityTypeFilter();
                filter.relatedActivityTypes.category = ActivityTypeCategory.BUSINESS;
                filter.relatedActivityTypes.state = EntityState.Active;
                filter.relatedActivityTypes.skipAcquisition = true;
                List<Scenario> scenarios = getDao(Scenario.class).getByFilter(filter);
                // Exactly one match is used with its type. Zero or several matches fall back to
                // the generic visit type with no scenario.
                Scenario scenario = scenarios.size() == 1 ? scenarios.get(0) : null;
                ActivityType type = scenario == null ? ActivityType.getVisitType() : scenario.getRelatedActivityType();

                ActivityType acquisitionVisit = ActivityType.getAcquisitionVisitType();
                // An undecided customer always gets an acquisition visit, whatever the scenario
                // search found.
                ActivityType activityType = customer.getState() == CustomerState.UNDECIDED ? acquisitionVisit : type;

                ITenant tenant = DbAdapter.getInstance().getCurrent();
                UserDayInfoProxy dayInfo =
                        UserDayInfoProxy.getOrCreate(new SfaDate(year, month + 1, dayOfMonth)); // the picker's month is 0-based

                // The activity is built for the picked day and only planned here; realization does
                // not start.
                ActivitySfa activity = new ActivitySfa(
                        dayInfo.getDayInfo(tenant),
                        activityType,
                        customer,
                        0,
                        scenario);
                // With a resolved area the activity is saved and a toast confirms it. Otherwise a
                // warning naming the customer is shown and nothing is saved.
                if (activity.getAreaId() != null) {
                    if (scenario != null)
                        activity.setScenarioDefinition(scenario);

                    SfaApp.getInstance().getDao(ActivitySfa.class).save(activity);
                    ScreenUtils.showToast(getActivity(), getActivity().getString(R.string.activity_has_been_planned), Toast.LENGTH_LONG);
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                    alert.setTitle(R.string.warning);
                    alert.setMessage(getActivity().getString(R.string.cannot_resolve_activit_area_for_customer, customer.getName()));
                    alert.setNeutralButton(R.string.confirm, null);
                    alert.show();
                }
            }

        } catch (Exception e) {
            // Any failure while planning is logged, and the code below still runs.
            LogMessage.logError("An error occurred while planning activity " + e.getMessage());
        }

        // If the detail pane shows the customer's activity list, its onResume is called directly
        // so it reloads and shows the planned activity.
        if (getFragmentManager().findFragmentById(R.id.detail_container) instanceof CustomerActivityListFragment)
            ((CustomerActivityListFragment) getFragmentManager().findFragmentById(R.id.detail_container)).onResume();
    }

    @Override
    public void refreshItem(UUID id) {

    }

    @Override
    public void filter(Object data) {
        listview.setItemChecked(-1, true);
        // The container passes its filter as a plain object; it is cast to CustomerFilter and
        // applied.
        filterList((CustomerFilter) data);
    }

    @Override
    public void resetFilter() {
        listview.setItemChecked(-1, true);
        removeFilteringFromList();
    }

    @Override
    public boolean isFilterActive() {
        // getFilter never returns null here, so the check works even before any filter was set.
        return !getFilter().isEmpty(false);
    }

    @Override
    public void onFragmentSelected() {

    }

    @Override
    public void onResume() {
        super.onResume();
        updateControls();
    }

    private void updateControls() {

        // The only control update is a reload of the list with the current filter.
        readData();
    }

    @Override
    public void onTenantChanged() {
        // After a tenant switch the list reloads and the container is told that nothing is
        // selected.
        readData();
        listview.setItemChecked(-1, true);
        ((IMasterContainer) getActivity()).onItemSelected(null);
    }

    private void createFilter() {
        // Converts the argument strings to UUIDs. Default relations are the allowed ones minus
        // branch, so the default arguments give prospect and customer. reset(false) then applies
        // these defaults to the new filter.
        CollectionBase<UUID> allowedRelations = CollectionUtils.convert(
                getArguments().getStringArrayList(CustomerSectionFragment.ALLOWED_RELATION_IDS),
                UUID::fromString
        );
        List<UUID> defaultRelations = new ArrayList<>(allowedRelations);
        defaultRelations.remove(CatalogContainer.AutomaxCustomerRelation.BRANCH);
        _filterData = new CustomerFilter(allowedRelations, defaultRelations);
        _filterData.reset(false);
    }

    @Override
    public void onPositiveClick(SimpleTextFragment2 dialog, ObjectIdentification objectId, String inputText) {
        // try to find existing customer
        CustomerFilter filter = new CustomerFilter();
        // Searches local customers for an active customer whose Ico equals the entered text.
        filter.Ico = inputText;
        filter.relationIds = Collections.singletonList(CatalogContainer.AutomaxCustomerRelation.CUSTOMER);
        filter.states = Collections.singletonList(CustomerState.ACTIVE);
        List<Customer> customers = getDao(Customer.class).getByFilter(filter);

        // On a match, the editor opens for a new branch with the first match as its parent. With
        // no match, a remote search dialog runs, and its result comes back through onFinish.
        if (customers.size() > 0) {
            // create new relation between customers
            Intent intent = new Intent(getActivity(), CustomerEditActivity.class);
            intent.putExtra("cz.solmetro.sfa.ui.customer.CustomerEditActivity.RelationId", CatalogContainer.AutomaxCustomerRelation.BRANCH);
            intent.putExtra("cz.solmetro.sfa.ui.customer.CustomerEditActivity.ParentCustomerId", customers.get(0).getId());
            startActivity(intent);
        } else {
            // search the customer remotely
            CustomerSearchResolverOilProgressDialog f =
                    new CustomerSearchResolverOilProgressDialog();
            f.setArguments(
                    new CustomerSearchResolverOilProgressDialog.Args(inputText).asBundle()
            );
            f.show(getChildFragmentManager(), "CustomerSearchResolverOilProgressDialog");
        }
    }

    @Override
    public void onNegativeClick(SimpleTextFragment2 dialog, ObjectIdentification objectId) {

    }

    @Override
    public void onFinish(CustomerSearchResolverOilProgressDialog dialog, EntityResult<CustomerSearchResolverOilResponse> result) {
        String errorMessage = null;

        try {
            // There are two levels of success: the remote call itself and the resolver's answer.
            // Only both together open the branch editor with the remote data.
            if (result.isSuccess()) {
                CustomerSearchResolverOilResponse resolverOilResponse = result.getEntity();
                if (resolverOilResponse.isSuccess()) {
                    Intent intent = new Intent(getActivity(), CustomerEditActivity.class);
                    intent.putExtra("cz.solmetro.sfa.ui.customer.CustomerEditActivity.RelationId", CatalogContainer.AutomaxCustomerRelation.BRANCH);
                    intent.putExtra("cz.solmetro.sfa.ui.customer.CustomerEditActivity.RemoteCustomerJson", resolverOilResponse);
                    startActivityForResult(intent, 1188);
                } else
                    errorMessage = result.getEntity().resultInfoText();
            } else {
                errorMessage = result.getDescription();
                LogMessage.logError(errorMessage);
            }
        } catch (Exception e) {
            // Any exception while handling the result becomes a generic unknown-error message, and
            // the exception is logged.
            errorMessage = getString(R.string.unknown_error);
            LogMessage.logException(e);
        }

        // Each failure path leaves a message, which is shown in an information dialog titled with
        // the new-branch label.
        if (errorMessage != null) {
            InformationDialog.newInstance(getString(R.string.new_branch),
                    errorMessage,
                    getString(android.R.string.ok)
            ).show(getChildFragmentManager(), "InfoDialog");
        }
    }
}
