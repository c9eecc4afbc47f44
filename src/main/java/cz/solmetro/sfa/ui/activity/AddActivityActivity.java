/*
 * Runs a step-by-step picker for adding activities to a user's day. The user first picks a kind of
 * activity, then a scenario, non-business type or trip template, and then customers or time
 * details; the apply button commits whichever final step is showing. Each step is a fragment. On
 * phones the steps stack in one container with back-stack entries; on tablets the list steps go to
 * a centre panel and the detail steps to a right panel. The day-info id and next position come
 * from the launching intent and are handed to the detail fragments, while the chosen scenario id
 * and the customer filter live in fields that are reset whenever a new kind or scenario is picked.
 * After every fragment change the menu, apply button and title are recomputed from whichever
 * fragment sits in the detail slot.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.TripTemplateProxy;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.AddActivityType;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.entities.UserDayInfo;
import cz.solmetro.sfa.entities.automax.IsBlueDivision;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.filters.ScenarioFilter;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IMasterFragment;
import cz.solmetro.sfa.ui.customer.CustomerFilterDialogFragment;
import cz.solmetro.sfa.ui.customer.ICustomerFilterListener;
import cz.solmetro.sfa.ui.triptemplate.TripTemplateListFragment;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class AddActivityActivity extends FragmentActivityBase implements ICustomerFilterListener,
        SelectCustomerListFragment.ISelectCustomerListFragment, IMasterContainer,
        AddActivityTypeListFragment.OnAddActivitySelectedListener, ScenarioListFragment.OnScenarioSelectedListener,
        NonBusinessTypesListFragment.OnNonBusinessTypeSelectedListener {
    /**
     * These extra keys are read from the launching intent and are also reused as argument keys for
     * the non-business detail fragment, so both sides must keep the same strings.
     */
    public static final String EXTRAS_USER_DAY_INFO_UID = "cz.solmetro.sfa.ui.activity.AddNonBusinessActivityFragment.DayInfoDate";
    public static final String EXTRAS_NEXT_POSITION = "cz.solmetro.sfa.ui.activity.AddNonBusinessActivityFragment.Position";

    private UUID _dayInfoId; // Current user day info id
    /**
     * Defaults to 0 when the intent lacks the extra. It is passed on to the non-business and
     * trip-template fragments and stored on a new acquisition activity.
     */
    private int _position;   // next activity position (when add new activity)

    private boolean _isTablet = false; // is running on tablet?
    /**
     * True only after filterList has applied a filter. It drives visibility of the clear-filter
     * menu item and is reset by removeFilteringFromList and onScenarioSelected.
     */
    private boolean _filter;

    /**
     * The filter object handed to the customer list and to the filter dialog. Its scenarioId is
     * set from _scenarioId every time the filter is rebuilt or replaced.
     */
    private CustomerFilter _filterData;
    /**
     * Cleared when a new activity kind is chosen, set in onScenarioSelected, and sent back to the
     * caller together with the selected customers.
     */
    private UUID _scenarioId;
    private Button apply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fields are filled before super.onCreate, which restores any saved fragments; the
        // day-info id stays null when the extra is absent.
        if (getIntent().getSerializableExtra(EXTRAS_USER_DAY_INFO_UID) != null) {
            _dayInfoId = (UUID) getIntent().getSerializableExtra(EXTRAS_USER_DAY_INFO_UID);
        }
        _position = getIntent().getIntExtra(EXTRAS_NEXT_POSITION, 0);

        // The filter starts with the default states; _scenarioId has not been assigned yet, so it
        // carries no scenario at this point.
        _filterData = new CustomerFilter();
        _filterData.states = CustomerFilter.DEFAULT_STATES;
        _filterData.scenarioId = _scenarioId;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_activity_view);

        // The tablet flag chooses the container ids that every getter and transaction uses:
        // right_panel and centre_panel on tablets, fragment_container on phones.
        _isTablet = TabletUtils.isTablet(this);

        Toolbar myToolbar = (Toolbar) findViewById(cz.solmetro.amber.R.id.toolbar);

        if (myToolbar != null) {
            this.setSupportActionBar(myToolbar);
        }

        // On phones the activity-kind list is added only on a fresh start. After recreation the
        // fragment manager restores the existing stack, and adding it again would put a second
        // copy on top. Nothing is added here on tablets.
        if (!_isTablet && savedInstanceState == null) {
            AddActivityTypeListFragment addActivityTypeListFragment = new AddActivityTypeListFragment();
            addActivityTypeListFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, addActivityTypeListFragment)
                    .commit();
        }

        apply = findViewById(R.id.apply);

        // Apply commits the current step. The activity closes only when setResultOK accepts the
        // input, so a bad time range keeps it open and shows a toast.
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setResultOK()) {
                    finish();
                }
            }
        });

        // On phones, back navigation pops fragments, so the menu, button and title must be
        // recomputed whenever the back stack changes.
        getSupportFragmentManager().addOnBackStackChangedListener(getOnBackStackChangeListener());
    }

    @Override
    public void onBackPressed() {
        // The result is marked cancelled before going back. On phones super pops a stacked
        // fragment while entries remain, so this result takes effect only when the activity
        // actually closes.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A refresh on resume covers fragments restored after recreation, which do not trigger a
        // back-stack change.
        refreshButton();
        refreshTitle();
    }

    private FragmentManager.OnBackStackChangedListener getOnBackStackChangeListener() {
        return new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                invalidateOptionsMenu();
                refreshButton();
                refreshTitle();
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.select_customer_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The filter and quick-filter items show only while a customer list is in the detail slot.
        // The suspect item also needs IsBlueDivision to be true. A failure in these lookups is
        // logged and the menu is still prepared.
        menu.findItem(R.id.action_bar_filter).setVisible(getSelectCustomerListFragment() != null);
        menu.findItem(R.id.menu_item_clear_filter).setVisible(_filter);
        try {
            menu.findItem(R.id.custom_filter_customers).setVisible(getSelectCustomerListFragment() != null);
            menu.findItem(R.id.custom_filter_prospect).setVisible(getSelectCustomerListFragment() != null);
            menu.findItem(R.id.custom_filter_suspect).setVisible(
                    getSelectCustomerListFragment() != null && new IsBlueDivision().value().booleanValue());
            menu.findItem(R.id.custom_filter_branches).setVisible(getSelectCustomerListFragment() != null);
        } catch (Exception ex) {
            LogMessage.logException(ex);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_bar_filter) {
            showFilterDialog();
            return true;
        } else if (id == R.id.menu_item_clear_filter) {
            removeFilteringFromList();
            return true;
        } else if (id == R.id.custom_filter_customers) {
            // Each quick filter overwrites the relation ids and states of the current filter in
            // place, keeping its other criteria, and then goes through filterList as the dialog
            // does. For example, prospect sets the PROSPECT relation with states NEW and
            // UNDECIDED.
            _filterData.relationIds = Collections.singletonList(CatalogContainer.AutomaxCustomerRelation.CUSTOMER);
            _filterData.states = Collections.singletonList(CustomerState.ACTIVE);
            filterList(_filterData);
            return true;
        } else if (id == R.id.custom_filter_prospect) {
            _filterData.relationIds = Collections.singletonList(CatalogContainer.AutomaxCustomerRelation.PROSPECT);
            _filterData.states = Arrays.asList(CustomerState.NEW, CustomerState.UNDECIDED);
            filterList(_filterData);
            return true;
        } else if (id == R.id.custom_filter_suspect) {
            _filterData.relationIds = Collections.singletonList(CatalogContainer.AutomaxCustomerRelation.SUSPECT);
            _filterData.states = Collections.singletonList(CustomerState.POTENTIAL);
            filterList(_filterData);
            return true;
        } else if (id == R.id.custom_filter_branches) {
            _filterData.relationIds = Collections.singletonList(CatalogContainer.AutomaxCustomerRelation.BRANCH);
            _filterData.states = Arrays.asList(
                    CustomerState.NEW, CustomerState.ACTIVE, CustomerState.UNDECIDED);
            filterList(_filterData);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Commits whichever detail fragment is showing, checked in this order: non-business, customer
     * list, acquisition, trip template. It returns false only for an invalid time range, so the
     * caller keeps the activity open. It also returns true when no detail fragment is present.
     */
    private boolean setResultOK() {
        if (getAddNonBusinessActivityFragment() != null) {
            if (!getAddNonBusinessActivityFragment().isTimeValid()) {
                Toast.makeText(this, R.string.incorrect_time_range, Toast.LENGTH_SHORT).show();
                return false;
            } else {
                getAddNonBusinessActivityFragment().updateObject();
            }
        } else if (getSelectCustomerListFragment() != null) {
            // For a customer list, the selected items and the scenario id go back to the caller
            // under the "SelectedIds" and "Scenario" extras with RESULT_OK.
            Intent intent = new Intent();

            // mozno prerobit na frame aboy ziskal vybrany objekt priamo z fragmentu
            SelectCustomerListFragment fragment = (SelectCustomerListFragment) getSupportFragmentManager()
                    .findFragmentById(_isTablet ? R.id.right_panel : R.id.fragment_container);

            if (fragment != null) {
                intent.putExtra("SelectedIds", (Serializable) fragment.getSelectedItems());
                intent.putExtra("Scenario", _scenarioId);
            }

            setResult(RESULT_OK, intent);
        } else if (getAddAcquisitionActivityFragment() != null) {
            AddAcquisitionActivityFragment f = getAddAcquisitionActivityFragment();

            // An end before the start is rejected, while equal start and end times pass.
            if (f.getTimeEnd().before(f.getTimeStart())) {
                Toast.makeText(this, R.string.incorrect_time_range, Toast.LENGTH_SHORT).show();
                return false;
            } else {
                // The new activity is linked to the day info loaded by _dayInfoId and gets the
                // acquisition visit type and the stored next position.
                ActivitySfa act = new ActivitySfa(
                        (UserDayInfo) getDao(UserDayInfo.class).load(_dayInfoId),
                        ActivityType.getAcquisitionVisitType(), null, _position, null);

                // The planned duration is the minutesBetween result narrowed to int, or null when
                // either time is missing.
                Integer plannedDuration = (f.getTimeStart() != null && f.getTimeEnd() != null)
                        ? Integer.valueOf((int) DateUtils.minutesBetween(f.getTimeStart(), f.getTimeEnd()))
                        : null;

                // The planned and realised times are both taken from the same start and end chosen
                // in the fragment.
                act.setPlannedDateTime(f.getTimeStart());
                act.setPlannedDuration(plannedDuration);
                act.setRealizationBegin(f.getTimeStart());
                act.setRealizationEnd(f.getTimeEnd());
                act.setScenarioDefinitionId(_scenarioId);
                act.save();
            }
        } else if (getAddFromTripTemplateFragment() != null) {
            // The trip-template step saves its own selection through the fragment.
            getAddFromTripTemplateFragment().addSelectedCustomersFromTripTemplate();
        }

        return true;
    }

    /**
     * Any earlier dialog tagged "dialog" is removed in the same transaction that shows the new
     * one, so only one filter dialog exists at a time. Nothing is shown while the activity is
     * finishing.
     */
    private void showFilterDialog() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag("dialog");
        if (dialogFragment != null) {
            fragmentTransaction.remove(dialogFragment);
        }

        if (!(isFinishing())) {
            CustomerFilterDialogFragment.newInstance(_filterData).show(fragmentTransaction, "dialog");
        }
    }

    @Override
    public void filterList(CustomerFilter customerFilter) {
        _filterData = customerFilter;
        customerFilter.scenarioId = _scenarioId;
        _filter = true;
        setFilter();
        invalidateOptionsMenu();
    }

    @Override
    public void removeFilteringFromList() {
        // A fresh default filter is built rather than clearing fields one by one, so the relation
        // ids set by the quick filters are dropped too.
        _filterData = new CustomerFilter();
        _filterData.states = CustomerFilter.DEFAULT_STATES;
        _filterData.scenarioId = _scenarioId;
        _filter = false;
        setFilter();
        invalidateOptionsMenu();
    }

    private void setFilter() {
        // Does nothing when no customer list is showing. The filter is still kept in _filterData
        // for later use by the dialog.
        SelectCustomerListFragment f = getSelectCustomerListFragment();
        if (f != null) {
            f.setFilter(_filterData);
        }
    }

    /**
     * Casts to CustomerFilter, so any other object type throws ClassCastException.
     */
    @Override
    public void filter(Object filterObject) {
        filterList((CustomerFilter) filterObject);
    }

    @Override
    public void resetFilter() {
        removeFilteringFromList();
    }

    @Override
    public Object getFragmentObject(Class<? extends Fragment> fragmentClass) {
        return null;
    }

    @Override
    public void setFragmentObject(Class<? extends Fragment> fragmentClass, Object object) {
    }

    @Override
    public IMasterFragment getLoadedSection() {
        return null;
    }

    @Override
    public void onItemSelected(int id) {
    }

    @Override
    public void onItemSelected(UUID objectId) {
    }

    @Override
    public void refreshItem(UUID uid) {
    }

    @Override
    public int selectionType() {
        return 2;
    }

    @Override
    public void onAddActivitySelected(AddActivityType type) {
        _scenarioId = null;
        ListFragmentBase fragment = null;

        switch (type) {
            case BUSINESS:
                fragment = ScenarioListFragment.newInstance(AddActivityType.BUSINESS);
                break;
            case NON_BUSINESS:
                fragment = new NonBusinessTypesListFragment();
                break;
            case ACQUISITION:
                fragment = ScenarioListFragment.newInstance(AddActivityType.ACQUISITION);
                break;
            case TRIP_TEMPLATE:
                fragment = new TripTemplateListFragment();
                break;
        }

        // fragment stays null only when the type matches none of the four cases, and then nothing
        // changes.
        if (fragment == null) return;

        // On phones, if exactly one business or acquisition scenario matches its filter, the
        // scenario list is skipped and that scenario opens directly. For example, a single
        // business scenario goes straight to the customer list. Tablets always show the list.
        if (!_isTablet && type.equals(AddActivityType.BUSINESS)) {
            List<Scenario> list = SfaApp.getInstance().getDao(Scenario.class)
                    .getByFilter(ScenarioFilter.getFilterForBusinessActivity());
            if (list.size() == 1) {
                // Business
                onScenarioSelected(list.get(0));
                return;
            }
        } else if (!_isTablet && type.equals(AddActivityType.ACQUISITION)) {
            List<Scenario> scenarios = SfaApp.getInstance().getDao(Scenario.class)
                    .getByFilter(ScenarioFilter.getFilterForAcquisitionActivity());
            if (scenarios.size() == 1) {
                // Acquisition
                onScenarioSelected(scenarios.get(0));
                return;
            }
        }

        // On tablets the list replaces the centre panel without a back-stack entry, and a leftover
        // detail fragment in the right panel is removed in a separate transaction. On phones the
        // list replaces the container and is pushed onto the back stack, so back returns to the
        // kind list.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (_isTablet) {
            transaction.replace(R.id.centre_panel, fragment);

            Fragment f = getSupportFragmentManager().findFragmentById(R.id.right_panel);
            if (f != null) {
                FragmentTransaction trn = getSupportFragmentManager().beginTransaction();
                trn.remove(f);
                trn.commit();
            }
        } else {
            transaction.replace(R.id.fragment_container, fragment);
            transaction.addToBackStack(null);
        }

        transaction.commit();
        // Running the commit now lets the getters used by the refresh calls below see the new
        // fragment.
        getSupportFragmentManager().executePendingTransactions();

        invalidateOptionsMenu();
        refreshButton();
        refreshTitle();
    }

    /**
     * Scenario selected, instantiate SelectCustomerListFragment or AddAcquisitionActivityFragment
     */
    @Override
    public void onScenarioSelected(Scenario scenario) {
        // Each new scenario resets the filter to its defaults, limited to that scenario, and
        // clears the filtered flag.
        _scenarioId = scenario.getId();
        _filterData = new CustomerFilter();
        _filterData.states = CustomerFilter.DEFAULT_STATES;
        _filterData.scenarioId = _scenarioId;
        _filter = false;
        invalidateOptionsMenu();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment f;
        // A scenario whose related type is acquisition visit opens a time-entry fragment keyed by
        // the day info. Any other scenario opens the customer list with the scenario and day-info
        // ids passed as strings.
        if (CatalogContainer.ActivityTypes.ACQUISITION_VISIT.equals(scenario.getRelatedActivityTypeId())) {
            f = new AddAcquisitionActivityFragment();
            Bundle extras = new Bundle();
            extras.putSerializable("cz.solmetro.sfa.ui.activity.AddAcquisitionActivityFragment.DayInfoDate", _dayInfoId);
            f.setArguments(extras);
        } else {
            f = new SelectCustomerListFragment();
            Bundle extras = new Bundle();
            extras.putString("SelectCustomerListFragment.scenarioUid", ((scenario != null) ? scenario.getId().toString() : null));
            extras.putString("SelectCustomerListFragment.dayInfoId", (_dayInfoId != null) ? _dayInfoId.toString() : null);
            f.setArguments(extras);
        }

        if (_isTablet) {
            transaction.replace(R.id.right_panel, f);
        } else {
            transaction.replace(R.id.fragment_container, f);
            transaction.addToBackStack(null);
        }

        // Unlike the other steps, this commit is allowed after the state has been saved; such a
        // change can be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();

        invalidateOptionsMenu();
        refreshButton();
        refreshTitle();
    }

    /**
     * NonBusiness activity selected, instantiate AddNonBusinessActivityFragment
     */
    @Override
    public void onNonBusinessTypeSelected(ActivityType type) {
        Fragment nonBusinessFragment = new AddNonBusinessActivityFragment();
        Bundle extras = new Bundle();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The non-business fragment receives the position, the day info and the type id under keys
        // shared with this activity's own extras.
        extras.putInt(EXTRAS_NEXT_POSITION, _position);
        extras.putSerializable(EXTRAS_USER_DAY_INFO_UID, _dayInfoId);
        extras.putSerializable("cz.solmetro.sfa.ui.activity.AddNonBusinessActivityFragment.ActivityType", type.getId());
        nonBusinessFragment.setArguments(extras);

        if (_isTablet) {
            transaction.replace(R.id.right_panel, nonBusinessFragment);
        } else {
            transaction.replace(R.id.fragment_container, nonBusinessFragment);
            transaction.addToBackStack(null);
        }

        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();

        invalidateOptionsMenu();
        refreshButton();
        refreshTitle();
    }

    /**
     * Shows the detail step for a chosen trip template, placed the same way as the other detail
     * fragments.
     */
    public void onTripTemplateSelected(TripTemplateProxy trip) {
        Fragment fragment = new AddFromTripTemplateFragment();
        Bundle extras = new Bundle();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        extras.putInt("cz.solmetro.sfa.ui.activity.AddFromTripTemplateFragment.position", _position);
        extras.putSerializable("cz.solmetro.sfa.ui.activity.AddFromTripTemplateFragment.dayInfo", _dayInfoId);
        fragment.setArguments(extras);

        if (_isTablet) {
            transaction.replace(R.id.right_panel, fragment);
        } else {
            transaction.replace(R.id.fragment_container, fragment);
            transaction.addToBackStack(null);
        }

        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();

        ((AddFromTripTemplateFragment) fragment).setTripTemplate(trip);

        //Update title itd.
        invalidateOptionsMenu();
        // The template is handed over only after executePendingTransactions, so it is set on a
        // fragment that is already attached.
        refreshButton();
        refreshTitle();
    }

    /**
     * Enable apply button if selection or filled activity type
     */
    private void refreshButton() {
        // Apply is enabled only while one of the four detail fragments is showing; the list steps
        // leave it disabled.
        apply.setEnabled(getSelectCustomerListFragment() != null
                || getAddNonBusinessActivityFragment() != null
                || getAddAcquisitionActivityFragment() != null
                || getAddFromTripTemplateFragment() != null);
    }

    /**
     * Change title according to visible fragment
     */
    private void refreshTitle() {
        // On tablets the title stays unchanged because each panel shows its own title.
        if (_isTablet) {
            return; //change nothing because title is in panel
        }
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if (f instanceof SelectCustomerListFragment) {
            setTitle(R.string.select_customer_activity_title);
        } else if (f instanceof AddNonBusinessActivityFragment) {
            setTitle(R.string.non_business_activity);
        } else if (f instanceof AddFromTripTemplateFragment) {
            setTitle(R.string.select_customer_activity_title);
        } else if (f instanceof AddAcquisitionActivityFragment) {
            setTitle(R.string.acquisition_visit);
        } else if (f instanceof ScenarioListFragment) {
            setTitle(R.string.scenarios);
        } else if (f instanceof NonBusinessTypesListFragment) {
            setTitle(R.string.activity_types);
        } else if (f instanceof TripTemplateListFragment) {
            setTitle(R.string.trip_templates);
        } else {
            setTitle(R.string.add_activity_title);
        }
    }

    /**
     * The four getters inspect the same detail slot, so at most one of them returns a non-null
     * fragment at any time.
     */
    private SelectCustomerListFragment getSelectCustomerListFragment() {
        Fragment f = getSupportFragmentManager().findFragmentById(_isTablet ? R.id.right_panel : R.id.fragment_container);
        if (f != null && f instanceof SelectCustomerListFragment) {
            return (SelectCustomerListFragment) f;
        } else {
            return null;
        }
    }

    private AddNonBusinessActivityFragment getAddNonBusinessActivityFragment() {
        Fragment f = getSupportFragmentManager().findFragmentById(_isTablet ? R.id.right_panel : R.id.fragment_container);
        if (f != null && f instanceof AddNonBusinessActivityFragment) {
            return (AddNonBusinessActivityFragment) f;
        } else {
            return null;
        }
    }

    private AddAcquisitionActivityFragment getAddAcquisitionActivityFragment() {
        Fragment f = getSupportFragmentManager().findFragmentById(_isTablet ? R.id.right_panel : R.id.fragment_container);
        if (f != null && f instanceof AddAcquisitionActivityFragment) {
            return (AddAcquisitionActivityFragment) f;
        } else {
            return null;
        }
    }

    private AddFromTripTemplateFragment getAddFromTripTemplateFragment() {
        Fragment f = getSupportFragmentManager().findFragmentById(_isTablet ? R.id.right_panel : R.id.fragment_container);
        if (f instanceof AddFromTripTemplateFragment) {
            return (AddFromTripTemplateFragment) f;
        }

        return null;
    }
}
