/*
 * Shows one SKU's sales rows, taken from SalesSkuWrapper.getBySku, in a list below a fixed header.
 */
package cz.solmetro.sfa.ui.products;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.dao.wrapper.SalesSkuWrapper;

import java.util.UUID;

/**
 * The targets tab: the SKU's monthly sales plan against its orders on the device (SalesSkuAdapter).
 */
public class ProductsSalesFragment extends FragmentBase {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SalesSkuAdapter adapter = new SalesSkuAdapter(inflater.getContext());
        // The SKU id is read from the arguments under the detail provider's item key, so those
        // arguments must be set before the view is made.
        adapter.setItems(SalesSkuWrapper.getBySku((UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")));
        ListView list = new ListView(inflater.getContext());
        // The header is added as not selectable, so a tap on it gives no item click.
        list.addHeaderView(inflater.inflate(R.layout.sales_sku_list_header, list, false), null, false);
        list.setAdapter(adapter);
        return list;
    }
}
