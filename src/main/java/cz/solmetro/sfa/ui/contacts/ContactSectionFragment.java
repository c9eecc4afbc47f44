/*
 * Hosts the customer contacts section as a master/detail screen that adapts to whether the layout
 * contains pnlWorkspace. Child fragments for the list, filter, overview and detail go into pnlList
 * or pnlWorkspace and are found again by fixed tags. Without a workspace, the filter and overview
 * replace the list, and a detail opens a separate activity. The current filter lives in _filter
 * and survives recreation through saved state. Each change is pushed to whichever list, overview
 * and filter children exist, and the options menu is invalidated so the clear-filter item follows
 * isFilterActive.
 */
package cz.solmetro.sfa.ui.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.IBackHandler;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.filters.CustomerContactFilter;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IMasterFragment;

import java.util.UUID;

public class ContactSectionFragment extends FragmentBase implements ICustomerContactFilterProvider, IContactFilterListener, IContactListListener, IMasterFragment, IBackHandler {

    public static final int MENU_ID = 17;

    private static final String SAVED_STATE_FILTER = "cz.solmetro.sfa.ui.contacts.ContactSectionFragment.Filter";

    private static final String FRAGMENT_TAG_OVERVIEW = "cz.solmetro.sfa.ui.contacts.ContactSectionFragment.OverviewFragment";
    private static final String FRAGMENT_TAG_FILTER = "cz.solmetro.sfa.ui.contacts.ContactSectionFragment.FilterFragment";
    private static final String FRAGMENT_TAG_LIST = "cz.solmetro.sfa.ui.contacts.ContactSectionFragment.ListFragment";
    private static final String FRAGMENT_TAG_DETAIL = "cz.solmetro.sfa.ui.contacts.ContactSectionFragment.DetailFragment";

    /**
     * Never null after onCreate. It is either restored from saved state or set to a default filter
     * for active contacts, and child fragments read it through getCustomerContactFilter.
     */
    private CustomerContactFilter _filter;

    @IView
    private ViewGroup pnlList;

    @IView
    private ViewGroup pnlWorkspace;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initFilter(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Children are added only on first creation. After recreation the child fragment manager
        // restores them itself, so adding them again would create duplicates.
        if (savedInstanceState == null) {
            initializeLayout();
        }

        // A detail fragment only exists when pnlWorkspace does, because showDetail adds it only in
        // that case. Dereferencing the workspace here is therefore safe, and it gets its detail
        // styling again after recreation.
        Fragment activeDetailFragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_DETAIL);
        if (activeDetailFragment != null)
            updateWorkspaceLayout(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored as Serializable so that getFilterFromBundle can cast it back on recreation.
        outState.putSerializable(SAVED_STATE_FILTER, getCustomerContactFilter());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.contact_section_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Runs again after each invalidateOptionsMenu call in onCustomerContactFilterChanged, so
        // the clear-filter item is visible only while a non-empty filter is set.
        menu.findItem(R.id.menu_item_clear_filter).setVisible(isFilterActive());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Starts from the superclass result, so items not handled here keep whatever the
        // superclass reported.
        boolean result = super.onOptionsItemSelected(item);

        // Overview and filter first reset the list selection, so the list does not keep marking a
        // contact whose detail is about to be replaced.
        if (item.getItemId() == R.id.menu_item_overview) {
            resetSelection();
            showOverview();

            result = true;

        } else if (item.getItemId() == R.id.menu_item_filter) {
            resetSelection();
            showFilter();
            result = true;

        } else if (item.getItemId() == R.id.menu_item_clear_filter) {
            // Clearing installs a brand-new filter whose State is not set to Active, unlike the
            // default in initFilter. refreshContacts is true, so the filter fragment receives it
            // as well.
            CustomerContactFilter emptyFilter = new CustomerContactFilter();
            onCustomerContactFilterChanged(emptyFilter, true);
            result = true;

        }


        return result;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.contacts_section_fragment;
    }

    /**
     * When the list is not showing, it is put back and true (handled) is returned. With
     * pnlWorkspace the list never leaves pnlList, so this always returns false.
     */
    public boolean onBackPressed() {

        boolean result = false;

        // A missing list tag means the filter or overview took the list's place in pnlList.
        // Putting the list back consumes the back press.
        Fragment listFragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_LIST);
        if (listFragment == null) {
            showList();
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    public String getMenuId() {
        return Integer.toString(MENU_ID);
    }

    public String getTitle() {
        return SfaApp.getResString(R.string.customer_contacts);
    }

    public CustomerContactFilter getCustomerContactFilter() {
        return _filter;
    }

    public boolean isFilterActive() {
        // Also guards against null, although onCreate always sets _filter.
        return _filter != null && !_filter.isEmpty();
    }

    public void onTenantChanged() {
        // A tenant change resets the filter the same way as the clear-filter menu item, including
        // refreshing the filter fragment.
        onCustomerContactFilterChanged(new CustomerContactFilter(), true);
    }

    private void initFilter(Bundle savedInstanceState) {
        _filter = getFilterFromBundle(savedInstanceState, SAVED_STATE_FILTER);

        if (_filter == null) {
            _filter = new CustomerContactFilter();
            // A first-time filter shows only active contacts. A restored filter keeps its saved
            // State.
            _filter.State = EntityState.Active;
        }
    }

    private CustomerContactFilter getFilterFromBundle(Bundle savedInstanceState, String key) {
        // Returns null when the bundle is null (first creation) or holds no value under the key,
        // and initFilter then builds its default.
        return savedInstanceState != null ? (CustomerContactFilter) savedInstanceState.getSerializable(key) : null;
    }

    private void initializeLayout() {

        // A single transaction puts the list into pnlList and, when the layout has pnlWorkspace,
        // the filter into the workspace, so both appear together.
        ContactListFragment listFragment = createListFragment();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.pnlList, listFragment, FRAGMENT_TAG_LIST);

        if (pnlWorkspace != null) {
            ContactFilterFragment filterFragment = ContactFilterFragment.newInstance(getCustomerContactFilter());
            transaction.replace(R.id.pnlWorkspace, filterFragment, FRAGMENT_TAG_FILTER);
        }

        transaction.commit();
    }

