/*
 * Hosts one ProductsOrderListFragment. Its query gives one row per order: the placement date, the
 * customer name, the summed basic units and the summed price without VAT.
 */
package cz.solmetro.sfa.ui.order;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cz.solmetro.sfa.ui.products.ProductTabFragment;

import java.util.List;
import java.util.UUID;

/**
 * The orders on the device, newest first; ProductsOrderListFragment shows those of a SKU (the
 * detail provider's item id), all of them without one.
 */
public class OrderListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity keeps the fragment the manager restores instead of adding a new
        // one.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, ProductsOrderListFragment.newInstance()).commit();
    }

    public static class ProductsOrderListFragment extends ProductTabFragment {
        public static ProductsOrderListFragment newInstance() {
            return new ProductsOrderListFragment();
        }

        @Override
        protected List<String> rows(UUID skuId) {
            // Only items in state 'A' are counted. The SKU id fills both placeholders; a null id
            // passes "", so the first test holds and every order is listed. The left join keeps
            // orders that have no customer row, and their name then shows empty.
            return query("SELECT date(O.placement_date), C.name, SUM(I.amount_of_basic_units), SUM(I.total_price_without_vat) FROM tblOrder O JOIN tblOrderItem I ON I.order_id = O.id"
                    + " LEFT JOIN tblCustomer C ON C.id = O.customer_id WHERE I.state = 'A' AND (? = '' OR I.sku_id = ?) GROUP BY O.id ORDER BY O.placement_date DESC",
                    skuId == null ? "" : skuId.toString(), skuId == null ? "" : skuId.toString());
        }
    }
}
