/*
 * Lists one row for each package of the SKU.
 */
package cz.solmetro.sfa.ui.products;

import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuPackage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The logistics tab: the SKU's packages with their basic-unit count and EAN.
 */
public class ProductsLogisticsFragment extends ProductTabFragment {
    @Override
    protected List<String> rows(UUID skuId) {
        List<String> rows = new ArrayList<>();
        Sku sku = getDao(Sku.class).load(skuId);
        for (SkuPackage p : sku.getPackages())
            rows.add(p.getUnit().getName() + "  " + TextUtils.formatDecimal(p.getBasicUnitCount()) + " " + sku.getBasicUnit().getName() + "  " + p.getEAN());
        return rows;
    }
}
