/*
 * Shows a customer list that CustomersLoader fills in the background, using loader id 1 and the
 * current _filterData. The host activity must implement ISelectCustomerListFragment, which
 * supplies the choice mode and receives clicks. onCreate builds the default filter from the
 * arguments, and onCreateView sets up the list and adapter and starts the first load. setFilter
 * and resetFilter swap the filter and reload, and onLoadFinished puts the rows into the adapter
 * while keeping prior selections.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.CustomerListItem;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.ui.customer.CustomerListAdapter2;
import cz.solmetro.sfa.ui.customer.CustomersLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class SelectCustomerListFragment extends FragmentBase implements
        LoaderManager.LoaderCallbacks<List<CustomerListItem>> {
    /**
     * The same string as SelectCustomerActivity.EXTRA_IS_FOR_BUSINESS_CASE, so the flag the
     * activity puts into the arguments is found here.
     */
    public static final String ARG_IS_FOR_BUSINESS_CASE = "cz.solmetro.sfa.ui.activity.SelectCustomerActivity.IsForBusinessCase";
    static final String ARG_SCENARIO_UID = "SelectCustomerListFragment.scenarioUid";
    static final String ARG_DAY_INFO_UID = "SelectCustomerListFragment.dayInfoId";

    private CustomerFilter _filterData;
    private CustomerListAdapter2 _adapter;
    private ISelectCustomerListFragment _callback;
    private ListView list;
    private ProgressBar progressBar;
    private List<Customer> content;
    private UUID _scenarioId;
    private UUID _dayInfoId;

    public static interface ISelectCustomerListFragment {
        void onItemSelected(int position);

        int selectionType();
    }

    /*
     * Start lifecycle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _filterData = new CustomerFilter();

        // Inside SelectCustomerActivity the default shows only ACTIVE customers; any other host
        // gets CustomerFilter.DEFAULT_STATES.
        _filterData.states = getActivity() instanceof SelectCustomerActivity ?
                new ArrayList<>(Arrays.asList(CustomerState.ACTIVE)) : CustomerFilter.DEFAULT_STATES;

        Bundle args = getArguments();

        if (args != null && args.containsKey(ARG_SCENARIO_UID)) {
            // Scenario and day-info ids arrive as strings and are parsed with UUID.fromString,
            // which throws on malformed text.
            _scenarioId = UUID.fromString(args.getString(ARG_SCENARIO_UID));
            if (_scenarioId != null) {
                _filterData.scenarioId = _scenarioId;
            }
        }
        if (args != null && args.containsKey(ARG_DAY_INFO_UID)) {
            _dayInfoId = UUID.fromString(args.getString(ARG_DAY_INFO_UID));
        }

        if (args != null && args.containsKey(ARG_IS_FOR_BUSINESS_CASE)) {
            _filterData.isForBusinessCase = args.getBoolean(ARG_IS_FOR_BUSINESS_CASE, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.select_customer_list_fragment,
                container, false);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
        list = (ListView) contentView.findViewById(R.id.listview);
        // _callback is already set here because onAttach runs before onCreateView.
        list.setChoiceMode(_callback.selectionType());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomerListAdapter2 adapter = (CustomerListAdapter2) list.getAdapter();
                adapter.onItemClicked(adapter.getItem(position).getId());
                view.setActivated(true);
                _callback.onItemSelected(position);
                adapter.notifyDataSetChanged();
            }
        });

        _adapter = new CustomerListAdapter2(getActivity().getApplicationContext(),
                _callback.selectionType());
        list.setAdapter(_adapter);

        // The first load starts only after progressBar and the adapter exist, since readData and
        // onLoadFinished use both.
        readData();

        return contentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            _callback = (ISelectCustomerListFragment) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement ISelectCustomerListFragment");
        }
    }

    /**
     * Returns null until the view has been created.
     */
    public List<UUID> getSelectedItems() {
        if (list != null) {
            CustomerListAdapter2 adapter = (CustomerListAdapter2) list.getAdapter();
            return adapter.getSelectedIds();
        }
        return null;
    }

    /**
     * Must be called after onCreateView, because readData shows progressBar.
     */
    public void setFilter(CustomerFilter filter) {
        this._filterData = filter;
        readData();
    }

    /**
     * Builds the same default filter as onCreate; the day-info id is not read again.
     */
    public void resetFilter() {
        _filterData = new CustomerFilter();

        _filterData.states = getActivity() instanceof SelectCustomerActivity ?
                new ArrayList<>(Arrays.asList(CustomerState.ACTIVE)) : CustomerFilter.DEFAULT_STATES;

        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_SCENARIO_UID)) {
            _scenarioId = UUID.fromString(args.getString(ARG_SCENARIO_UID));
            if (_scenarioId != null) {
                _filterData.scenarioId = _scenarioId;
            }
        }

        if (args != null && args.containsKey(ARG_IS_FOR_BUSINESS_CASE)) {
            _filterData.isForBusinessCase = args.getBoolean(ARG_IS_FOR_BUSINESS_CASE, false);
        }
        readData();
    }

    @SuppressWarnings("deprecation")
    private void changeAdapterItems(List<CustomerListItem> items) {
        // check selected items
        List<UUID> oldSelectedIds = _adapter.getSelectedIds();
        for (int i = 0; i < items.size(); i++) {
            list.setItemChecked(i, oldSelectedIds.contains(items.get(i).getId()));
        }
        _adapter.setItems(items);
    }

    private void readData() {
        progressBar.setVisibility(View.VISIBLE);
        // Destroying loader 1 first forces initLoader to call onCreateLoader again, so the new
        // load uses the current _filterData; initLoader alone would reuse an existing loader built
        // with the old filter.
        getLoaderManager().destroyLoader(1);
        Bundle loaderArgs = new Bundle();
        getLoaderManager().initLoader(1, loaderArgs, this);
    }


    @Override
    public Loader<List<CustomerListItem>> onCreateLoader(int id, Bundle args) {
        // The loader receives the filter as it stands when the loader is created.
        return new CustomersLoader(getActivity(), _filterData);
    }

    @Override
    public void onLoadFinished(Loader<List<CustomerListItem>> loader, List<CustomerListItem> data) {
        // Hides the spinner once the rows are in place.
        changeAdapterItems(data);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<List<CustomerListItem>> loader) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the scenario id as a string, or null when there is none.
        outState.putString(ARG_SCENARIO_UID, _scenarioId != null ?
                _scenarioId.toString() : null);
    }
}
