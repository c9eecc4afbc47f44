package cz.solmetro.sfa.ui.products;

import java.util.List;
import java.util.UUID;

/**
 * The documents tab: the active presentations that name the SKU.
 */
public class ProductsPhotosFragment extends ProductTabFragment {
    public static ProductsPhotosFragment newInstance() {
        return new ProductsPhotosFragment();
    }

    @Override
    protected List<String> rows(UUID skuId) {
        return query("SELECT DISTINCT P.name FROM tblPresentation P JOIN tblPresentationSku PS ON PS.presentation_id = P.id WHERE PS.sku_id = ? AND P.state = 'A' ORDER BY P.name", skuId.toString());
    }
}
