/*
 * Lists the code and name of each other SKU that shares the given SKU's category.
 */
package cz.solmetro.sfa.ui.products;

import java.util.List;
import java.util.UUID;

/**
 * The relations tab: the other active SKUs of the SKU's category.
 */
public class ProductsRelationListFragment extends ProductTabFragment {
    public static ProductsRelationListFragment newInstance() {
        return new ProductsRelationListFragment();
    }

    @Override
    protected List<String> rows(UUID skuId) {
        // S is the shown SKU and R is each SKU in its category; R.id <> S.id drops the SKU itself,
        // and the rows are sorted by name.
        return query("SELECT R.code, R.name FROM tblSku R JOIN tblSku S ON S.category_id = R.category_id WHERE S.id = ? AND R.id <> S.id AND R.state = 'A' ORDER BY R.name", skuId.toString());
    }
}
