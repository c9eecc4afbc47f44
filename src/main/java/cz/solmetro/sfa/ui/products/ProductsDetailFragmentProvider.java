/*
 * Supplies the product module's detail screen: its tab list, its overview and filter fragments,
 * and the fragment for each tab. The tab list is built once in the constructor from the current
 * settings. getDetailFragment maps each tab's string tag to a new fragment and passes unknown tags
 * to the base class. showFilterInsteadOverview returns true, flagging the filter fragment to take
 * the overview's place.
 */
package cz.solmetro.sfa.ui.products;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.SfaMenuView.MenuItem;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.SalesPlanLevelType;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.StoreLevelType;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IOverview;
import cz.solmetro.sfa.ui.order.OrderListActivity;

import java.util.ArrayList;
import java.util.List;

public class ProductsDetailFragmentProvider extends DetailFragmentProvider {
    public static enum Type {
        STANDARD, VISIT_DIALOG
    }

    /**
     * Filled once by the constructor; because settings are read only then, a change in sales-plan
     * or store level needs a new provider before the matching tabs appear or disappear.
     */
    public List<MenuItem> ITEMS = new ArrayList<>();

    public ProductsDetailFragmentProvider() {
       this.ensureMenuItems();
    }

    @Override
    public List<MenuItem> getTabs() {
        return ITEMS;
    }

    @Override
    public IOverview getOverview() {
        return new ProductsOverviewFragment();
    }

    @Override
    public FragmentBase getFilterFragment() {
        return new ProductsFilterFragment();
    }

    @Override
    public boolean showFilterInsteadOverview() {
        return true;
    }

    @Override
    public Fragment getDetailFragment(Fragment overview, String tabTag) {
        // A tag added in ensureMenuItems must match one of these branches for its tab to open its
        // own fragment; any other tag goes to the base class.
        if (tabTag.equals("1"))
            return new ProductsDetailFragment();
        else if (tabTag.equals("4"))
            return ProductsPhotosFragment.newInstance();
        else if (tabTag.equals("3"))
            return new ProductsLogisticsFragment();
        else if (tabTag.equals("5"))
            return new ProductsSalesFragment();
        else if (tabTag.equals("6"))
            return new ProductsDescriptionFragment();
        else if (tabTag.equals("7"))
            return OrderListActivity.ProductsOrderListFragment.newInstance();
        else if (tabTag.equals("8"))
            return ProductsRelationListFragment.newInstance();
        else if (tabTag.equals("9"))
            return ProductsSubstitutionListFragment.newInstance();
        else if (tabTag.equals("10"))
            return ProductEntityTagFragment.newInstance();
        else if (tabTag.equals("22"))
            return ProductSkuMovementsFragment.newInstance();
        else if (tabTag.equals("23"))
            return ProductStoreFragment.newInstance();
        else
            return super.getDetailFragment(overview, tabTag);
    }

    @Override
    public List<MenuItem> getActions() {
        // No action items: the method returns null, not an empty list.
        return null;
    }

    private void ensureMenuItems() {
        ITEMS.add(new MenuItem("1", -1, SfaApp.getResString(R.string.products_detail_menu_shortcut_header)));
        ITEMS.add(new MenuItem("4", -1, SfaApp.getResString(R.string.products_detail_menu_shortcut_documents)));
        ITEMS.add(new MenuItem("3", -1, SfaApp.getResString(R.string.products_detail_menu_shortcut_logistics)));
        // The targets tab "5" is added only when sales plans are kept at SKU level.
        if (Setting.getSalesPlanLevel() == SalesPlanLevelType.SkuLevel) {
            ITEMS.add(new MenuItem("5", R.drawable.ic_target, SfaApp.getResString(R.string.products_detail_menu_shortcut_targets)));
        }

        // Store level STORE or ALL adds the SKU movement and store material tabs, "22" and "23".
        if (Setting.getStoreLevel().equals(StoreLevelType.STORE) || Setting.getStoreLevel().equals(StoreLevelType.ALL)) {
            ITEMS.add(new MenuItem("22", R.drawable.ic_platform_truck_box, SfaApp.getResString(R.string.customers_detail_menu_shortcut_sku_movement)));
            ITEMS.add(new MenuItem("23", R.drawable.ic_cubes, SfaApp.getResString(R.string.customers_detail_menu_shortcut_store_material)));
        }
        // The entity tags tab always comes last, so the order is 1, 4, 3, then the optional 5, 22
        // and 23, then 10.
        ITEMS.add(new MenuItem("10", R.drawable.ic_tags, SfaApp.getResString(R.string.entity_tags)));
    }
}
