package cz.solmetro.sfa.ui.products;

import java.util.List;
import java.util.UUID;

/**
 * The targets tab: the SKU's ordered pieces and turnover per month, from the orders on the device.
 */
public class ProductsSalesFragment extends ProductTabFragment {
    @Override
    protected List<String> rows(UUID skuId) {
        return query("SELECT strftime('%m.%Y', O.placement_date), SUM(I.amount_of_basic_units), SUM(I.total_price_without_vat) FROM tblOrderItem I JOIN tblOrder O ON O.id = I.order_id"
                + " WHERE I.sku_id = ? AND I.state = 'A' GROUP BY 1 ORDER BY MAX(O.placement_date) DESC", skuId.toString());
    }
}
