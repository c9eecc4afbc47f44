package cz.solmetro.sfa.ui.products;

import java.util.List;
import java.util.UUID;

/**
 * The tags tab: the names of the tags on the SKU.
 */
public class ProductEntityTagFragment extends ProductTabFragment {
    public static ProductEntityTagFragment newInstance() {
        return new ProductEntityTagFragment();
    }

    @Override
    protected List<String> rows(UUID skuId) {
        return query("SELECT T.name FROM tblSkuEntityTag ST JOIN tblEntityTag T ON T.id = ST.tag_id WHERE ST.sku_id = ? ORDER BY T.name", skuId.toString());
    }
}
