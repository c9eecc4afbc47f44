/*
 * Lists the SKUs that the current ProductsCustomFilter selects and passes a clicked SKU's id to
 * the enclosing IMasterContainer. The filter is held here and replaced as a whole through filter
 * or resetFilter. A replacement, a tenant change or reselecting the fragment reloads the list. A
 * reload asked for before the view exists is skipped, and onCreateView loads the list once its
 * adapter is set.
 */
package cz.solmetro.sfa.ui.products;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IMasterFragment;

import java.util.UUID;

/**
 * The products section's master: the SKUs of the filter; a click shows the SKU's detail.
 */
public class ProductsSectionFragment extends FragmentBase implements IMasterFragment {
    private final ProductsDetailFragmentProvider provider = new ProductsDetailFragmentProvider();
    private ProductsCustomFilter filter = new ProductsCustomFilter();
    private ProductsListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework would not call onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        list.setId(android.R.id.list);
        adapter = new ProductsListAdapter(inflater.getContext(), true);
        // Single choice keeps the clicked SKU's row marked.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(adapter);
        // The list has no header, so the click position indexes the adapter directly.
        list.setOnItemClickListener((parent, view, position, id) ->
                getParent(IMasterContainer.class, true).onItemSelected(adapter.getItem(position).getId()));
        // Runs after the adapter is assigned, because reload does nothing while the adapter is
        // null.
        reload();
        return list;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(0, R.id.action_bar_filter, 0, R.string.products_filter);
        menu.add(0, R.id.menu_item_show_overview, 0, R.string.products_show_overview);
        // Clear filter is visible only if the filter was active when the menu was built.
        menu.add(0, R.id.menu_item_clear_filter, 0, R.string.products_clear_filter).setVisible(filter.isActive());
    }

    /**
     * Before onCreateView the adapter is null and nothing loads; onCreateView then calls this
     * again.
     */
    private void reload() {
        if (adapter != null)
            adapter.setItems(filter.getSkus());
    }

    @Override
    public String getTitle() {
        return SfaApp.getResString(R.string.products);
    }

    @Override
    public String getMenuId() {
        return "products";
    }

    @Override
    public void onFragmentSelected() {
        reload();
    }

    @Override
    public boolean isFilterActive() {
        return filter.isActive();
    }

    @Override
    public Object getFilter() {
        return filter;
    }

    @Override
    public void resetFilter() {
        filter = new ProductsCustomFilter();
        reload();
    }

    @Override
    public void filter(Object filter) {
        // The object must be a ProductsCustomFilter, as getFilter returns; any other type throws
        // ClassCastException.
        this.filter = (ProductsCustomFilter) filter;
        reload();
    }

    @Override
    public DetailFragmentProvider getDetailProvider() {
        return provider;
    }

    @Override
    public void refreshItem(UUID id) {
        // Redraws the rows from the items the adapter already holds, without querying the filter
        // again.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onTenantChanged() {
        reload();
    }
}
