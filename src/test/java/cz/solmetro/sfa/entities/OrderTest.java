/*
 * One long test walks an order through its life. It uses row and customer from CustomerFilterTest,
 * and the unit, sku, catalogue, price and d helpers of PricingRulesTest to build the price data.
 * After each step it reloads the order from the Order DAO, so the checks read stored totals and
 * state rather than the object in memory. The steps must run in this order because each later
 * total builds on the items the step before left.
 */
package cz.solmetro.sfa.entities;

import static cz.solmetro.sfa.entities.CustomerFilterTest.customer;
import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static cz.solmetro.sfa.entities.PricingRulesTest.catalogue;
import static cz.solmetro.sfa.entities.PricingRulesTest.d;
import static cz.solmetro.sfa.entities.PricingRulesTest.price;
import static cz.solmetro.sfa.entities.PricingRulesTest.sku;
import static cz.solmetro.sfa.entities.PricingRulesTest.unit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.entities.User;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ui.MainActivity;

import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * From the app's start: an order of a visit takes items at the customer's prices, recomputes
 * its totals and discount rate when items are added or changed, goes back to NEW, and is copied
 * with the items its type allows.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @Test
    public void orderAddsAndChangesItemsRecomputesTotalsAndCopies() throws Exception {
        // The main activity is set up before any row is saved, and the preference username matches
        // the saved user's login.
        Robolectric.buildActivity(MainActivity.class).setup();
        User user = row(User.class, "{Id:'" + UUID.randomUUID() + "',LoginName:'agent',Name:'Agent',State:'A'}");
        SfaPreferences.setUsername("agent");
        Customer customer = customer("Alfa", null, 'A', null, "1");
        // There is no invoice discount, so the item price is the catalogue price less its own 10
        // percent: 90 × 0.9 = 81.
        customer.setInvoiceRabat(d("0"));
        customer.save();
        UUID area = UUID.randomUUID();
        ActivitySfa visit = row(ActivitySfa.class, new JSONObject().put("Id", UUID.randomUUID()).put("CustomerId", customer.getId())
                .put("State", "P").put("AreaId", area).toString());
        row(OrderType.class, "{Id:'" + OrderType.DirectTypeUid + "',Name:'Direct',State:'A'}");
        OrderInfoType info = row(OrderInfoType.class, "{Id:'" + UUID.randomUUID() + "',Name:'Standard',State:'A',OrderTypeId:'" + OrderType.DirectTypeUid + "'}");

        SkuPackageUnit piece = unit("pc", null);
        SkuPackageUnit carton = unit("box", piece);
        Sku oil = sku("100", piece, true, null);
        Sku transferOnly = sku("50", piece, false, null);
        // A carton package of six pieces, so two cartons are 2 × 6 = 12 basic units.
        SkuPackage box = row(SkuPackage.class, new JSONObject().put("Id", UUID.randomUUID()).put("SkuId", oil.getId()).put("UnitId", carton.getId())
                .put("SubUnitId", piece.getId()).put("SubUnitCount", "6").put("State", "A").toString());
        row(SkuPackage.class, new JSONObject().put("Id", UUID.randomUUID()).put("SkuId", oil.getId()).put("UnitId", piece.getId()).put("State", "A").toString());
        price(catalogue(1, customer, null), oil, piece, "90", "10", "");

        Order order = new Order(user, visit);
        order.setTypeId(OrderType.DirectTypeUid);
        order.setInfoTypeId(info.getId());
        order.setAreaId(area);
        order.setPlacementDate(new Date());
        // The order is saved as CONFIRMED, and the first addItem puts it back to NEW.
        order.setState(OrderState.CONFIRMED);
        order.save();

        OrderItem item = order.addItem(oil, d("2"), box, null);
        assertEquals(d("12"), item.getAmountOfBasicUnits());
        assertEquals(d("81"), item.getPricePerBasicUnit());
        assertEquals(OrderState.NEW, order.getState());
        // This SKU has no catalogue price and is not for direct order. Three pieces at its own
        // price of 50 add 150.
        order.addItem(transferOnly.getId(), d("3"), null, null);
        // Oil is already on the order, so this add returns null and adds nothing, which the item
        // count of 2 below confirms.
        assertNull(order.addItem(oil, d("1"), null, null));

        Order stored = SfaApp.getInstance().getDao(Order.class).load(order.getId());
        // The totals are 12 × 81 + 150 = 1122 without VAT and a base of 12 × 90 + 150 = 1230. The
        // discount is 1230 − 1122 = 108, and 108 / 1230 is 8.78 percent.
        assertEquals(d("1122"), stored.getTotalPriceWithoutVat());
        assertEquals(d("1230"), stored.getBasePrice());
        assertEquals(d("108"), stored.getTotalDiscountAbsolute());
        assertEquals(d("8.78"), stored.getTotalDiscountRate().setScale(2));
        assertEquals(2, stored.getTotalUniqueSku());
        assertEquals(2, stored.getItems().size());

        order.setState(OrderState.PROPOSAL);
        // Changing oil to one carton gives 6 × 81 + 150 = 636, and with 21 percent VAT 636 × 1.21
        // = 769.56. The PROPOSAL state set just before goes back to NEW.
        order.changeItem(oil.getId(), d("1"), box);
        stored = SfaApp.getInstance().getDao(Order.class).load(order.getId());
        assertEquals(d("636"), stored.getTotalPriceWithoutVat());
        assertEquals(d("769.56"), stored.getTotalPriceWithVat());
        assertEquals(OrderState.NEW, stored.getState());

        // The copy keeps the info type but only the oil item, dropping the SKU that is not for
        // direct order, so its total is 6 × 81 = 486.
        Order copy = SfaApp.getInstance().getDao(Order.class).load(order.createCopy(visit));
        assertEquals(OrderState.NEW, copy.getState());
        assertEquals(info.getId(), copy.getInfoTypeId());
        assertEquals(1, copy.getItems().size());
        assertEquals(oil.getId(), copy.getItems().get(0).getSkuId());
        assertEquals(d("486"), copy.getTotalPriceWithoutVat());
    }
}
