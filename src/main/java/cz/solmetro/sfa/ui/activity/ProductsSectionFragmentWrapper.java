/*
 * Hosts the products section as a master list next to a detail area, built in two layouts: on
 * phones a two-page pager (list, then detail) with a TabLayout of detail tabs, and on tablets a
 * detail container with an SfaMenuView tab list and controls. onActivityCreated puts a
 * ProductsSectionFragment into the master container and shows or hides the detail views depending
 * on whether the section has a detail provider. onItemSelected and switchDetail ask that provider
 * for a fragment and replace the detail container with it. With an item, that fragment gets the
 * item id in its arguments; without one, it is the provider's filter form or overview. The fields
 * selectedId, selectedTabId and filter_fragment carry state between these paths, and the options
 * menu turns the pager back to the list or opens the filter or overview.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import cz.solmetro.amber.ui.NonSwipeableViewPager;
import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ui.IFilterFragment;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IMasterFragment;
import cz.solmetro.sfa.ui.IOverview;
import cz.solmetro.sfa.ui.WizardPagerAdapter;
import cz.solmetro.sfa.ui.products.ProductsSectionFragment;

import java.util.List;
import java.util.UUID;

public class ProductsSectionFragmentWrapper extends FragmentBase implements IMasterContainer {

    
    /**
     * Set only in the phone layout, so it stays null on tablets; many branches below use its
     * nullness as the phone-versus-tablet test.
     */
    private NonSwipeableViewPager _pager;
    
    /**
     * The current master section; its detail provider decides which tabs, detail, filter and
     * overview fragments are used.
     */
    private IMasterFragment loadedSection;
    private View detail_container;
    private View _nonpaged_content;
    private TabLayout _detailTabs;
    /**
     * True while initDetailTabs rebuilds the tabs, so onTabSelected ignores the selections that
     * addTab fires.
     */
    private boolean _rebuildingDetailTabs;

    /**
     * The item whose detail is shown; null means the detail area shows the overview or the filter
     * form instead.
     */
    private UUID selectedId;

    /**
     * The detail tab currently chosen; onActivityCreated resets it to null, so the next selected
     * item opens on the first tab.
     */
    private String selectedTabId;
    /**
     * Holds the filter form while showFilter has it in the detail container, so resetFilter can
     * update it in place. Each path that replaces the detail clears it.
     */
    private IFilterFragment filter_fragment;
    /**
     * Tablet only; shown when the selected item has more than one detail tab.
     */
    private View detail_controls;
    private SfaMenuView detail_tabs;

    @Override 
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.content_main, container, false);

        view.findViewById(R.id.txtSyncRequired).setVisibility(View.GONE);

        boolean isTablet = TabletUtils.isTablet(getActivity());

        if (!isTablet) {
            _pager = (NonSwipeableViewPager)view.findViewById(R.id.pager);
            // Swiping is turned off, so pages change only through the setCurrentItem calls in this
            // class.
            _pager.setCanScrollHorizontally(false);
            _nonpaged_content = view.findViewById(R.id.nonpaged_content);
            if (_pager != null)
            {
                WizardPagerAdapter adapter = new WizardPagerAdapter(getActivity());
                _pager.setAdapter(adapter);
            }

            _detailTabs = view.findViewById(R.id.detail_phone_tabs);

            if (_detailTabs != null)
            {

                _detailTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        if (_rebuildingDetailTabs)
                            return;
                        // The tag is the menu item id stored by initDetailTabs; the extra tab lists the
                        // remaining tabs in a popup menu.
                        if (!"666".equals(tab.getTag()))
                            switchDetail((String) tab.getTag(), false);
                        else {
                            List<SfaMenuView.MenuItem> items = getLoadedSection().getDetailProvider().getTabs();
                            PopupMenu menu = new PopupMenu(getActivity(), tab.view);
                            // The popup lists the tabs from index 3 onward, the ones
                            // initDetailTabs leaves out. Each menu item's id is its index in the
                            // list, so a click maps straight back to that tab's id.
                            for (int i = 3; i < items.size(); i++)
                                menu.getMenu().add(0, i, i, items.get(i).textContent);
                            menu.setOnMenuItemClickListener(item -> { switchDetail(items.get(item.getItemId()).id, false); return true; });
                            menu.show();
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    // Reselecting the extra tab opens the popup again; reselecting a regular tab
                    // does nothing.
                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                        if ("666".equals(tab.getTag()))
                            onTabSelected(tab);
                    }
                });
            }
        }

        detail_container = view.findViewById(R.id.detail_container);

        if (isTablet) {
            detail_controls = view.findViewById(R.id.detail_controls);
            detail_tabs = view.findViewById(R.id.detail_tabs);
            // On tablets, picking an entry in the tab list switches the detail to that tab for the
            // selected item.
            if (detail_tabs != null)
                detail_tabs.initMenu(R.layout.tab_list_item);
            if (detail_tabs != null)
                detail_tabs.setDivider(null);
            if (detail_tabs != null)
                detail_tabs.setOnMenuItemListener((menu, selectedItem) -> {
                    switchDetail(selectedItem.id, false);
                });
        }

        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        IMasterFragment new_loadedSection;
        
        new_loadedSection = new ProductsSectionFragment();

        // On a phone, a section without a detail provider is shown on its own in the non-paged
        // container, and the pager is hidden.
        if (new_loadedSection.getDetailProvider() == null && _pager != null)
        {
            _pager.setVisibility(View.GONE);
            _nonpaged_content.setVisibility(View.VISIBLE);

            // replace only affects the non-paged container, so a previous section that had a
            // detail provider and sat in the pager's container is removed explicitly.
            if (loadedSection != null && loadedSection.getDetailProvider() != null) {
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.remove((Fragment)loadedSection);
                ft.commitAllowingStateLoss();
            }

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.nonpaged_master_container, (Fragment)new_loadedSection);
            ft.commitAllowingStateLoss();

            this.loadedSection = new_loadedSection;
            return;
        }

        if (_pager != null)
        {
            _pager.setVisibility(View.VISIBLE);
            _nonpaged_content.setVisibility(View.GONE);
        }

        // Reverse case: a previous section without a detail provider sat in the non-paged
        // container and has to be removed before this one goes into the pager's container.
        if (_pager != null && loadedSection != null && loadedSection.getDetailProvider() == null)
        {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.remove((Fragment)loadedSection);
            ft.commitAllowingStateLoss();
        }

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.master_container, (Fragment)new_loadedSection);
        ft.commitAllowingStateLoss();
        loadedSection = new_loadedSection;

        if (detail_container != null)
        {
            if (new_loadedSection.getDetailProvider() == null)
            {
                detail_container.setVisibility(View.GONE);

                if (detail_controls != null) {
                    detail_controls.setVisibility(View.GONE);
                }
            }
            else
            {
                // On this path detail_controls is always hidden; it is shown later by
                // onItemSelected or switchDetail when an item has several tabs.
                if (detail_container != null) {
                    detail_container.setVisibility(View.VISIBLE);

                    if (detail_controls != null) {
                        detail_controls.setVisibility(View.GONE);
                    }
                }

            }
        }

        if (_detailTabs != null)
        {
            // On phones the adapter's detail page and the tab strip are turned on or off with the
            // section's detail provider.
            if (loadedSection.getDetailProvider() == null)
            {
                detail_container.setVisibility(View.GONE);
                ((WizardPagerAdapter)_pager.getAdapter()).disableDetail();
                _detailTabs.setVisibility(View.GONE);
            }
            else
            {
                ((WizardPagerAdapter)_pager.getAdapter()).enableDetail();
                _detailTabs.setVisibility(View.VISIBLE);

                if (detail_container != null) {
                    detail_container.setVisibility(View.VISIBLE);

                    if (detail_controls != null) {
                        detail_controls.setVisibility(View.GONE);
                    }
                }


            }
        }

        if (filter_fragment != null)
        {
            filter_fragment = null;
        }
        
        // Runs the queued transactions now, so the section fragment is attached before the menu is
        // rebuilt and the pager reset.
        getChildFragmentManager().executePendingTransactions();
        
        getActivity().invalidateOptionsMenu();
        // A newly loaded section starts with no chosen tab, so onItemSelected falls back to the
        // first one.
        selectedTabId = null;
        
        if (_pager != null)
        {
            // Phones open on the list page.
            _pager.setCurrentItem(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().invalidateOptionsMenu();
    }

    /**
     * Switches the detail area to tab id for the selected item. With no selected item it shows the
     * filter form or the overview instead, and id is not used. isTitle only decides whether a
     * phone pager then turns to the detail page.
     */
    protected void switchDetail(String id, boolean isTitle) {
        Fragment detailFragment;
        IMasterFragment section = getLoadedSection();

        if (section == null || section.getDetailProvider() == null) {
            return;
        }

        if (this.selectedId != null)
        {
            selectedTabId = id;

            if (detail_controls != null) {
                // The tablet controls are shown only when there is more than one tab to choose
                // from; the phone tabs below follow the same rule.
                if (section.getDetailProvider().getTabs().size() > 1) {
                    detail_controls.setVisibility(View.VISIBLE);
                } else {
                    detail_controls.setVisibility(View.GONE);
                }
            }

            if (detail_tabs != null)
                detail_tabs.setItems(section.getDetailProvider().getTabs());
            // The provider builds the fragment for the tab id; the arguments bundle is created if
            // absent, so the item id and provider class can be added to it.
            detailFragment = section.getDetailProvider().getDetailFragment(null, id);

            if (detailFragment.getArguments() == null)
                detailFragment.setArguments(new Bundle());
            // The detail fragment reads the item id and the provider class from these argument
            // keys.
            detailFragment.getArguments().putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id", this.selectedId);
            detailFragment.getArguments().putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.detail_provider", section.getDetailProvider().getClass());

            if (_detailTabs != null)
            {
                if (section.getDetailProvider().getTabs().size() > 1)
                {
                    _detailTabs.setVisibility(View.VISIBLE);
                }
                else
                {
                    _detailTabs.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            if (detail_controls != null) {
                detail_controls.setVisibility(View.GONE);
            }

            // The provider decides whether the no-item state shows its filter form or its
            // overview; either one is given the section's current filter.
            if (section.getDetailProvider().showFilterInsteadOverview())
            {
                detailFragment = section.getDetailProvider().getFilterFragment();
                ((IFilterFragment) detailFragment).setFilter(section.getFilter());
            }
            else
            {
                IOverview overview = section.getDetailProvider().getOverview();

                overview.setFilter(section.getFilter());
                detailFragment = overview.getFragment();
            }

            if (_detailTabs != null) {
                _detailTabs.setVisibility(View.GONE);
            }

            section.refreshItem(null);
        }

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        ft.replace(R.id.detail_container, detailFragment);
        ft.commitAllowingStateLoss();

        // Any filter form was just replaced, so the stored reference is dropped and the menu is
        // prepared again.
        if (filter_fragment != null)
        {
            filter_fragment = null;
            getActivity().invalidateOptionsMenu();
        }
        
        // Only a call with isTitle true moves a phone pager to the detail page; every caller in
        // this class passes false.
        if (_pager != null && isTitle)
        {
            _pager.setCurrentItem(1, true);
        }
    }

    @Override
    public void onItemSelected(UUID itemId) {
        Fragment detailFragment;
        // Stored before the early return, so a selection is remembered even when the section has
        // no detail provider.
        selectedId = itemId;
        IMasterFragment section = getLoadedSection();

        if (section == null || section.getDetailProvider() == null) {
            return;
        }

        if (itemId != null)
        {
            if (detail_controls != null) {
                if (section.getDetailProvider().getTabs().size() > 1) {
                    detail_controls.setVisibility(View.VISIBLE);
                } else {
                    detail_controls.setVisibility(View.GONE);
                }
            }

            if (detail_tabs != null)
                detail_tabs.setItems(section.getDetailProvider().getTabs());

            // With no tab chosen yet, the first tab becomes the default. For example, tabs [a, b,
            // c] with selectedTabId null set it to "a" and check row 0 of the tablet list.
            if (selectedTabId == null && section.getDetailProvider().getTabs() != null && section.getDetailProvider().getTabs().size() > 0) {
                selectedTabId = section.getDetailProvider().getTabs().get(0).id;
                if (detail_tabs != null)
                    detail_tabs.setItemChecked(0, true);
            }

            if (_detailTabs != null)
            {
                // The phone tabs are rebuilt on every selection and keep selectedTabId checked.
                initDetailTabs(_detailTabs, section.getDetailProvider().getTabs());
            }

            detailFragment = section.getDetailProvider().getDetailFragment(null, selectedTabId);

            if (detailFragment.getArguments() == null)
                detailFragment.setArguments(new Bundle());
            // Only the item id is put into the arguments here.
            detailFragment.getArguments().putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id", itemId);
        }
        else
        {
            if (detail_controls != null) {
                detail_controls.setVisibility(View.GONE);
            }

            if (section.getDetailProvider().showFilterInsteadOverview())
            {
                detailFragment = section.getDetailProvider().getFilterFragment();
                ((IFilterFragment) detailFragment).setFilter(section.getFilter());
            }
            else
            {
                IOverview overview = section.getDetailProvider().getOverview();

                overview.setFilter(section.getFilter());
                detailFragment = overview.getFragment();
            }

            if (_detailTabs != null) {
                _detailTabs.setVisibility(View.GONE);
            }

            section.refreshItem(null);
        }

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        ft.replace(R.id.detail_container, detailFragment);
        ft.commitAllowingStateLoss();

        if (filter_fragment != null)
        {
            filter_fragment = null;
        }
        
        getActivity().invalidateOptionsMenu();
        
        // A phone turns to the detail page without animation only when an item was chosen;
        // clearing the selection leaves the pager where it is.
        if (_pager != null && itemId != null)
        {
            _pager.setCurrentItem(1, false);
        }
    }

    @Override
    public IMasterFragment getLoadedSection() {
        return loadedSection;
    }

    /**
     * No per-class objects are kept: the getter always returns null and the setter does nothing.
     */
    @Override
    public Object getFragmentObject(Class<? extends Fragment> fragmentClass) {
        return null;
    }

    @Override
    public void setFragmentObject(Class<? extends Fragment> fragmentClass, Object object) {
    }

    @Override
    public void refreshItem(UUID itemId) {
        // Passes the refresh on to the loaded section; it does nothing before a section is loaded.
        IMasterFragment section = getLoadedSection();

        if (section != null)
        {
            section.refreshItem(itemId);
        }
    }

    @Override
    public void filter(Object f) {
        if (loadedSection != null) {
            // The filter goes to the section, and the options menu is prepared again to match it.
            loadedSection.filter(f);

            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void resetFilter() {
        if (loadedSection != null) {
            loadedSection.resetFilter();


            // If the filter form is open, it is refilled with the reset filter. Otherwise the
            // selection is cleared and switchDetail takes its no-item path to show the filter form
            // or the overview.
            if (filter_fragment != null) {
                filter_fragment.setFilter(loadedSection.getFilter());
            } else {
                selectedId = null;
                switchDetail(null, false);
            }

            getActivity().invalidateOptionsMenu();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The list action is always in the action bar, but onPrepareOptionsMenu shows it only when
        // a pager exists.
        MenuItem listItem = menu.add(0, R.id.list, 0, R.string.list);
        listItem.setIcon(R.drawable.ic_list_style_bullets);
        listItem.setIconTintList(ColorStateList.valueOf(Color.WHITE));
        listItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.list).setVisible(_pager != null);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.list) {
            // Returns a phone to the list page.
            _pager.setCurrentItem(0, true);

            return true;
        }
        else if (item.getItemId() == R.id.action_bar_filter) {
            showFilter();

            return true;
        }
        else if (item.getItemId() == R.id.menu_item_show_overview) {
            // The selection is cleared first, so later detail switches take the no-item path.
            selectedId = null;
            showOverview();

            return true;
        }
        else if (item.getItemId() == R.id.menu_item_clear_filter) {
            // Handled here only when the provider has a filter form; otherwise the item is passed
            // to the superclass.
            if (loadedSection != null && loadedSection.getDetailProvider() != null && loadedSection.getDetailProvider().getFilterFragment() != null) {
                this.resetFilter();
                return true;
            } else {
                return super.onOptionsItemSelected(item);
            }
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Puts the provider's overview, fed the section's filter, into the detail area and moves a
     * phone to the detail page. It requires a provider with a filter form even though it shows the
     * overview.
     */
    private void showOverview() {
        IMasterFragment section = getLoadedSection();
        IOverview overview;
        Fragment filterFragment;

        if (section != null && section.getDetailProvider() != null && section.getDetailProvider().getFilterFragment() != null) {
            overview = section.getDetailProvider().getOverview();
            overview.setFilter(section.getFilter());
            filterFragment = overview.getFragment();

            if (detail_controls != null) {
                detail_controls.setVisibility(View.GONE);
            }


            FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            ft.replace(R.id.detail_container, filterFragment);

            ft.commitAllowingStateLoss();

            if (_detailTabs != null) {
                _detailTabs.setVisibility(View.GONE);
            }

            if (_pager != null)
            {
                _pager.setCurrentItem(1, true);
            }

            if (filter_fragment != null)
            {
                // The overview replaced any filter form, so the stored reference is cleared.
                filter_fragment = null;
            }
        }

    }

    /**
     * Puts the provider's filter form, filled with the section's filter, into the detail area and
     * keeps it in filter_fragment, so resetFilter can update it in place.
     */
    protected void showFilter() {
        IMasterFragment section = getLoadedSection();
        FragmentBase filterFragment;

        if (section != null && section.getDetailProvider() != null && section.getDetailProvider().getFilterFragment() != null) {
            filterFragment = (FragmentBase) section.getDetailProvider().getFilterFragment();
            filter_fragment = (IFilterFragment) filterFragment;

            filter_fragment.setFilter(section.getFilter());

            if (detail_controls != null) {
                detail_controls.setVisibility(View.GONE);
            }

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            ft.replace(R.id.detail_container, filterFragment);

            ft.commitAllowingStateLoss();

            if (_detailTabs != null) {
                _detailTabs.setVisibility(View.GONE);
            }

            if (_pager != null)
            {
                _pager.setCurrentItem(1, true);
            }
        }

    }

    /**
     * Rebuilds the phone tabs from items. A tab is added as selected if it is the first one or
     * matches selectedTabId, and a later selected add moves the selection. For example, tabs a, b,
     * c, d, e with selectedTabId "b": a is selected, then b, then c is added; at index 3 with size
     * 5 the extra tab is added and the loop stops, leaving d and e to its popup.
     */
    private void initDetailTabs(TabLayout tabNavigation, List<SfaMenuView.MenuItem> items) {
        // The guard stays up until the colours are set, so the selected-tab events fired by
        // removeAllTabs and addTab do not trigger switchDetail.
        _rebuildingDetailTabs = true;
        tabNavigation.removeAllTabs();
        int index = 0;

        for (SfaMenuView.MenuItem item : items) {
            TabLayout.Tab tab = tabNavigation.newTab();
            tab.setText(item.textContent);
            tab.setTag(item.id);
            tabNavigation.addTab(tab, tabNavigation.getTabCount() == 0 || (selectedTabId != null && selectedTabId.equals(item.id)));
            index++;
            // At most three tabs are shown, the rest are reachable through an extra "other" tab
            if (index == 3 && items.size() > 3) {
                tab = tabNavigation.newTab();
                tab.setText(R.string.other_tab);
                // onTabSelected shows the remaining tabs in a popup menu for the extra tab's tag.
                tab.setTag("666");
                tabNavigation.addTab(tab);
                break;
            }
        }

        // Unselected tabs use the unselected_tab colour and the selected tab uses white.
        tabNavigation.setTabTextColors(ContextCompat.getColor(getContext(), R.color.unselected_tab), ContextCompat.getColor(getContext(), R.color.white));
        _rebuildingDetailTabs = false;

    }


}