    private void resetSelection() {
        ContactListFragment listFragment = (ContactListFragment)getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_LIST);
        if (listFragment != null)
            listFragment.resetSelection();
    }

    private void showOverview() {
        Fragment overviewFragment = new ContactsOverviewFragment();

        // Without a workspace the overview replaces the list in pnlList. The list tag then
        // disappears, which onBackPressed uses to bring the list back.
        if (pnlWorkspace == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.pnlList, overviewFragment, FRAGMENT_TAG_OVERVIEW)
                    .commit();
        } else {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.pnlWorkspace, overviewFragment, FRAGMENT_TAG_OVERVIEW)
                    .commit();

            // Passing false gives the workspace its white frame and small margins, as worked out
            // in updateWorkspaceLayout.
            updateWorkspaceLayout(false);
        }
    }

    private void showFilter() {
        Fragment filterFragment = ContactFilterFragment.newInstance(getCustomerContactFilter());

        if (pnlWorkspace == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.pnlList, filterFragment, FRAGMENT_TAG_FILTER)
                    .commit();
        } else {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.pnlWorkspace, filterFragment, FRAGMENT_TAG_FILTER)
                    .commit();

            updateWorkspaceLayout(false);
        }
    }

    private void showList() {
       ContactListFragment listFragment = createListFragment();

        // With a workspace the list never leaves pnlList, so nothing needs to be restored.
        if (pnlWorkspace == null) {

            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.pnlList, listFragment, FRAGMENT_TAG_LIST)
                    .commit();

        }
    }

    private void showDetail(UUID contactId) {
        // Without a workspace the detail opens as its own ContactDetailActivity. With a workspace
        // it replaces the filter or overview there.
        if (pnlWorkspace == null) {

            Intent intent = new ContactDetailActivity.IntentBuilder()
                    .setContext(getActivity())
                    .setContactId(contactId)
                    .build();
            startActivity(intent);

        } else {
            Fragment detailFragment = ContactDetailFragment.newInstance(contactId);

            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.pnlWorkspace, detailFragment, FRAGMENT_TAG_DETAIL)
                    .commit();
            // Applies the committed replacement immediately rather than on a later pass of the
            // main thread, before the workspace is restyled.
            getChildFragmentManager().executePendingTransactions();

            updateWorkspaceLayout(true);
        }
    }

    private ContactListFragment createListFragment() {
        // Tells the list whether a workspace exists beside it.
        return ContactListFragment.newInstance(pnlWorkspace != null);
    }


    private void updateWorkspaceLayout(boolean listVisible) {
        // Precondition: pnlWorkspace is non-null; every caller reaches this only when a workspace
        // exists. With true, the background is cleared and all margins are 0. With false, the
        // frame is set and the margins are (0, m, m, m), where m is PaddingSmall in pixels. The
        // cast assumes the parent layout supplies MarginLayoutParams.
        pnlWorkspace.setBackgroundResource(listVisible ? 0 : R.drawable.background_white_frame);
        int margin = listVisible? 0 : getResources().getDimensionPixelSize(R.dimen.PaddingSmall);
        ((ViewGroup.MarginLayoutParams) pnlWorkspace.getLayoutParams()).setMargins(0, margin, margin, margin);
        pnlWorkspace.requestLayout();
    }

    public void onContactSelected(UUID contactId) {
        showDetail(contactId);
    }

    public void onCustomerContactFilterChanged(CustomerContactFilter filter, boolean refreshContacts) {

        // Stored before the children are notified, because they read the filter back through
        // getCustomerContactFilter.
        _filter = filter;

        getActivity().invalidateOptionsMenu();


        ContactListFragment listFragment = (ContactListFragment)getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_LIST);
        if (listFragment != null) listFragment.onFilterChanged();

        ContactsOverviewFragment overviewFragment = (ContactsOverviewFragment)getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_OVERVIEW);
        if (overviewFragment != null) overviewFragment.onFilterChanged();

        // The list and overview are notified every time. The filter fragment receives the new
        // filter only when refreshContacts is true.
        if (refreshContacts == true) {
            ContactFilterFragment filterFragment = (ContactFilterFragment)getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_FILTER);
            if (filterFragment != null) filterFragment.changeFilter(getCustomerContactFilter());
        }
    }

    public DetailFragmentProvider getDetailProvider() {
        return null;
    }

    public void onFragmentSelected() {}

    public void filter(Object filter) { }

    public void resetFilter() { }

    public Object getFilter() { return null; }

    public void refreshItem(UUID id) { }

}
