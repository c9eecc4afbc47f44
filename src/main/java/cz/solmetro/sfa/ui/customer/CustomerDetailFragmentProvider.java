/*
 * Supplies the customer section's tabs, overview, filter form, and the fragment for each tab.
 * setCustomer stores only the customer id, which getTabs uses to decide whether the branches tab
 * appears. getDetailFragment maps a tab tag to a new fragment, using the main detail for
 * TAB_DETAIL and for any unknown tag. The overview pairs one CustomerOverviewFragment with an
 * IOverview that forwards filters to it.
 */
package cz.solmetro.sfa.ui.customer;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.automax.IsCustomerBranchTabVisible;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IOverview;
import cz.solmetro.sfa.ui.businesscase.CustomerBusinessCaseListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The tabs of the selected customer: its main detail, its activities, contacts, questionnaires and
 * dashboard, where IsCustomerBranchTabVisible allows its branches, its photos and its business cases; with no customer
 * the overview of the filter.
 */
public class CustomerDetailFragmentProvider extends DetailFragmentProvider {
    /**
     * Tab tags: getTabs puts them on the menu items and getDetailFragment compares against them to
     * pick the fragment, so the two must agree.
     */
    public static final String TAB_DETAIL = "customer_detail";
    public static final String TAB_ACTIVITIES = "customer_activities";
    public static final String TAB_BRANCHES = "customer_branches";
    public static final String TAB_CONTACTS = "customer_contacts";
    public static final String TAB_QUESTIONNAIRES = "customer_questionnaires";
    public static final String TAB_DASHBOARD = "customer_dashboard";
    public static final String TAB_PHOTOS = "customer_photos";
    public static final String TAB_BUSINESS_CASES = "customer_business_cases";

    /**
     * Null when no customer is selected, in which case the branches tab is left out.
     */
    private UUID customerId;

    public void setCustomer(Customer customer) {
        customerId = customer == null ? null : customer.getId();
    }

    @Override
    public List<SfaMenuView.MenuItem> getTabs() {
        // Menu order: detail, activities, contacts, questionnaires, dashboard, then branches if
        // allowed, then photos and business cases.
        List<SfaMenuView.MenuItem> tabs = new ArrayList<>();
        tabs.add(new SfaMenuView.MenuItem(TAB_DETAIL, 0, SfaApp.getContext().getString(R.string.customer_tab_detail)));
        tabs.add(new SfaMenuView.MenuItem(TAB_ACTIVITIES, 0, SfaApp.getContext().getString(R.string.customer_tab_activities)));
        tabs.add(new SfaMenuView.MenuItem(TAB_CONTACTS, 0, SfaApp.getContext().getString(R.string.customer_tab_contacts)));
        tabs.add(new SfaMenuView.MenuItem(TAB_QUESTIONNAIRES, 0, SfaApp.getContext().getString(R.string.customer_tab_questionnaires)));
        tabs.add(new SfaMenuView.MenuItem(TAB_DASHBOARD, 0, SfaApp.getContext().getString(R.string.customer_tab_dashboard)));
        try {
            // The check runs only when a customer is set; if it throws, the error is logged and
            // the tabs are built without branches.
            if (customerId != null && new IsCustomerBranchTabVisible(() -> customerId).value()) {
                tabs.add(new SfaMenuView.MenuItem(TAB_BRANCHES, 0, SfaApp.getContext().getString(R.string.customer_tab_branches)));
            }
        } catch (Exception e) {
            LogMessage.logException(e);
        }
        tabs.add(new SfaMenuView.MenuItem(TAB_PHOTOS, 0, SfaApp.getContext().getString(R.string.customer_tab_photos)));
        tabs.add(new SfaMenuView.MenuItem(TAB_BUSINESS_CASES, 0, SfaApp.getContext().getString(R.string.customer_tab_business_cases)));
        return tabs;
    }

    @Override
    public IOverview getOverview() {
        // One fragment is created per call and shared by both methods of the returned IOverview.
        final CustomerOverviewFragment fragment = new CustomerOverviewFragment();
        return new IOverview() {
            @Override
            public void setFilter(Object filter) {
                // Casts without a check, so only a CustomerFilter may be passed.
                fragment.setFilter((cz.solmetro.sfa.filters.CustomerFilter) filter);
            }

            @Override
            public Fragment getFragment() {
                return fragment;
            }
        };
    }

    @Override
    public FragmentBase getFilterFragment() {
        // A new filter form on every call.
        return new CustomerFilterFragment();
    }

    @Override
    public boolean showFilterInsteadOverview() {
        return false;
    }

    @Override
    public List<SfaMenuView.MenuItem> getActions() {
        return Collections.emptyList();
    }

    @Override
    public Fragment getDetailFragment(Fragment overview, String tabTag) {
        // Each tag yields a new fragment instance; the order of the checks does not matter because
        // the tags differ.
        if (TAB_BRANCHES.equals(tabTag)) {
            return new CustomerBranchesListFragment();
        }
        if (TAB_CONTACTS.equals(tabTag)) {
            return new CustomerContactFragment();
        }
        if (TAB_QUESTIONNAIRES.equals(tabTag)) {
            return new CustomerQuestionnaireFragment();
        }
        if (TAB_DASHBOARD.equals(tabTag)) {
            return new CustomerDashboardFragment();
        }
        if (TAB_PHOTOS.equals(tabTag)) {
            return new CustomerPhotosFragment();
        }
        if (TAB_BUSINESS_CASES.equals(tabTag)) {
            return new CustomerBusinessCaseListFragment();
        }
        if (TAB_ACTIVITIES.equals(tabTag)) {
            return new CustomerActivityListFragment();
        }
        // Reached for TAB_DETAIL and for any other tag, including null.
        return new CustomerMainDetailFragment();
    }
}
