package cz.solmetro.sfa.ui.products;

import java.util.List;
import java.util.UUID;

/**
 * The SKU movements tab: the SKU's amount in each store, by store.
 */
public class ProductSkuMovementsFragment extends ProductTabFragment {
    public static ProductSkuMovementsFragment newInstance() {
        return new ProductSkuMovementsFragment();
    }

    @Override
    protected List<String> rows(UUID skuId) {
        return query("SELECT ST.name, SUM(I.amount) FROM tblSkuStoreItem I JOIN tblSkuStore ST ON ST.id = I.sku_store_id WHERE I.sku_id = ? GROUP BY ST.id, ST.name ORDER BY ST.name", skuId.toString());
    }
}
