/*
 * Shows how many SKUs its held filter finds, counted when the view is built.
 */
package cz.solmetro.sfa.ui.products;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ui.IOverview;

/**
 * The overview of the products section: how many SKUs the filter finds.
 */
public class ProductsOverviewFragment extends FragmentBase implements IOverview {
    /**
     * An empty filter counts every active SKU.
     */
    private ProductsCustomFilter filter = new ProductsCustomFilter();

    @Override
    public void setFilter(Object filter) {
        // Only stores the filter; the shown count changes when the view is next created.
        this.filter = (ProductsCustomFilter) filter;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setPadding(24, 24, 24, 24);
        // The full SKU list is loaded just to take its size.
        view.setText(getString(R.string.products_overview, filter.getSkus().size()));
        return view;
    }
}
