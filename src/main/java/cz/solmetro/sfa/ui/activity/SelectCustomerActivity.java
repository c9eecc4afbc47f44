/*
 * Lets the user pick customers and hands their ids back to the caller under the "SelectedIds"
 * result extra. On phones it fills the layout's own ListView with CustomerListAdapter and runs
 * CustomerDao queries directly on the UI thread. On tablets it hosts SelectCustomerListFragment in
 * listContainer, which loads on its own, and it can open a filter panel on the right. Filter
 * changes come in through filterList and removeFilteringFromList (also reached through filter and
 * resetFilter). These either re-query the DAO or pass the filter to the fragment, and they set
 * _filter, which decides whether the clear-filter menu item shows. The Apply button returns
 * RESULT_OK with the selected ids, and Back returns RESULT_CANCELED.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.dao.CustomerDao;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IMasterFragment;
import cz.solmetro.sfa.ui.customer.CustomerFilterDialogFragment;
import cz.solmetro.sfa.ui.customer.CustomerFilterFragment;
import cz.solmetro.sfa.ui.customer.CustomerListAdapter;
import cz.solmetro.sfa.ui.customer.ICustomerFilterListener;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class SelectCustomerActivity extends FragmentActivityBase
        implements ICustomerFilterListener, SelectCustomerListFragment.ISelectCustomerListFragment,
        IMasterContainer {
    /**
     * selectionType reads EXTRA_SELECTION_TYPE (default CHOICE_MODE_NONE), and the tablet list
     * fragment uses that value as its choice mode; the EXTRA_IS_FOR_BUSINESS_CASE flag is copied
     * into every filter built in this class.
     */
    public static final String EXTRA_SELECTION_TYPE = "cz.solmetro.sfa.ui.activity.SelectCustomerActivity.SelectionType";
    public static final String EXTRA_TITLE = "cz.solmetro.sfa.ui.activity.SelectCustomerActivity.Title";
    public static final String EXTRA_IS_FOR_BUSINESS_CASE = "cz.solmetro.sfa.ui.activity.SelectCustomerActivity.IsForBusinessCase";

    /**
     * Set only on phones; it stays null on tablets, where the list lives inside _listFragment.
     */
    private ListView list;
    private boolean _isTablet = false;
    /**
     * Set only on tablets: the right-hand panel that holds the filter fragment, hidden until the
     * filter action is chosen.
     */
    private View pnlFilter = null;
    private CustomerFilterFragment _filterFragment;
    private SelectCustomerListFragment _listFragment;
    /**
     * Current filter; its default admits ACTIVE, UNDECIDED and NEW customers.
     */
    private CustomerFilter _filterData;
    private Button apply;
    private List<Customer> content;
    /**
     * Bundle key from which the tablet path restores _filterData out of savedInstanceState.
     */
    private static final String FILTER_DATA = "filter_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        _filterData = new CustomerFilter();
        _filterData.states = new ArrayList<>(Arrays.asList(CustomerState.ACTIVE));
        _filterData.isForBusinessCase = getIntent().getBooleanExtra(EXTRA_IS_FOR_BUSINESS_CASE, false);
        // This replaces the ACTIVE-only list assigned above, so the starting filter admits active,
        // undecided and new customers; removeFilteringFromList builds the same default.
        _filterData.states = new ArrayList<>(Arrays.asList(CustomerState.ACTIVE, CustomerState.UNDECIDED,
                CustomerState.NEW));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_customer_view);
        _isTablet = TabletUtils.isTablet(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        setTitle(getIntent().getStringExtra(EXTRA_TITLE));

        // Phone path: selection is kept in the adapter's id set, toggled by customer id, and
        // notifyDataSetChanged redraws the rows so the checked state shows.
        if (_isTablet == false) {
            list = (ListView) findViewById(R.id.list);
            // on phone allow to choose multiple elements
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CustomerListAdapter adapter = (CustomerListAdapter) list.getAdapter();
                    adapter.onItemClicked(adapter.getItem(position).getId());
                    view.setActivated(true);
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            // Tablet path: hide the filter panel until the filter menu action opens it.
            pnlFilter = findViewById(R.id.right_panel);
            pnlFilter.setVisibility(View.GONE);
        }

        apply = (Button) findViewById(R.id.apply);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result must be set before finish() so the caller receives the selected ids.
                setResultOK();
                SelectCustomerActivity.this.finish();
            }
        });

        // The adapter is attached first because changeAdapterItems reads it back from the list; a
        // failed query leaves an empty list instead of aborting the screen.
        if (!_isTablet) {
            CustomerListAdapter adapter = new CustomerListAdapter(this, true);
            list.setAdapter(adapter);
            try {
                content = ((CustomerDao) SfaApp.getInstance().getDao(Customer.class)).getByFilter(_filterData);
            } catch (SQLException e) {
                e.printStackTrace();
                content = new ArrayList<>();
            }
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            changeAdapterItems(content);
        } else {
            // The fragment gets only the business-case flag and builds its own default filter;
            // executePendingTransactions runs the replace at once so _listFragment is attached
            // before onCreate returns.
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey(FILTER_DATA)) {
                    _filterData = (CustomerFilter) savedInstanceState.getSerializable(FILTER_DATA);
                }
            }
            _listFragment = new SelectCustomerListFragment();
            Bundle arguments = new Bundle();
            arguments.putBoolean(EXTRA_IS_FOR_BUSINESS_CASE, getIntent().getBooleanExtra(EXTRA_IS_FOR_BUSINESS_CASE, false));
            _listFragment.setArguments(arguments);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.listContainer, _listFragment);
            transaction.commit();
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always reports cancellation, so the caller gets no selection.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_customer_menu, menu);
        return true;
    }

    /**
     * True after any filterList call, false after a reset; onPrepareOptionsMenu uses it to show or
     * hide the clear-filter item.
     */
    private boolean _filter;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem miClear = menu.findItem(R.id.menu_item_clear_filter);
        miClear.setVisible(_filter);

        // The suspect and branches preset filters are always hidden on this screen.
        menu.findItem(R.id.custom_filter_suspect).setVisible(false);
        menu.findItem(R.id.custom_filter_branches).setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_bar_filter) {
            // On tablets a fresh CustomerFilterFragment, seeded with the current filter, replaces
            // whatever was in the right panel; phones get a dialog instead.
            if (_isTablet) {
                _filterFragment = new CustomerFilterFragment();
                _filterFragment.setFilter(_filterData);
                pnlFilter.setVisibility(View.VISIBLE);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.right_panel, _filterFragment);
                transaction.commit();
                fragmentManager.executePendingTransactions();
            } else
                showFilterDialog();
            return true;
        } else if (item.getItemId() == R.id.menu_item_clear_filter) {
            removeFilteringFromList();
            return true;
        } else if (item.getItemId() == R.id.custom_filter_customers) {
            // Preset "customers": relation CUSTOMER and state ACTIVE only; it becomes the current
            // filter and is pushed into an open filter panel so the panel's fields match the list.
            CustomerFilter newFilter = new CustomerFilter();
            newFilter.isForBusinessCase = getIntent().getBooleanExtra(EXTRA_IS_FOR_BUSINESS_CASE, false);
            newFilter.relationIds = Collections.singletonList(CatalogContainer.AutomaxCustomerRelation.CUSTOMER);
            newFilter.states = Collections.singletonList(CustomerState.ACTIVE);

            _filterData = newFilter;
            filterList(newFilter);
            if (_isTablet && _filterFragment != null) {
                _filterFragment.setFilter(_filterData);
            }
            return true;
        } else if (item.getItemId() == R.id.custom_filter_prospect) {
            // Preset "prospects": relation PROSPECT with state NEW or UNDECIDED, stored and synced
            // the same way as the customers preset.
            CustomerFilter newFilter = new CustomerFilter();
            newFilter.isForBusinessCase = getIntent().getBooleanExtra(EXTRA_IS_FOR_BUSINESS_CASE, false);
            newFilter.relationIds = Collections.singletonList(CatalogContainer.AutomaxCustomerRelation.PROSPECT);
            newFilter.states = Arrays.asList(new CustomerState[]{CustomerState.NEW, CustomerState.UNDECIDED});

            _filterData = newFilter;
            filterList(newFilter);
            if (_isTablet && _filterFragment != null) {
                _filterFragment.setFilter(_filterData);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * On tablets the ids come from the fragment in listContainer, and if none is found the result
     * has no "SelectedIds" extra; on phones they come from the list adapter.
     */
    private void setResultOK() {
        Intent data = new Intent();

        if (_isTablet) {
            SelectCustomerListFragment fragment = (SelectCustomerListFragment)
                    getSupportFragmentManager().findFragmentById(R.id.listContainer);
            if (fragment != null) {
                data.putExtra("SelectedIds", (Serializable) fragment.getSelectedItems());
            }
        } else {
            data.putExtra("SelectedIds", (Serializable) ((CustomerListAdapter) list.getAdapter()).getSelectedIds());
        }
        setResult(RESULT_OK, data);
    }

    /**
     * Any dialog already shown under the "dialog" tag is removed in the same transaction that
     * shows the new one, so only one filter dialog is open.
     */
    private void showFilterDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null)
            ft.remove(prev);

        // Create and show the dialog.
        CustomerFilterDialogFragment newFragment = CustomerFilterDialogFragment.newInstance(_filterData);
        newFragment.show(ft, "dialog");
    }

    @Override
    public void filterList(CustomerFilter filter) {
        // On tablets the fragment reloads through its loader and _filterData is left unchanged
        // here; on phones the filter is stored, its business-case flag is overwritten with the
        // intent extra, and the DAO is queried at once.
        if (_isTablet) {
            _listFragment.setFilter(filter);
        } else {
            _filterData = filter;
            filter.isForBusinessCase = getIntent().getBooleanExtra(EXTRA_IS_FOR_BUSINESS_CASE, false);

            try {
                changeAdapterItems(((CustomerDao) SfaApp.getInstance().getDao(Customer.class)).getByFilter(filter));
            } catch (SQLException e) {
                e.printStackTrace();
                changeAdapterItems(new ArrayList<Customer>());
            }
        }
        // invalidateOptionsMenu makes onPrepareOptionsMenu run again, so the clear-filter item
        // appears.
        _filter = true;
        invalidateOptionsMenu();
    }

    @Override
    public void removeFilteringFromList() {
        // Rebuilds the same default filter as onCreate; on tablets it also resets the fragment,
        // syncs the panel and hides it, while on phones a failed query leaves the current rows in
        // place.
        _filterData = new CustomerFilter();
        _filterData.states = new ArrayList<>(Arrays.asList(CustomerState.ACTIVE));
        _filterData.isForBusinessCase = getIntent().getBooleanExtra(EXTRA_IS_FOR_BUSINESS_CASE, false);
        _filterData.states = new ArrayList<>(Arrays.asList(CustomerState.ACTIVE, CustomerState.UNDECIDED,
                CustomerState.NEW));
        if (_isTablet) {
            _listFragment.resetFilter();
            if (_filterFragment != null) {
                _filterFragment.setFilter(_filterData);
            }
            pnlFilter.setVisibility(View.GONE);
        } else {
            try {
                changeAdapterItems(((CustomerDao) SfaApp.getInstance().getDao(Customer.class)).getByFilter(_filterData));
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        _filter = false;
        invalidateOptionsMenu();
    }

    /**
     * The IMasterContainer methods here return null or do nothing; only filter and resetFilter are
     * wired up.
     */
    @Override
    public Object getFragmentObject(Class<? extends Fragment> type) {
        return null;
    }

    @Override
    public void setFragmentObject(Class<? extends Fragment> type, Object object) {

    }

    @Override
    public int selectionType() {
        return getIntent().getIntExtra(EXTRA_SELECTION_TYPE, ListView.CHOICE_MODE_NONE);
    }

    @Override
    public IMasterFragment getLoadedSection() {
        return null;
    }

    @Override
    public void onItemSelected(int pos) {
    }

    @Override
    public void onItemSelected(UUID visitId) {
    }

    @Override
    public void refreshItem(UUID itemId) {
    }

    /**
     * The object must be a CustomerFilter, otherwise the cast throws ClassCastException.
     */
    @Override
    public void filter(Object filter) {
        filterList((CustomerFilter) filter);
    }

    @Override
    public void resetFilter() {
        removeFilteringFromList();
    }

    /**
     * Keeps the selection across a reload by re-checking each new row whose customer id was
     * selected before; for example, with {A} selected and new items [B, A], row 0 is unchecked and
     * row 1 is checked; positions past the new size are left as they were.
     */
    @SuppressWarnings("deprecation")
    private void changeAdapterItems(List<Customer> items) {
        CustomerListAdapter adapter = (CustomerListAdapter) list.getAdapter();
        // check selected items
        List<UUID> oldSelectedIds = adapter.getSelectedIds();
        for (int i = 0; i < items.size(); i++) {
            list.setItemChecked(i, oldSelectedIds.contains(items.get(i).getId()));
        }
        adapter.setItems(items);
    }
}
