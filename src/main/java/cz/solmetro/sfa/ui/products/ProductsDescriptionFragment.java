/*
 * Lists the SKU's name texts in a fixed order, one per row.
 */
package cz.solmetro.sfa.ui.products;

import cz.solmetro.sfa.entities.Sku;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The description tab: the SKU's names and web page.
 */
public class ProductsDescriptionFragment extends ProductTabFragment {
    @Override
    protected List<String> rows(UUID skuId) {
        Sku sku = getDao(Sku.class).load(skuId);
        List<String> rows = new ArrayList<>();
        // Null or empty values are skipped, so a SKU with only a name shows a single row.
        for (String s : new String[] { sku.getName(), sku.getShortName(), sku.getExternalName(), sku.getWebPageAddress() })
            if (s != null && !s.isEmpty())
                rows.add(s);
        return rows;
    }
}
