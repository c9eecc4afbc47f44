/*
 * The test builds an order for a visit and saves categories, SKUs and a catalogue price with the
 * PricingRulesTest helpers. It runs SkuSelectLoader twice with one filter object, changing its
 * fields in between. It then builds promo rows with getItemsBySkuAndEntity from the customer's
 * price data. Finally it renders the first row through the adapter to check the name and price
 * shown. The activity from the set-up serves as the context for both the loader and the adapter.
 */
package cz.solmetro.sfa.entities;

import static cz.solmetro.sfa.entities.CustomerFilterTest.customer;
import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static cz.solmetro.sfa.entities.PricingRulesTest.catalogue;
import static cz.solmetro.sfa.entities.PricingRulesTest.d;
import static cz.solmetro.sfa.entities.PricingRulesTest.price;
import static cz.solmetro.sfa.entities.PricingRulesTest.promoSku;
import static cz.solmetro.sfa.entities.PricingRulesTest.sku;
import static cz.solmetro.sfa.entities.PricingRulesTest.unit;
import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.entities.User;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.filters.SkuSelectCustomFilter;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.skuselect.SkuSelectListAdapter;
import cz.solmetro.sfa.ui.skuselect.SkuSelectLoader;
import cz.solmetro.sfa.ui.skuselect.SkuSelectPromoActionListAdapter;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * From the app's start: the SKU selection of an order lists the non-empty categories first,
 * then the SKUs at the customer's price less the invoice and customer discounts; the promo list
 * shows a row per promo action available for the SKU (by SKU or by category).
 */
@RunWith(RobolectricTestRunner.class)
public class SkuSelectTest {

    /**
     * The path is the parent's path, or "/" for a root, plus the index and a slash, so Motor under
     * Oils at "/4/" gets "/4/7/".
     */
    private static SkuCategory category(String name, SkuCategory parent, int index) throws Exception {
        return row(SkuCategory.class, new JSONObject().put("Id", UUID.randomUUID()).put("Name", name).put("State", "A")
                .put("ParentId", parent == null ? null : parent.getId()).put("HierarchyIndex", index)
                .put("HierarchyPath", (parent == null ? "/" : parent.getHierarchyPath()) + index + "/").toString());
    }

    /**
     * Every promo made here uses the customer's invoice discount and is scoped to the one customer
     * through the server type of PromoAction.
     */
    private static PromoAction promo(String name, Customer customer) throws Exception {
        PromoAction promo = row(PromoAction.class, new JSONObject().put("Id", UUID.randomUUID()).put("Name", name).put("State", "A")
                .put("UseCustomerInvoiceRabat", true).toString());
        row(CustomerScopeDefinition.class, new JSONObject().put("Id", UUID.randomUUID()).put("OwnerId", promo.getId())
                .put("OwnerType", SfaApp.getInstance().getServerType(PromoAction.class)).put("CustomerId", customer.getId()).toString());
        return promo;
    }

    @Test
    public void listsCategoriesAndSkusAtCustomerPricesAndPromoRows() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        User user = row(User.class, "{Id:'" + UUID.randomUUID() + "',LoginName:'agent',Name:'Agent',State:'A'}");
        SfaPreferences.setUsername("agent");
        Customer customer = customer("Alfa", null, 'A', null, "1");
        // This 5 percent invoice discount shows in each price checked below.
        customer.setInvoiceRabat(d("5"));
        customer.save();
        ActivitySfa visit = row(ActivitySfa.class, new JSONObject().put("Id", UUID.randomUUID()).put("CustomerId", customer.getId())
                .put("State", "P").toString());
        Order order = new Order(user, visit);
        order.setTypeId(OrderType.DirectTypeUid);
        order.setPlacementDate(new Date());

        SkuCategory oils = category("Oils", null, 4);
        SkuCategory motor = category("Motor", oils, 7);
        // A category with no SKU, which the category list must leave out.
        category("Empty", null, 9);
        SkuPackageUnit piece = unit("pc", null);
        Sku oil = sku("100", piece, true, motor.getId());
        // Grease has no category and no catalogue price, so it is listed at the top level at its
        // own price.
        Sku grease = sku("40", piece, true, null);
        price(catalogue(1, customer, null), oil, piece, "90", "10", "");

        SkuSelectCustomFilter filter = new SkuSelectCustomFilter();
        filter.categoryMode = true;
        List<SkuSelectListAdapter.AdapterItem<OrderItem>> rows = new SkuSelectLoader<Order, OrderItem>(activity, new SkuSelectConfig(), filter, order).loadInBackground();
        // In category mode the top level shows Oils, which holds oil through Motor, then grease at
        // 40 × 0.95 = 38. Empty is not listed.
        assertEquals(2, rows.size());
        assertEquals(oils.getId(), rows.get(0).getCategoryId());
        assertEquals(grease.getId(), rows.get(1).getSkuData().skuId);
        assertEquals(d("38"), rows.get(1).getPricePerBasicUnit());

        filter.categoryMode = false;
        // Inside Oils and outside category mode, oil appears at 90 × 0.95 × 0.9 = 76.95, the
        // catalogue price less the invoice and catalogue discounts.
        filter.categoryUid = oils.getId();
        rows = new SkuSelectLoader<Order, OrderItem>(activity, new SkuSelectConfig(), filter, order).loadInBackground();
        assertEquals(1, rows.size());
        assertEquals(d("76.95"), rows.get(0).getPricePerBasicUnit());

        // Winter targets the SKU, Autumn its ancestor category Oils, and Filters an unrelated
        // category, so only two promo rows are expected.
        promoSku(promo("Winter", customer), oil.getId(), null, "10", null, true);
        promoSku(promo("Autumn", customer), null, oils.getId(), "20", null, true);
        promoSku(promo("Filters", customer), null, category("Filters", null, 11).getId(), "30", null, true);
        CustomerPriceFinderData data = customer.getPriceData(order.getPriceDecisiveDate(), null, oil, piece);
        List<SkuSelectPromoActionListAdapter.AdapterItem<OrderItem>> promoRows = SkuSelectPromoActionListAdapter.getItemsBySkuAndEntity(oil, order, data);
        SkuSelectPromoActionListAdapter<Order, OrderItem> adapter = new SkuSelectPromoActionListAdapter<>(activity, oil, customer);
        adapter.setItems(promoRows);
        assertEquals(2, adapter.getCount());
        FrameLayout parent = new FrameLayout(activity);
        android.view.View row = adapter.getView(0, null, parent);
        assertEquals("Autumn", ((TextView) row.findViewById(R.id.list_item_name)).getText().toString());
        // Autumn comes first. Its 20 percent and the catalogue's 10 percent combine to 1 − 0.9 ×
        // 0.8 = 28 percent, and 90 × 0.95 × 0.72 = 61.56, which the info text starts with.
        assertEquals(true, ((TextView) row.findViewById(R.id.list_item_info)).getText().toString().startsWith("61.56"));
        assertEquals(d("28"), promoRows.get(0).calcCustomDiscountRate().setScale(0));
        assertEquals(d("61.56"), promoRows.get(0).getPricePerBasicUnit());
        // The SKU-level Winter promo is the second row.
        assertEquals("Winter", promoRows.get(1).getPromoActionName());
    }
}
