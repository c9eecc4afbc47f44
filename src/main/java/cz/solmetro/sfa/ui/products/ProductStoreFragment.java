/*
 * Fills a product tab with at most one row, read from the current user's store.
 */
package cz.solmetro.sfa.ui.products;

import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.SkuStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The store tab: the amount for sale of the SKU in the current user's store.
 */
public class ProductStoreFragment extends ProductTabFragment {
    public static ProductStoreFragment newInstance() {
        return new ProductStoreFragment();
    }

    @Override
    protected List<String> rows(UUID skuId) throws Exception {
        List<String> rows = new ArrayList<>();
        SkuStore store = SkuStore.getUserStore(User.getCurrentId());
        // A user without a store gets no rows, so the tab shows "no records".
        if (store != null)
            rows.add(store.getName() + "  " + TextUtils.formatDecimal(store.getOnStoreCount(skuId, CatalogContainer.SkuStoreItemPurposes.SALE)));
        return rows;
    }
}
