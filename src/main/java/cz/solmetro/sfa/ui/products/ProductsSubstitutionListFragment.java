package cz.solmetro.sfa.ui.products;

import java.util.List;
import java.util.UUID;

/**
 * The substitutions tab: the SKUs that stand in for this one, and those it stands in for.
 */
public class ProductsSubstitutionListFragment extends ProductTabFragment {
    public static ProductsSubstitutionListFragment newInstance() {
        return new ProductsSubstitutionListFragment();
    }

    @Override
    protected List<String> rows(UUID skuId) {
        String id = skuId.toString();
        return query("SELECT S.code, S.name FROM tblSkuOptimization O JOIN tblSku S ON S.id = O.substitute_sku_id WHERE O.sku_id = ?"
                + " UNION SELECT S.code, S.name FROM tblSkuOptimization O JOIN tblSku S ON S.id = O.sku_id WHERE O.substitute_sku_id = ?", id, id);
    }
}
